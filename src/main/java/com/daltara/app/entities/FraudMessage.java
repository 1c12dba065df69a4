/*
 * Stores fraud notices for uploaded snapshots as Sugar ORM rows, one per snapshot id, each with a
 * RECEIVED, SEEN or PRESSED state kept as the enum's name. insertFraudMessagesToInbox saves only
 * notices whose snapshot id is not stored yet and bumps an unseen counter in preferences for each
 * one saved. getAllFraudMessages reads the rows back, highest id first.
 */
package com.daltara.app.entities;

import com.orm.SugarRecord;
import com.daltara.app.R;
import com.daltara.app.model.json.FraudMessagePOJO;
import com.daltara.app.utils.Preferences;

import java.util.List;

/**
 * This class represents a fraud message received by a user
 */

public class FraudMessage extends SugarRecord<FraudMessage> {
    private String snapshotId;
    private String fraudReason;
    private String message;
    private String snapshotName;
    private String duplicateName;
    private long uploadDate;
    /**
     * Holds the MessageState name as text; the getter converts it back with valueOf, so the stored
     * text must match a constant name.
     */
    private String messageState;

    /**
     * Empty constructor for the ORM when it builds objects from rows; it leaves messageState
     * unset.
     */
    public FraudMessage() {
    }

    public FraudMessage(String snapshotId, String fraudReason, String message, String snapshotName, String duplicateName, long uploadDate) {
        this.snapshotId = snapshotId;
        this.fraudReason = fraudReason;
        this.message = message;
        this.snapshotName = snapshotName;
        this.duplicateName = duplicateName;
        this.uploadDate = uploadDate;
        // New messages always start as RECEIVED.
        this.messageState = MessageState.RECEIVED.toString();
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(String snapshotId) {
        this.snapshotId = snapshotId;
    }

    public String getFraudReason() {
        return fraudReason;
    }

    public void setFraudReason(String fraudReason) {
        this.fraudReason = fraudReason;
    }

    public String getSnapshotName() {
        return snapshotName;
    }

    public void setSnapshotName(String snapshotName) {
        this.snapshotName = snapshotName;
    }

    public String getDuplicateName() {
        return duplicateName;
    }

    public void setDuplicateName(String duplicateName) {
        this.duplicateName = duplicateName;
    }

    public long getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(long uploadDate) {
        this.uploadDate = uploadDate;
    }

    public MessageState getMessageState() {
        return MessageState.valueOf(this.messageState);
    }

    public void setMessageState(MessageState messageState) {
        this.messageState = messageState.toString();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the snapshot id of the list's last element whether or not it was inserted, or null
     * for a null or empty list. Example: with A already stored and input [A, B, A], only B is
     * saved, the counter rises by one, and A is returned.
     */
    public static String insertFraudMessagesToInbox(List<FraudMessagePOJO> fraudMessagePOJOs, Preferences preferences) {
        String snapshotId = null;

        if (fraudMessagePOJOs != null && !fraudMessagePOJOs.isEmpty()) {
            for (FraudMessagePOJO fraudMessagePOJO : fraudMessagePOJOs) {
                // The id is turned into text for the query argument. A match means this snapshot
                // is already recorded, including a match saved earlier in the same list.
                List<FraudMessage> fraudMessages = FraudMessage.find(FraudMessage.class, "SNAPSHOT_ID = ?", "" + fraudMessagePOJO.getSnapshotId());
                // Insert to DB
                if (fraudMessages.isEmpty()) {
                    // The counter is bumped once per newly saved message, before the save.
                    int unseenMessagesNum = preferences.get(R.string.pref_unseen_fraud_message_counter, 0);
                    preferences.set(R.string.pref_unseen_fraud_message_counter, unseenMessagesNum + 1);

                    FraudMessage fraudMessage = new FraudMessage(fraudMessagePOJO.getSnapshotId(),
                            fraudMessagePOJO.getFraudReason(), fraudMessagePOJO.getMessage(), fraudMessagePOJO.getSnapshotName(),
                            fraudMessagePOJO.getDuplicateName(), fraudMessagePOJO.getUploadDate());
                    fraudMessage.save();
                }


            }
            snapshotId = fraudMessagePOJOs.get(fraudMessagePOJOs.size() - 1).getSnapshotId();
        }

        return snapshotId;
    }

    public static List<FraudMessage> getAllFraudMessages() {
        // There is no filter, so every row is returned, ordered by id descending.
        return FraudMessage.find(FraudMessage.class, null, null, null, "id DESC", null);
    }

    public enum MessageState {
        RECEIVED,
        SEEN,
        PRESSED
    }
}
