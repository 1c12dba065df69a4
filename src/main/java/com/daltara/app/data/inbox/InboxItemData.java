/*
 * Row model for the inbox list: each row gives a stable id, a view type and the swipe directions
 * it accepts. FraudInboxItemData, the only concrete row here, wraps a stored fraud message; it can
 * be swiped right, while a left swipe shows only a rubber-band effect.
 */
package com.daltara.app.data.inbox;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.daltara.app.entities.FraudMessage;
import com.daltara.app.widgets.MySwipeableItemAdapter;

public abstract class InboxItemData {
    /**
     * Shared by every fraud row through getSwipeReactionType.
     */
    public static int FRAUD_ITEM_SWIPE_REACTION = SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_LEFT_WITH_RUBBER_BAND_EFFECT | SwipeableItemConstants.REACTION_CAN_SWIPE_RIGHT;

    public abstract long getId();

    public abstract int getViewType();

    public abstract int getSwipeReactionType();

    public static final class FraudInboxItemData extends InboxItemData {
        private final long mId;
        private final FraudMessage mFraudMessage;

        /**
         * Package-private constructor: rows are made inside this package, as InboxDataProvider
         * does with the ids it assigns.
         */
        FraudInboxItemData(long id, FraudMessage fraudMessage) {
            mId = id;
            mFraudMessage = fraudMessage;
        }

        public FraudMessage getFraudMessage() {
            return mFraudMessage;
        }

        @Override
        public int getViewType() {
            return MySwipeableItemAdapter.FRAUD_ITEM_VIEW_TYPE;
        }

        @Override
        public long getId() {
            return mId;
        }

        @Override
        public int getSwipeReactionType() {
            return FRAUD_ITEM_SWIPE_REACTION;
        }
    }
}
