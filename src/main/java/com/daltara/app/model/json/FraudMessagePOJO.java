/*
 * Six read-only fields that describe one fraud message. Nothing in the class assigns them, so
 * unless they are filled reflectively the strings read as null and uploadDate reads as 0.
 */
package com.daltara.app.model.json;

public class FraudMessagePOJO {
    private String snapshotId;
    private String fraudReason;
    private String snapshotName;
    private String duplicateName;
    private long uploadDate;
    private String message;

    public String getSnapshotId() {
        return snapshotId;
    }

    public String getFraudReason() {
        return fraudReason;
    }

    public String getSnapshotName() {
        return snapshotName;
    }

    public String getDuplicateName() {
        return duplicateName;
    }

    public long getUploadDate() {
        return uploadDate;
    }

    public String getMessage() {
        return message;
    }
}
