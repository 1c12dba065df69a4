/*
 * Shows the inbox as a swipeable list fed by InboxDataProvider, marks received fraud messages as
 * seen once they have been fully visible, and opens FraudImagesActivity when a fraud message is
 * tapped. onCreate builds the list: a touch guard, a swipe manager that wraps the adapter, and a
 * swipe-dismiss animator. setUnSeenMessages runs once after onCreate through a posted runnable,
 * then each time scrolling stops. It keeps mLastVisibleItem between calls, so each run walks
 * forward from the highest position already handled and lowers a stored unseen counter in
 * preferences. Taps go from the adapter's listener to onItemClicked, which marks the message
 * PRESSED, saves it, refreshes the row and launches the images screen.
 */
package com.daltara.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.daltara.app.R;
import com.daltara.app.data.inbox.InboxDataProvider;
import com.daltara.app.data.inbox.InboxItemData;
import com.daltara.app.entities.FraudMessage;
import com.daltara.app.utils.AnalyticsUtils;
import android.support.v7.widget.DividerItemDecoration;
import com.daltara.app.widgets.MySwipeableItemAdapter;

public class InboxActivity extends DaltaraActivity {

    /**
     * Highest position reported fully visible so far, starting at 0; it only grows because
     * setUnSeenMessages combines it with Math.max.
     */
    private int mLastVisibleItem;

