/*
 * Feeds inbox entries from an InboxDataProvider into a RecyclerView and lets rows be swiped right
 * to remove them. When the provider is empty, the adapter reports a single row of type EMPTY_VIEW
 * so a placeholder layout shows; otherwise each row's id, view type and swipe reaction come from
 * the provider item at that position. Fraud rows are colored by whether their message state is
 * PRESSED. Clicks on a row's container go through the holder's OnClickListener to the adapter's
 * EventListener. A right swipe returns a SwipeRightResultAction, which removes the item from the
 * provider, notifies the RecyclerView and later reports the removal to the EventListener.
 */
package com.daltara.app.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.data.inbox.InboxDataProvider;
import com.daltara.app.data.inbox.InboxItemData;
import com.daltara.app.entities.FraudMessage;
import com.daltara.app.utils.GeneralUtils;

import java.util.Date;

public class MySwipeableItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeableItemAdapter<MySwipeableItemAdapter.FraudMessageViewHolder> {
    /**
     * View type of the single placeholder row shown while the provider is empty; getItemViewType
     * returns it and onCreateViewHolder inflates empty_view for it.
     */
    public static final int EMPTY_VIEW = 1000;
    /**
     * Provider items must report this value from getViewType for onCreateViewHolder to inflate the
     * item_inbox layout for them.
     */
    public static int FRAUD_ITEM_VIEW_TYPE = 1001;
    private static final String TAG = "MySwipeableItemAdapter";

    private InboxDataProvider mProvider;
    private EventListener mEventListener;
    /**
     * Built once in the constructor and handed to every FraudMessageViewHolder, so all rows report
     * clicks through the same path.
     */
    private FraudMessageViewHolder.OnClickListener mItemViewOnClickListener;
    /**
     * Application context taken from MyApplication, used by onBindViewHolder for colors and
     * formatted strings.
     */
    private Context mAppContext;

    /**
     * Callbacks to the adapter's owner, installed with setEventListener.
     */
    public interface EventListener {
        void onItemRemoved(int position);

        void onItemViewClicked(View v, int position);
    }

    /**
     * Holds the views of one fraud row; only mContainer is swipeable and clickable.
     */
    public static class FraudMessageViewHolder extends AbstractSwipeableItemViewHolder implements View.OnClickListener {
        public ViewGroup mContainer;
        public TextView mReason;
        public TextView mUploadDate;
        public TextView mSnapId;
        public ImageView mIcon;
        public TextView mTitle;
        public OnClickListener mOnClickListener;

        public FraudMessageViewHolder(View v, OnClickListener onClickListener) {
            super(v);
            mContainer = (ViewGroup) v.findViewById(R.id.rlItemInboxContainer);
            mReason = (TextView) v.findViewById(R.id.tvItemInboxReason);
            mUploadDate = (TextView) v.findViewById(R.id.tvItemInboxUploadDate);
            mSnapId = (TextView) v.findViewById(R.id.tvItemInboxId);
            mTitle = (TextView) v.findViewById(R.id.tvItemInboxTitle);
            mIcon = (ImageView) v.findViewById(R.id.ivItemInboxFraudIc);
            mOnClickListener = onClickListener;
            // The click is taken on the container, which is also the swiped view, not on the root
            // itemView.
            mContainer.setOnClickListener(this);
        }

        @Override
        public View getSwipeableContainerView() {
            // The swipe library slides this view, so the root itemView stays behind it and shows
            // the background that onSetSwipeBackground sets.
            return mContainer;
        }


        @Override
        public void onClick(View view) {
            // getAdapterPosition is read at click time, so the reported position reflects removals
            // made since the row was bound.
            mOnClickListener.onClick(view, getAdapterPosition());
        }

        interface OnClickListener {
            void onClick(View view, int position);
        }
    }

