/*
 * Holds the rows of the swipeable inbox list, built once from all stored fraud messages, and
 * supports removing a row with a single-step undo. removeItem deletes the message from storage at
 * once and remembers the removed row and its position; undoLastRemoval puts that row back and
 * saves the message again. Only the latest removal can be undone, because each removeItem
 * overwrites what was remembered.
 */
package com.daltara.app.data.inbox;

import com.daltara.app.entities.FraudMessage;

import java.util.LinkedList;
import java.util.List;

public class InboxDataProvider {

    private List<InboxItemData> mData;
    private InboxItemData mLastRemovedData;
    /**
     * -1 means no position is remembered.
     */
    private int mLastRemovedPosition = -1;

    public InboxDataProvider() {
        List<FraudMessage> fraudMessages = FraudMessage.getAllFraudMessages();
        mData = new LinkedList<>();
        // only fraud messages are listed
        for (FraudMessage fraudMessage : fraudMessages) {
            // Ids are the list index at build time, 0, 1, 2 and so on, not a stored message id.
            // Removals do not renumber them and undo puts back the same row, so ids may have gaps
            // but stay unique within this provider.
            final long id = mData.size();
            mData.add(new InboxItemData.FraudInboxItemData(id, fraudMessage));
        }
    }

    public int getCount() {
        return mData.size();
    }

    public InboxItemData getItem(int index) {
        if (index < 0 || index >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }

        return mData.get(index);
    }

    /**
     * Returns the index where the row was put back, or -1 when there is nothing to undo. If the
     * old position is now at or past the end, for example position 4 in a list of 3, the row is
     * added at index 3.
     */
    public int undoLastRemoval() {
        int insertedPosition = -1;
        if (mLastRemovedData != null) {
            if (mLastRemovedPosition >= 0 && mLastRemovedPosition < mData.size()) {
                insertedPosition = mLastRemovedPosition;
            } else {
                insertedPosition = mData.size();
            }

            mData.add(insertedPosition, mLastRemovedData);
            if (mLastRemovedData instanceof InboxItemData.FraudInboxItemData) {
                // removeItem deleted the stored message; saving it again restores its row and id.
                ((InboxItemData.FraudInboxItemData) mLastRemovedData).getFraudMessage().save();
            }

            mLastRemovedData = null;
            mLastRemovedPosition = -1;
        }

        return insertedPosition;
    }

    public void removeItem(int position) {
        // A position out of range throws here, before any message is deleted or remembered.
        final InboxItemData removedItem = mData.remove(position);
        if (removedItem instanceof InboxItemData.FraudInboxItemData) {
            FraudMessage fraudMessage = ((InboxItemData.FraudInboxItemData) removedItem).getFraudMessage();
            // The message is deleted at once; undo saves it again.
            fraudMessage.delete();
        }

        mLastRemovedData = removedItem;
        mLastRemovedPosition = position;
    }
}