    /**
     * Its fields are filled in onCreate, so the scroll, click and marking code all assume onCreate
     * has finished.
     */
    private final ViewHolder mHolder = new ViewHolder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);

        mHolder.toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mHolder.toolbar != null) {
            setSupportActionBar(mHolder.toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mHolder.mRecyclerView = (RecyclerView) findViewById(R.id.rvInbox);
        // The adapter's content changes do not alter the RecyclerView's own size, so it can skip a
        // full relayout on item changes.
        mHolder.mRecyclerView.setHasFixedSize(true);

        mHolder.mLayoutManager = new LinearLayoutManager(this);

        mHolder.mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // Blocks vertical scrolling while a swipe animation runs, so a swipe and a scroll cannot
        // act on the same row at once.
        mHolder.mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mHolder.mRecyclerViewTouchActionGuardManager.setEnabled(true);
        mHolder.mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();
        mHolder.mInboxDataProvider = new InboxDataProvider();

        mHolder.mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Marking waits for the idle state, so rows that pass by during a fling are only
                // counted where the list settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    setUnSeenMessages();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        final MySwipeableItemAdapter myItemAdapter = new MySwipeableItemAdapter(mHolder.mInboxDataProvider);
        // Forwards adapter events to this activity's public methods, so the activity handles
        // removals and taps.
        myItemAdapter.setEventListener(new MySwipeableItemAdapter.EventListener() {
            @Override
            public void onItemRemoved(int position) {
                InboxActivity.this.onItemRemoved(position);
            }

            @Override
            public void onItemViewClicked(View v, int position) {
                onItemClicked(position);
            }
        });
        // Posted rather than called directly, because no items have been laid out during onCreate
        // and the layout manager would report no fully visible position.
        mHolder.mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                setUnSeenMessages();
            }
        });

        // The unwrapped adapter is kept so onItemClicked can notify it directly, while the
        // RecyclerView holds the wrapped one.
        mHolder.mAdapter = myItemAdapter;
        mHolder.mWrappedAdapter = mHolder.mRecyclerViewSwipeManager.createWrappedAdapter(myItemAdapter);
        GeneralItemAnimator animator = new SwipeDismissItemAnimator();

        mHolder.mRecyclerView.setLayoutManager(mHolder.mLayoutManager);
        mHolder.mRecyclerView.setAdapter(mHolder.mWrappedAdapter);  // requires *wrapped* adapter
        mHolder.mRecyclerView.setItemAnimator(animator);

        mHolder.mRecyclerViewTouchActionGuardManager.attachRecyclerView(mHolder.mRecyclerView);
        mHolder.mRecyclerViewSwipeManager.attachRecyclerView(mHolder.mRecyclerView);
        // Draws a divider line between rows of the vertical list.
        mHolder.mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    /**
     * Example: prev = 0, last fully visible = 5, count = 10. Items 0..5 are checked, and each
     * RECEIVED fraud message among them becomes SEEN, with the counter lowered once per item. If
     * the last item (count - 1) is fully visible, the counter is then reset to 0.
     */
    private void setUnSeenMessages() {
        int prevLastVisibleItem = mLastVisibleItem;
        // When nothing is fully visible the layout manager returns -1, and Math.max keeps the
        // previous value instead.
        mLastVisibleItem = Math.max(mHolder.mLayoutManager.findLastCompletelyVisibleItemPosition(), prevLastVisibleItem);
        if (mLastVisibleItem >= prevLastVisibleItem) {
            if (mHolder.mInboxDataProvider.getCount() > 0) { // mark messages as seen only if messages exist
                // Mark the newly visible received messages as seen
                for (int i = prevLastVisibleItem; i <= mLastVisibleItem && i < mHolder.mInboxDataProvider.getCount(); i++) {
                    // The bound i < getCount() stops the loop if the list has fewer items than the
                    // saved position.
                    InboxItemData inboxItemData = mHolder.mInboxDataProvider.getItem(i);
                    if (inboxItemData instanceof InboxItemData.FraudInboxItemData) {
                        InboxItemData.FraudInboxItemData fraudInboxItemData = (InboxItemData.FraudInboxItemData) inboxItemData;
                        FraudMessage fraudMessage = fraudInboxItemData.getFraudMessage();
                        if (fraudMessage.getMessageState() == FraudMessage.MessageState.RECEIVED) {
                            // The counter is read and written for each matching item, so marking
                            // three messages lowers it by three.
                            int unseenMessagesNum = mPreferences.get(R.string.pref_unseen_fraud_message_counter, 0);
                            mPreferences.set(R.string.pref_unseen_fraud_message_counter, unseenMessagesNum - 1);
                            // Saving the SEEN state means a later run that starts at the old
                            // position again skips this message, so it is not counted twice.
                            fraudMessage.setMessageState(FraudMessage.MessageState.SEEN);
                            fraudMessage.save();
                        }
                    }
                }
            }
            // The > 0 test leaves a one-item list to the loop, which lowers the counter itself.
            if (mLastVisibleItem > 0 && mLastVisibleItem == mHolder.mInboxDataProvider.getCount() - 1) {
                // Reset fraud messages counter pref
                mPreferences.set(R.string.pref_unseen_fraud_message_counter, 0);
            }
        }
    }

    /**
     * Receives swipe-removal callbacks from the adapter and takes no action.
     */
    public void onItemRemoved(int position) {
    }

    public void onItemClicked(int position) {
        // Rejects positions outside the list, such as -1 for a row that is no longer bound.
        if (position >= 0 && position < mHolder.mInboxDataProvider.getCount()) {
            AnalyticsUtils.createEvent(R.string.category_misc, "inbox", "item_clicked");
            InboxItemData inboxItemData = mHolder.mInboxDataProvider.getItem(position);
            if (inboxItemData instanceof InboxItemData.FraudInboxItemData) {
                InboxItemData.FraudInboxItemData fraudInboxItemData = (InboxItemData.FraudInboxItemData) inboxItemData;
                FraudMessage fraudMessage = fraudInboxItemData.getFraudMessage();
                // The state is saved before the next screen starts, and the row is then re-bound
                // so it shows the PRESSED state.
                fraudMessage.setMessageState(FraudMessage.MessageState.PRESSED);
                fraudMessage.save();
                mHolder.mAdapter.notifyItemChanged(position);
                Intent intent = new Intent(this, FraudImagesActivity.class);
                // Only the message id is passed; the next screen receives the id, not the object.
                intent.putExtra(FraudImagesActivity.EXTRA_FRAUD_MESSAGE_ID, fraudMessage.getId());
                startActivity(intent);
            }
        }
    }

    @Override
    public String getPageName() {
        return "inbox";
    }

    /**
     * A static nested class, so it keeps no reference to the activity; it only groups the list's
     * views and managers.
     */
    private static class ViewHolder {

        Toolbar toolbar;
        private RecyclerView.Adapter mAdapter;
        private RecyclerView.Adapter mWrappedAdapter;
        private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
        private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
        private RecyclerView mRecyclerView;
        private LinearLayoutManager mLayoutManager;
        private InboxDataProvider mInboxDataProvider;
    }
}
