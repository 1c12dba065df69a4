/*
 * Answers submitted for a survey: a completion time as long, an elapsed time as int, the chosen
 * answers and an optional snapshot id. The two constructors differ only in whether the snapshot id
 * is supplied up front.
 */
package com.daltara.app.model.json.photo;

import java.util.List;

public class SurveyResponsePOJO {
    String snapshotId;
    long completedOn;
    int elapsedTime;
    List<QuestionResponsePOJO> responses;

    /**
     * Leaves snapshotId null; setSnapshotId can fill it later.
     */
    public SurveyResponsePOJO(long completedOn, int elapsedTime, List<QuestionResponsePOJO> responses) {
        this.completedOn = completedOn;
        this.elapsedTime = elapsedTime;
        this.responses = responses;
    }

    /**
     * snapshotId comes third here, between elapsedTime and responses, unlike its field order.
     */
    public SurveyResponsePOJO(long completedOn, int elapsedTime, String snapshotId, List<QuestionResponsePOJO> responses) {
        this.completedOn = completedOn;
        this.elapsedTime = elapsedTime;
        this.snapshotId = snapshotId;
        this.responses = responses;
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(String snapshotId) {
        this.snapshotId = snapshotId;
    }

    public int getElapsedTime() {
        return elapsedTime;
    }
}
