/*
 * Read-only result of a completed survey: completion and snapshot ids, two long time values, the
 * chosen answers as QuestionResponsePOJO objects, and balances. No field is assigned in this
 * class, so each getter returns null or 0 unless the fields are filled from outside. getResponses
 * hands back the array itself.
 */
package com.daltara.app.model.json.photo;

import com.daltara.app.model.json.Balance;

public class CompleteSurveyResponsePOJO {
    String completionId;
    String snapshotId;
    long completedOn;
    long createdOn;
    QuestionResponsePOJO[] responses;
    Balance balances;

    public String getCompletionId() {
        return completionId;
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public long getCompletedOn() {
        return completedOn;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public QuestionResponsePOJO[] getResponses() {
        return responses;
    }

    public Balance getBalances() {
        return balances;
    }


}