    public MySwipeableItemAdapter(InboxDataProvider dataProvider) {
        mProvider = dataProvider;
        mAppContext = MyApplication.getInstance().getApplicationContext();
        // mEventListener is read when a click happens, not here, and is used without a null check,
        // so it must be set before any row is clicked.
        mItemViewOnClickListener = new FraudMessageViewHolder.OnClickListener() {
            @Override
            public void onClick(View view, int position) {
                mEventListener.onItemViewClicked(view, position);
            }
        };
        // Stable ids let RecyclerView match rows to items by getItemId when it rebinds after
        // changes.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // With an empty provider, position 0 is the placeholder row and gets id 0; otherwise the
        // id is the provider item's own id.
        return position == 0 && mProvider.getCount() == 0 ? 0 : mProvider.getItem(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // While the provider is empty every position maps to EMPTY_VIEW, and getItemCount then
        // reports only position 0.
        return mProvider.getCount() == 0 ? EMPTY_VIEW : mProvider.getItem(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any view type other than the two handled here leaves vh null.
        if (viewType == FRAUD_ITEM_VIEW_TYPE) {
            final View v = inflater.inflate(R.layout.item_inbox, parent, false);
            vh = new FraudMessageViewHolder(v, mItemViewOnClickListener);
        } else if (viewType == MySwipeableItemAdapter.EMPTY_VIEW) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false);
            vh = new EmptyViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder row has no data, so an empty provider binds nothing.
        if (mProvider.getCount() > 0) {
            InboxItemData inboxItemData = mProvider.getItem(position);
            // Items that are not FraudInboxItemData are left as their layout was inflated.
            if (inboxItemData instanceof InboxItemData.FraudInboxItemData) {
                InboxItemData.FraudInboxItemData item = (InboxItemData.FraudInboxItemData) inboxItemData;
                FraudMessage fraudMessage = item.getFraudMessage();
                FraudMessage.MessageState messageState = fraudMessage.getMessageState();
                int background;
                int icon;
                int titleColor;
                int timeColor;
                // PRESSED messages get the gray pressed palette and icon; every other state gets a
                // black title and gray time on the un-pressed background.
                if (messageState == FraudMessage.MessageState.PRESSED) {
                    background = R.drawable.selector_background_inbox_item_pressed;
                    icon = R.drawable.ic_inbox_item_pressed;
                    titleColor = R.color.gray_pressed_inbox_item;
                    timeColor = R.color.gray_pressed_inbox_item;
                } else {
                    background = R.drawable.selector_background_inbox_item_un_pressed;
                    icon = R.drawable.ic_inbox_item;
                    titleColor = R.color.black_un_pressed_inbox_item;
                    timeColor = R.color.gray_un_pressed_inbox_item;
                }

                Resources res = mAppContext.getResources();
                FraudMessageViewHolder fraudMessageViewHolder = (FraudMessageViewHolder) holder;
                fraudMessageViewHolder.mContainer.setBackgroundResource(background);
                fraudMessageViewHolder.mIcon.setImageResource(icon);
                // Title and reason share titleColor; only the upload date uses timeColor.
                fraudMessageViewHolder.mTitle.setTextColor(res.getColor(titleColor));
                fraudMessageViewHolder.mReason.setTextColor(res.getColor(titleColor));
                fraudMessageViewHolder.mUploadDate.setTextColor(res.getColor(timeColor));
                fraudMessageViewHolder.mReason.setText(mAppContext.getString(R.string.reason,
                        fraudMessage.getFraudReason()));
                // The upload date is passed to Date as milliseconds since the epoch and formatted
                // with the shared GeneralUtils.DATE_FORMAT.
                fraudMessageViewHolder.mUploadDate.setText(mAppContext.getString(R.string.upload_date,
                        GeneralUtils.DATE_FORMAT.format(new Date(fraudMessage.getUploadDate()))));
                String snapshotName = fraudMessage.getSnapshotName();
                // The snapshot id line takes titleColor only when there is a name to show.
                if (snapshotName != null) {
                    fraudMessageViewHolder.mSnapId.setTextColor(res.getColor(titleColor));
                    // At most seven characters are shown: a name of ten characters "abcdefghij"
                    // shows "abcdefg", while a four-character name shows whole because min(7, 4)
                    // is 4.
                    fraudMessageViewHolder.mSnapId.setText(mAppContext.getString(R.string.fraud_item_id,
                            snapshotName.substring(0, Math.min(7, snapshotName.length()))));

                } else {
                    // A recycled row may still show another item's name.
                    fraudMessageViewHolder.mSnapId.setText("");
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        //In order to have one element and show the empty view.
        return mProvider.getCount() > 0 ? mProvider.getCount() : 1;
    }

    @Override
    public int onGetSwipeReactionType(FraudMessageViewHolder holder, int position, int x, int y) {
        // The provider item decides which swipe directions its row allows.
        return this.mProvider.getItem(position).getSwipeReactionType();
    }

    @Override
    public void onSwipeItemStarted(FraudMessageViewHolder holder, int position) {
        // Rebinds every row as a swipe begins.
        notifyDataSetChanged();
    }

    @Override
    public void onSetSwipeBackground(FraudMessageViewHolder holder, int position, int type) {
        // Only the right-swipe background is set; other types leave itemView's background
        // unchanged.
        switch (type) {
            // right swipe background
            case SwipeableItemConstants.DRAWABLE_SWIPE_RIGHT_BACKGROUND:
                holder.itemView.setBackgroundResource(R.drawable.bg_swipe_item_right);
                break;
        }
    }

    @Override
    public SwipeResultAction onSwipeItem(FraudMessageViewHolder holder, int position, int result) {
        Log.d(TAG, "onSwipeItem(position = " + position + ", result = " + result + ")");
        SwipeResultAction actionTaken;

        switch (result) {
            // swiped right
            case SwipeableItemConstants.RESULT_SWIPED_RIGHT:
                // Removal is deferred to the returned action, which the swipe library runs after
                // the swipe completes.
                actionTaken = new SwipeRightResultAction(this, position);
                break;
            default:
                // Any other result keeps the item and lets the row slide back.
                actionTaken = new SwipeResultActionDefault();
        }

        return actionTaken;
    }

    public EventListener getEventListener() {
        return mEventListener;
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Holds the adapter and the swiped position until onCleanUp clears the reference, so
     * onPerformAction and onSlideAnimationEnd must run before it.
     */
    private static class SwipeRightResultAction extends SwipeResultActionRemoveItem {
        private MySwipeableItemAdapter mAdapter;
        private final int mPosition;

        SwipeRightResultAction(MySwipeableItemAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            // The provider shrinks before the notify call so getItemCount already matches; with
            // three items and position 1 swiped, the provider ends at 2 and notifyItemRemoved(1)
            // follows.
            mAdapter.mProvider.removeItem(mPosition);
            mAdapter.notifyItemRemoved(mPosition);
            // Removing the last item brings in the placeholder row, so the count stays 1.
            if (mAdapter.mProvider.getCount() == 0) {
                // Without this insert, removing the last item would leave RecyclerView expecting 0
                // rows while getItemCount returns 1; 1 removed plus 1 inserted keeps both at 1.
                mAdapter.notifyItemInserted(0);
            }
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();

            if (mAdapter.mEventListener != null) {
                // Reports the position as it was when the swipe finished, and only when a listener
                // is set.
                mAdapter.mEventListener.onItemRemoved(mPosition);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // Drops the adapter reference so the finished action no longer holds the adapter.
            mAdapter = null;
        }
    }

    /**
     * Placeholder row holder; onBindViewHolder never writes to it.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
