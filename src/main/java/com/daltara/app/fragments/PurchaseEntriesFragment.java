/*
 * Shows one sweepstake's prize and lets the user choose how many entries to buy, then passes the
 * purchase to the host activity. The sweepstake comes in as JSON under the "sweepstake" argument
 * and is parsed in onCreateView. mCounter holds the chosen count, and the Plus and Minus clicks
 * keep the count, cost label and Plus button state in line with the coin balance, which is re-read
 * on every click. Next checks the time left and the balance before asking for REGULAR entries. The
 * tweet button opens the Twitter app for a result, and a successful post asks for TWEET entries
 * once; getTweetTicketsResponse then pushes the new counts back in.
 */
package com.daltara.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.activities.DaltaraActivity;
import com.daltara.app.dialogs.NotEnoughCoins;
import com.daltara.app.listeners.OnPurchaseEntriesListener;
import com.daltara.app.model.json.PurchaseEntriesResp;
import com.daltara.app.model.json.sweepstake.CountPOJO;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.BalanceProvider;
import com.daltara.app.utils.GeneralUtils;
import com.daltara.app.utils.UrlUtils;

import java.util.List;

public class PurchaseEntriesFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Number of entries chosen; it starts at 1 and Minus never takes it below 1.
	 */
	private int mCounter = 1;

	private TextView mMyTickets, mParticipants; 

	private TextView mTxtCounter, mTxtTotalCost;

	private View mBtnPlus;

	private SweepstakePOJO mSweepstake;

	/**
	 * Set in onAttach, which runs before onCreateView, so it is ready for the Twitter check and
	 * the tweet button.
	 */
	private Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_get_entries, container, false);
		// Every later method reads mSweepstake, so the arguments must hold a "sweepstake" JSON
		// string before the view is created.
		mSweepstake = new Gson().fromJson(getArguments().getString("sweepstake"), SweepstakePOJO.class);

		String url = UrlUtils.getImageUrl(getActivity(), mSweepstake.getPrize().getImage());
		NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.nivdGetEntriesPrizeImage);
		// Shown until the image at url has loaded through the shared Volley ImageLoader.
		imageView.setDefaultImageResId(R.drawable.default_image);
		ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
		imageView.setImageUrl(url, imageLoader);

		TextView title = (TextView)view.findViewById(R.id.tvdGetEntriesPrizeTitle);
		title.setText(mSweepstake.getPrize().getTitle());
		
		TextView description = (TextView)view.findViewById(R.id.tvdGetEntriesPrizeDescription);
		description.setText(mSweepstake.getPrize().getDesc());
		// Lets a long description scroll inside its own TextView instead of stretching the layout.
		description.setMovementMethod(new ScrollingMovementMethod());
		
		mParticipants = (TextView) view.findViewById(R.id.tvdGetEntriesPrizeParticipantsNum);
		mParticipants.setText(getString(R.string.participants_num_get_tickets, mSweepstake.getCounts().getParticipants()));
		
		mTxtCounter = (TextView)view.findViewById(R.id.tvdGetEntriesNumOfEntries);
		mTxtCounter.setText(""+mCounter);
		
		mTxtTotalCost = (TextView)view.findViewById(R.id.tvdGetEntriesTotalCost);
		// Shows the cost of the count kept, one entry at the start.
		mTxtTotalCost.setText(getString(R.string.total_cost_get_entry, mCounter*mSweepstake.getCost()));
		
		mMyTickets = (TextView) view.findViewById(R.id.tvdGetEntriesPrizePurchased);
		mMyTickets.setText(getString(R.string.purchased, mSweepstake.getCounts().getMyEntries()));

		mBtnPlus = view.findViewById(R.id.ibdGetEntriesPrizePlusBtn);
		mBtnPlus.setOnClickListener(this);
		View minusBtn = view.findViewById(R.id.ibdGetEntriesPrizeMinusBtn);
		minusBtn.setOnClickListener(this);

		Button nextBtn = (Button)view.findViewById(R.id.bGetEntriesNext);
		nextBtn.setOnClickListener(this);

		// The tweet button is only wired up when the sweepstake awards tweet tickets and the
		// Twitter app is present.
		if (mSweepstake.getTweetTickets() > 0 && GeneralUtils.isTwitterInstalled(mActivity))
			showTweetButton(view);

		return view;
	}

	private void showTweetButton(View view) {
		AnalyticsUtils.createEvent(R.string.category_misc, "get_entries", getString(R.string.sw_share_button_displayed));
		((DaltaraActivity)mActivity).tagEvent("tweet_button displayed");
		LinearLayout tweetBtn = (LinearLayout)view.findViewById(R.id.bGetEntriesTweet);
		TextView ticketsNum = (TextView) view.findViewById(R.id.tvGetEntriesSWSahreTicketsNum);
		ticketsNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_ticket_twitter, 0);
		tweetBtn.setOnClickListener(this);
		tweetBtn.setVisibility(View.VISIBLE);
		// Once tweet tickets have been received, only the ticket count label is hidden; the button
		// stays clickable.
		if (mSweepstake.getCounts().isGotTweetTickets()) {
			ticketsNum.setVisibility(View.GONE);
		} else {
			ticketsNum.setText(getString(R.string.num_of_tweet_tickets, mSweepstake.getTweetTickets()));
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The toolbar belongs to the host activity's layout, so a host without R.id.toolbar just
		// skips the title and logo.
		if (getActivity() instanceof AppCompatActivity) {
			Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
			if (toolbar != null) {
				toolbar.setTitle(R.string.get_entries);
				toolbar.setLogo(R.drawable.tickets_icon);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onClick(View view) {
		final FragmentActivity activity = getActivity();
		int coinBalance;
		// The balance is read again on each click, so the Plus checks below use the current coins
		// rather than a value cached at creation.
		BalanceProvider balanceProvider = getBalanceProvider();
		coinBalance = balanceProvider.get().getCoins();
		switch (view.getId()) {
		case R.id.ibdGetEntriesPrizeMinusBtn:
			if (mCounter > 1) {
				--mCounter;
				mTxtCounter.setText(""+mCounter);
				mTxtTotalCost.setText(getString(R.string.total_cost_get_entry, mCounter*mSweepstake.getCost()));
				// Re-enable the Plus button when one more entry is affordable
				if ((mCounter+1)*mSweepstake.getCost() <= coinBalance) {
					mBtnPlus.setEnabled(true);
				}
			}
			break;
		case R.id.ibdGetEntriesPrizePlusBtn:
			// Example with cost 10 and 35 coins: going from 2 to 3 entries costs 30, but a 4th
			// would cost 40 > 35, so Plus is disabled.
			++mCounter;
			mTxtCounter.setText(""+mCounter);
			mTxtTotalCost.setText(getString(R.string.total_cost_get_entry, mCounter*mSweepstake.getCost()));
			// Disable the Plus button to prevent from getting below zero
			if ((mCounter+1)*mSweepstake.getCost() > coinBalance) {
				view.setEnabled(false);
			}
			break;
		case R.id.bGetEntriesTweet:
			// getTimeLeft also shows the "closed" toast when the sweepstake has ended, so nothing
			// else is needed here.
			if (getTimeLeft() > 0) {
				AnalyticsUtils.createEvent(R.string.category_misc, "get_entries", 
						getString(R.string.sw_share_button_clicked));
				((DaltaraActivity)mActivity).tagEvent("tweet button clicked");
				Uri imageUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/drawable/twitter_share");
				String tweetText = "Just snap receipts to make money & win real prizes  #sweepstakes #realPrizes #Daltara";
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				String appLink = getString(R.string.url_share_via_twitter);
				shareIntent.putExtra(Intent.EXTRA_TEXT, tweetText + "\n" + appLink);
				shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				shareIntent.setType("image/jpeg");

				PackageManager packManager = getActivity().getPackageManager();
				// Among the apps that accept this share intent, the first whose package starts
				// with com.twitter.android is targeted directly, so no chooser is shown.
				List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
				boolean resolved = false;
				for(ResolveInfo resolveInfo : resolvedInfoList) {
					if(resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
						shareIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
						resolved = true;
						break;
					}
				}
				if(resolved) {
					// 1001 is the request code of the tweet share
					startActivityForResult(shareIntent, 1001);
				} else {
					Toast.makeText(getActivity(), "Twitter app isn't found", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.bGetEntriesNext:
			if (mCounter > 0) {
				long timeLeft = getTimeLeft();
				if (timeLeft > 0) {
					// The full cost is checked again here. Plus is not disabled when the view is
					// built, so the count can exceed what the balance covers.
					if (mCounter*mSweepstake.getCost() > coinBalance) {
						NotEnoughCoins dialog = NotEnoughCoins.newInstance();
						dialog.show(activity.getSupportFragmentManager(), NotEnoughCoins.TAG);
					} else {
						// Next is disabled before the hand-off so that a second tap cannot start a
						// second purchase.
						view.setEnabled(false);

						// Analytics
						AnalyticsUtils.createEvent(R.string.category_sweepstakes, "get_entries", 
								"get_entries", mSweepstake.getSweepstakeId(), timeLeft / DateUtils.MINUTE_IN_MILLIS);

						// If the host activity does not implement the listener, the purchase is
						// silently dropped.
						if (mActivity instanceof OnPurchaseEntriesListener)	{
							((OnPurchaseEntriesListener)mActivity).onPurchaseEntries(mSweepstake.getSweepstakeId(), mCounter, PurchaseEntriesResp.PurchaseType.REGULAR);
						}
					}
				}
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This matches the request code passed to startActivityForResult for the tweet share.
		if (requestCode == 1001) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				// A post that finishes after the sweepstake has closed earns no tickets;
				// getTimeLeft shows the closed toast.
				if (getTimeLeft() > 0) {
					AnalyticsUtils.createEvent(R.string.category_misc, "get_entries", 
							getString(R.string.tweet_post_succeed));
					((DaltaraActivity)mActivity).tagEvent("tweet post succeed");
					// The isGotTweetTickets flag stops tweet tickets from being requested twice;
					// getTweetTicketsResponse updates that flag through the new counts.
					if (!mSweepstake.getCounts().isGotTweetTickets() && 
							mActivity instanceof OnPurchaseEntriesListener) {
						((OnPurchaseEntriesListener)mActivity).onPurchaseEntries(mSweepstake.getSweepstakeId(), mSweepstake.getTweetTickets(), PurchaseEntriesResp.PurchaseType.TWEET);
					}
				}
				break;
			case Activity.RESULT_CANCELED:
				AnalyticsUtils.createEvent(R.string.category_misc, "get_entries", 
						getString(R.string.tweet_post_cancelled));
				((DaltaraActivity)mActivity).tagEvent("tweet post cancelled");
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	/**
	 * Called with the counts that follow a tweet-ticket grant. The counts replace the old ones,
	 * then both labels refresh. It uses getView, so it must only run while the fragment's view
	 * exists.
	 */
	public void getTweetTicketsResponse(CountPOJO countPOJO) {
		mSweepstake.setCounts(countPOJO);
		mParticipants.setText(getString(R.string.participants_num_get_tickets, mSweepstake.getCounts().getParticipants()));
		mMyTickets.setText(getString(R.string.purchased, mSweepstake.getCounts().getMyEntries()));
		// Hides the tweet ticket count, as showTweetButton does when tickets were already
		// received.
		getView().findViewById(R.id.tvGetEntriesSWSahreTicketsNum).setVisibility(View.GONE);
	}
	
	/**
	 * Returns the milliseconds until the end, measured on the application's NTP clock. getEndsOn
	 * must be a numeric string of epoch milliseconds, or parseLong throws. For example, an end of
	 * 1000000 and a current time of 400000 give 600000. Each call that finds zero or less also
	 * shows the closed toast.
	 */
	public long getTimeLeft() {
		long now = MyApplication.getInstance().getNTPTime().currentTimeMillis();
		long sweepstakeTime = Long.parseLong(mSweepstake.getEndsOn());
		long timeLeft = sweepstakeTime - now;
		if (timeLeft <= 0) {
			Toast.makeText(mActivity, R.string.this_sw_closed, Toast.LENGTH_LONG).show();
		}
		return timeLeft;
	}
}
