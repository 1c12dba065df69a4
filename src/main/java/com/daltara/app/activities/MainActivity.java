/*
 * Hosts the app's main screens in one frame, together with a navigation drawer and a toolbar that
 * shows the coin balance. Fragments are swapped by replaceFragment, which keeps at most one
 * back-stack entry above the dashboard, and the toolbar icon and message badge follow the back
 * stack and drawer state. getRequest builds the server calls and their listeners, which update the
 * cached sweepstakes map and account state, pass changes to the registered fragment listeners and
 * refresh balances through the balance provider. Each account-state response rebuilds a queue of
 * popup dialogs, and openPendingDialog and onDismiss show them one at a time in the fixed order of
 * getNextDialog, at most two per round and only while the dashboard is visible.
 */
package com.daltara.app.activities;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.OnBackStackChangedListener;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltara.app.BoughtSomethingFragment;
import com.daltara.app.GeneralFragmentContainerActivity;
import com.daltara.app.MyApplication;
import com.daltara.app.OnBoardingActivity;
import com.daltara.app.R;
import com.daltara.app.adapters.BaseNavigationDrawerAdapter;
import com.daltara.app.adapters.NavigationDrawerAdapter;
import com.daltara.app.contoller.realm.BSRealmController;
import com.daltara.app.dialogs.BaseDialogFragment;
import com.daltara.app.dialogs.BaseDialogFragment.OnDismissListener;
import com.daltara.app.dialogs.CashOutPrizeFragment;
import com.daltara.app.dialogs.CoinsDialog;
import com.daltara.app.dialogs.CompensationPrizeFragment;
import com.daltara.app.dialogs.FriendJoinedDialog;
import com.daltara.app.dialogs.ResumeScanningDialog;
import com.daltara.app.dialogs.SelectedBSDialog;
import com.daltara.app.dialogs.StartScanningDialog;
import com.daltara.app.dialogs.WonPrizeDialogFragment;
import com.daltara.app.dialogs.daily.DailyBonusDialog;
import com.daltara.app.entities.FraudMessage;
import com.daltara.app.entities.PhotoGroup;
import com.daltara.app.fragments.DashboardFragment;
import com.daltara.app.fragments.PurchaseEntriesFragment;
import com.daltara.app.fragments.ScannerFragment;
import com.daltara.app.fragments.YouWonFragment;
import com.daltara.app.listeners.OnCoinsChangeListener;
import com.daltara.app.listeners.OnPurchaseEntriesListener;
import com.daltara.app.listeners.OnScanBarcodeListener;
import com.daltara.app.listeners.OnScanningListener;
import com.daltara.app.listeners.OnSweepstakeClickListener;
import com.daltara.app.listeners.OnSweepstakesUpdatedListener;
import com.daltara.app.model.json.AckFraudMessagesReq;
import com.daltara.app.model.json.Balance;
import com.daltara.app.model.json.BalanceItemPOJO;
import com.daltara.app.model.json.CashOutPrizePOJO;
import com.daltara.app.model.json.ClaimPrizeResponsePOJO;
import com.daltara.app.model.json.CompensationPrize;
import com.daltara.app.model.json.DailyBonus;
import com.daltara.app.model.json.DashboardPOJO;
import com.daltara.app.model.json.FraudMessagePOJO;
import com.daltara.app.model.json.PurchaseEntriesResp;
import com.daltara.app.model.json.Settings;
import com.daltara.app.model.json.account.AccountState;
import com.daltara.app.model.json.account.Bonuses;
import com.daltara.app.model.json.account.MySweepstakesResult;
import com.daltara.app.model.json.barcode.BSReceiptSummaryPOJO;
import com.daltara.app.model.json.barcode.BSState;
import com.daltara.app.model.json.barcode.ScanBarcodeReq;
import com.daltara.app.model.json.barcode.ScanBarcodeResp;
import com.daltara.app.model.json.invite.ClaimReferrerReward;
import com.daltara.app.model.json.invite.InviteReward;
import com.daltara.app.model.json.invite.ReferredReward;
import com.daltara.app.model.json.sweepstake.SpinWheelPOJO;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.model.realm.BSReceipt;
import com.daltara.app.model.realm.BSReceiptSummary;
import com.daltara.app.ui.photo.upload.SendingImageService;
import com.daltara.app.ui.sweepstakes.LosingSweepstakeDialog;
import com.daltara.app.utils.AnalyticsUtils;
import com.daltara.app.utils.BalanceProvider;
import com.daltara.app.utils.CameraUtils;
import com.daltara.app.utils.LocalyticsUtils;
import com.daltara.app.utils.Logger;
import com.daltara.app.utils.Prefs;
import com.daltara.app.utils.Sounds;
import com.daltara.app.utils.ToastManager;
import com.daltara.app.utils.network.BaseRequestCode;
import com.daltara.app.utils.network.ErrorCodes;
import com.daltara.app.utils.network.requests.DaltaraRequest;

import il.co.taldatro.infrastructure.acivities.NetworkActivity;
import il.co.taldatro.infrastructure.models.ApiError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigation drawer between the application main screens
 *
 */
public class MainActivity extends DaltaraActivity implements OnBackStackChangedListener, OnClickListener, OnDismissListener, OnCoinsChangeListener, OnPurchaseEntriesListener, OnScanningListener, OnSweepstakeClickListener, OnSweepstakesUpdatedListener
{
    /**
     * Screen name sent with analytics events and with the receipt camera call.
     */
    public static final String PAGE_NAME = "main";
    /**
     * Argument key under which onSweepstakeClick passes the account's share-from-sweepstakes flag
     * to PurchaseEntriesFragment.
     */
    public static final String SHARE_FROM_SW_ALLOWED = "isShareFromSWAllowed";

	/**
	 * Names of the dialogs already shown in the current round; openPendingDialog skips these and
	 * stops once two are listed, and clearPendingDialogs empties it.
	 */
	private final ArrayList<String> mSeenDialogs = new ArrayList<>();
    /**
     * Dialogs waiting to be shown, keyed by the names that getNextDialog walks through; each one
     * is also shown under its key as the fragment tag.
     */
    private final HashMap<String, DialogFragment> mPendingDialogs = new HashMap<>();
    private DrawerLayout mDrawerLayout;
    private ListView mNavigationDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Cached sweepstakes keyed by sweepstake id; DASHBOARD_NEW replaces the whole map, other
     * responses only merge counts, and onSaveInstanceState stores it as JSON.
     */
    private HashMap<String, SweepstakePOJO> mSweepstakes = new HashMap<>();
    private View mCoins;
    /**
     * Assigned only inside replaceFragment, so the dashboard replace in onCreate sets it before
     * the spin-wheel and purchase code reads it.
     */
    private FragmentManager mFragmentManager;
    private Sounds mSounds;
    /**
     * True from the moment openPendingDialog shows a queued dialog until onDismiss or
     * clearPendingDialogs resets it, and while true no other queued dialog is opened.
     */
    private boolean mIsDialogOpen = false;
    /**
     * Once set by showFraudDialog, it stops checkPendingDialogs from queueing or opening any
     * further dialog.
     */
    private boolean mIsFraudLevelDialogOpen = false;
    /**
     * Key of the dialog shown last; openPendingDialog starts its search there, and the empty
     * string starts the chain at "prize".
     */
    private String mOpenDialogName = "";
    /**
     * Counts dialogs opened since the last reset; dialogOpened logs an event at three, and onStop
     * resets it.
     */
    private int mDialogCounter = 0;
    /**
     * NTP time in milliseconds at which a start- or resume-scanning dialog was last shown, used
     * for the five-minute throttle; 0 lets one show at once.
     */
    private long mLastScanningDialogTime = 0;

    /**
     * Themed up-arrow tinted white, shown for every back-stack entry except the scanner.
     */
    private Drawable mNavigationIcon;
    private OnSweepstakesUpdatedListener mOnSweepstakesUpdatedListener;
    private OnScanBarcodeListener mOnScanBarcodeListener;
    /**
     * Empty until the first account-state response, then replaced as a whole by
     * handleAccountStateResponse; checkPendingDialogs reads all its popup data from here.
     */
    private AccountState mAccountState = new AccountState();
    /**
     * Key of the selected-scanning dialog in mPendingDialogs and in the getNextDialog chain.
     */
    private static final String TAG_SELECTED_DIALOG = "selectedBSDialog";
    private BaseNavigationDrawerAdapter navigationDrawerAdapter;
    private TextView mMessagesBadge;
    private Toolbar mToolbar;

    /**
     * Runs whenever the back stack changes. With an entry present the drawer indicator is swapped
     * for a back icon, or for a close icon with an empty title when the entry is the scanner, and
     * the badge is hidden. With an empty stack the drawer indicator and the badge come back.
     */
    @Override
    public void onBackStackChanged()
    {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0)
        {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            // The entry name is the fragment's simple class name given by replaceFragment, so only
            // a ScannerFragment opened through openScannerFragment matches here.
            if (manager.getBackStackEntryAt(0).getName().equals("ScannerFragment"))
            {
                mToolbar.setTitle("");
                mToolbar.setNavigationIcon(R.drawable.close_button);
            } else
            {
                mToolbar.setNavigationIcon(mNavigationIcon);
            }
            toggleFraudCounterBadge(false);
        } else
        {
            mToolbar.setNavigationIcon(null);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            toggleFraudCounterBadge(true);
        }
    }

    /**
     * A static method which can be called from every other class in order to start the activity
     */
    public static void startActivity(Context context)
    {
        // Any other class can use this to bring up the main screen.
        Intent intent = new Intent(context, MainActivity.class);
        //brings an existing instance to the top, clearing the activities above it
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }

    /**
     * Restores the cached sweepstakes and account state, sends the user to onboarding when the
     * tutorial is unfinished, then builds the drawer, toolbar, coin counter and drawer toggle and
     * puts the dashboard in the frame. The back-stack listener is added after that first replace,
     * and the dashboard is never added to the back stack.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // On a first launch savedInstanceState is null, so this throws and the empty catch
            // leaves the default empty map and account state in place.
            mSweepstakes = new Gson().fromJson(savedInstanceState.getString("sweepstakes"), new TypeToken<HashMap<String, SweepstakePOJO>>()
            {
            }.getType());
            this.mAccountState = new Gson().fromJson(savedInstanceState.getString("state"), AccountState.class);
            onSweepstakesUpdated(mSweepstakes, false);
        } catch (Exception e)
        {

        }
        //check tutorial step and prevent user from entering the application if tutorial is not finished yet
        if (Prefs.getIntProperty(this, R.string.key_tutorial_step) != OnBoardingActivity.FORTH_STEP)
        {
            startActivity(new Intent(this, OnBoardingActivity.class));
            finish();
        }

        setContentView(R.layout.acivity_main);
        mSounds = Sounds.getInstance(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.lyt_drawer);
        //set up the navigation drawer list
        navigationDrawerAdapter = new NavigationDrawerAdapter(MainActivity.this, R.layout.list_item_drawer,
                R.id.tvDrawerItemTitle, getResources().getStringArray(
                R.array.drawer_list), mPreferences);

        mNavigationDrawer = (ListView) findViewById(R.id.left_drawer);

        // Set the adapter for the list view
        mNavigationDrawer.setOnItemClickListener(navigationDrawerAdapter);
        mNavigationDrawer.setAdapter(navigationDrawerAdapter);

        mNavigationIcon = getNavigationIcon();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The stored first name becomes the title, with the app name as the default when none is
        // stored.
        mToolbar.setTitle(mPreferences.get(R.string.key_first_name, getString(R.string.app_name)));
        mToolbar.inflateMenu(R.menu.main);

        mMessagesBadge = (TextView) findViewById(R.id.tvMessageNum);
        // Shows the badge only when the stored unseen fraud-message count is above zero.
        toggleFraudCounterBadge(true);

        mCoins = findViewById(R.id.action_coins);
        mCoins.setOnClickListener(new OnClickListener()
        {
			
			@Override
			public void onClick(View v)
			{
                showCoinsBalancePopup();
                AnalyticsUtils.createEvent(R.string.category_misc, PAGE_NAME, "menu_coins");
			}
		});
        
        Balance balance = mBalanceProvider.get();
        // Passing the same value twice draws the current count with no sound or animation, since
        // updateCoinsActionBar animates only on an increase.
        updateCoinsActionBar(mCoins, balance.getCoins(),balance.getCoins());
        // Later balance changes arrive through onCoinsChange.
        mBalanceProvider.setOnCoinsChangeListeners(this);
        
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */mDrawerLayout, /* DrawerLayout object */
                mToolbar, /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open, /* "open drawer" description for accessibility */
                R.string.drawer_close /* "close drawer" description for accessibility */)
        {
            // The badge comes back when the drawer closes and is hidden while it is open.
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
                toggleFraudCounterBadge(true);
            }

            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                toggleFraudCounterBadge(false);
            }
        };
        // Used when onBackStackChanged has turned the drawer indicator off, so tapping the toolbar
        // icon then pops the single back-stack entry instead of opening the drawer.
        mDrawerToggle.setToolbarNavigationClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getSupportFragmentManager().popBackStack();
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        
        replaceFragment(new DashboardFragment());
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        
    }

    /**
     * Both values are stored as Gson JSON strings under the same keys that onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putString("sweepstakes", new Gson().toJson(mSweepstakes));
        outState.putString("state", new Gson().toJson(this.mAccountState));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        // Removes the listener that onCreate added, so back-stack changes no longer reach a
        // destroyed activity.
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    /**
     * Runs each time the activity becomes visible: it resets the scanning-dialog throttle after a
     * return from the background, runs any intent action, claims coins, resumes pending photo
     * uploads and, while the dashboard is on screen, asks the server for a fresh account state.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        MyApplication app = MyApplication.getInstance();
        if (app.isWasInBackground())
        {
            // A return from the background allows a scanning dialog to show again without waiting
            // the five minutes.
            mLastScanningDialogTime = 0;
            app.setWasInBackground(false);
        }

        // The intent's "action" extra runs on the first start after it is given.
        directToAction();

        mBalanceProvider.claim(BalanceProvider.Type.COINS);
        
        runFirstTimeProcess();
        
        handlePendingSnapshots();

        //send request only when the dashboard fragment is displayed
        if (isDashboardFragmentIsDisplayed())
        {
            // The response goes to handleAccountStateResponse, which rebuilds the dialog queue.
            doRequest(BaseRequestCode.ACCOUNT_STATE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Checked on every resume, so a share started from the sweepstakes screen is rewarded once
        // the user comes back to the app.
        rewardSWShare();
    }

    /**
     * Checks if need to reward the user for the SweepstakesShare invite.
     */
    private void rewardSWShare()
    {
        // The flag is cleared before the request is sent, so the reward is asked for at most once
        // per share.
        if (mPreferences.get(R.string.key_is_share_from_sw, false))
        {
            mPreferences.set(R.string.key_is_share_from_sw, false);
            SweepstakePOJO sweepstake = mPreferences.get(R.string.key_share_sw, SweepstakePOJO.class);
            // Nothing is sent when the shared sweepstakes has already ended.
            if (isSWStillRunning(sweepstake.getEndsOn())){

                Settings settings = mPreferences.get(R.string.pref_settings, Settings.class);
                // The number of entries comes from the settings ticket menu, and SHARE_INVITE
                // keeps onPurchaseEntries from popping the back stack.
                onPurchaseEntries(sweepstake.getSweepstakeId(),
                        settings.getTicketMenu().getInviteFromSweepstakes(),
                        PurchaseEntriesResp.PurchaseType.SHARE_INVITE);

            }
        }
    }

    /**
     * Reads endsOn as epoch milliseconds and compares it with NTP time. For example, endsOn "1000"
     * at now 900 leaves 100 and gives true, while now 1000 gives false. A non-numeric string
     * throws NumberFormatException from parseLong.
     */
    private boolean isSWStillRunning(String endsOn) {
        long now = MyApplication.getInstance().getNTPTime().currentTimeMillis();
        long sweepstakeTime = Long.parseLong(endsOn);

        return (sweepstakeTime - now > 0);
    }

    private void runFirstTimeProcess()
    {
        // A "first_time" boolean extra on the launching intent triggers the referred-reward claim,
        // whose response shows a toast and updates coins.
        if(getIntent().getBooleanExtra("first_time", false))
        {
            doRequest(BaseRequestCode.CLAIM_REFERRED_REWARD);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The three-popups count starts again each time the activity is hidden.
        mDialogCounter = 0;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer state after the layout and any restored state
        // are in place.
        mDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes a visible error message, then an open drawer, and only after that goes
        // to the default handling, which pops the back stack or leaves the activity.
        if (isErrorMessageVisible())
        {
            hideError();
        } else if (mDrawerLayout.isDrawerOpen(mNavigationDrawer))
        {
            mDrawerLayout.closeDrawers();
        } else
        {
            super.onBackPressed();
        }
    }

    private void directToAction()
    {
        try
        {
            // "snap" opens the purchase flow and "cash out" opens the coins popup; any other value
            // or no value does nothing.
            String action = getIntent().getStringExtra("action");
            // Taken once, so a later start does not run it again.
            getIntent().removeExtra("action");
            if (action != null && action.equals("snap"))
            {
                // The product_enabled flag picks the in-app purchase screen over the plain receipt
                // camera, the same way the snap button in onClick does.
                if (getResources().getBoolean(R.bool.product_enabled))
                {
                    replaceFragment(new BoughtSomethingFragment());
                    AnalyticsUtils.createEvent(R.string.category_misc, PAGE_NAME, "snap_a_purchase");
                }else {
                    CameraUtils.takeReceipt(MainActivity.this,PAGE_NAME,0 ,MyApplication.getInstance().getNTPTime().currentTimeMillis());
                }
            }else if (action != null && action.equals("cash out"))
            {
                showCoinsBalancePopup();
            }

        }catch (Exception e)
        {
            // Any failure in the action is only logged, so onStart goes on with its remaining
            // steps.
            Log.e(MainActivity.class.getSimpleName(), "Can't preform the action. Exception: "+e.getMessage());
        }
    }
    
    @Override
    public void onCoinsChange(int previousCoins, int currentCoins)
    {
    	// Called by the balance provider with the old and new coin totals.
    	updateCoinsActionBar(mCoins, previousCoins, currentCoins);
    }
    
    private void updateCoinsActionBar(View menuCoins, int previousCoins, int currentCoins)
    {
        ImageView imgCoin = (ImageView) menuCoins.findViewById(R.id.img_coins);
    	TextView txtCoins = (TextView) menuCoins.findViewById(R.id.txt_coins);
    	
    	// Only an increase plays the coin sound and both animations. For example, 10 to 15 counts
    	// the text up, while 15 to 10, or equal values, just set the new text.
    	if (previousCoins < currentCoins )
        {
    		mSounds.play(R.raw.coins);
    		startCoinAnimation(imgCoin);
    		startCoinsTextAnimation(txtCoins, previousCoins, currentCoins);
        } else
        {
        	txtCoins.setText(getString(R.string.num_of_coins, currentCoins));
        }
	}

    /**
     * Shows a flipping action on the coin image
	 */
    private void startCoinAnimation(ImageView view)
    {
    	// Spins the coin image once per 2000 ms cycle, and a repeat count of 2 makes three turns,
    	// about six seconds in total.
    	ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotationY", 0, 360F);
        animator.setDuration(2000);
        animator.setRepeatCount(2);
        animator.start();
	}
    
    /**
     * plays a counting animation
	 */
    private void startCoinsTextAnimation(TextView view, int start, int end)
    {
		// Animates between the counts as strings: each frame parses both ends and adds the
		// truncated share of the difference. For example, start 10, end 15 at fraction 0.5 gives
		// (int)2.5 = 2, so the text reads 12.
		TypeEvaluator<String> roundEvaluator = new TypeEvaluator<String>()
		{
			@Override
			public String evaluate(float fraction, String startValue, String endValue)
			{
		    	int start = Integer.parseInt(startValue);
		    	int end = Integer.parseInt(endValue);
		    	int step = (int)((end - start)*fraction);
		        return MainActivity.this.getString(R.string.num_of_coins, start + step);
			}
		};
		
		// The property name "Text" makes the animator call setText on the TextView with each
		// evaluated string, over 4000 ms.
		ObjectAnimator animator = ObjectAnimator.ofObject(view, "Text", roundEvaluator, Integer.toString(start), Integer.toString(end));
		animator.setDuration(4000);
		animator.addUpdateListener(new AnimatorUpdateListener()
		{	
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator)
			{	
				// Also writes the animated value to the target view on every update.
				TextView txtCoins = (TextView)((ObjectAnimator)valueAnimator).getTarget();
				txtCoins.setText(valueAnimator.getAnimatedValue().toString());	
			}
		});
		
		animator.start();
		
	}

	/**
     * Replaces between the fragments in this activity
     * 
     * @param fragment
     *            to replace
     */
    private void replaceFragment(Fragment fragment){

        // The simple class name serves as both the fragment tag and the back-stack entry name,
        // which onBackStackChanged and the tag lookups depend on.
        String tag = fragment.getClass().getSimpleName();
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.lyt_frame, fragment, tag);
        // Only the first fragment above the dashboard is put on the back stack. For example,
        // dashboard to PurchaseEntriesFragment adds one entry, and a further replace from there
        // adds none, so a single pop always goes back to the dashboard.
        if (!(fragment instanceof DashboardFragment) && mFragmentManager.getBackStackEntryCount() == 0) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    /**
     * Shows the coins balance popup
     */
	public void showCoinsBalancePopup()
	{
        // The coins popup is opened directly with its own TAG and is not part of the
        // pending-dialog queue.
        CoinsDialog dialog = new CoinsDialog();
        dialog.show(getSupportFragmentManager(), CoinsDialog.TAG);
	}

	/*-------------------Fragments Public Methods -------------------*/
    /**
     * Shows or hides the snap button from the action bar
     * 
     * @param visible
     */
    public void setSnapVisibility(boolean visible)
    {
        // The snap button may be absent from the current layout, in which case nothing happens;
        // hiding uses INVISIBLE so the space is kept.
        View btnSnap = findViewById(R.id.txt_snap);
        if (btnSnap != null)
        {
            btnSnap.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Caches the new balances, then claims the types that match the action: coins and XP for a
     * purchase, coins alone for cash-out, referral rewards and barcode scans, and nothing for the
     * other actions such as SPIN, STATE or DAILY. It returns whether the cache reported a change,
     * which handleBonuses uses to mark a new daily bonus.
     */
    private boolean updateBalance(Balance balances, BalanceProvider.Action action)
    {
        boolean isUpdated = this.mBalanceProvider.cache(balances, action);

        // update coins for any balance claim done
        switch (action)
        {
            case PURCHASE:
                this.mBalanceProvider.claim(BalanceProvider.Type.COINS);
                this.mBalanceProvider.claim(BalanceProvider.Type.XP);
                break;
            case CASH_OUT:
                this.mBalanceProvider.claim(BalanceProvider.Type.COINS);
                break;
            case REFERRED_REWARD:
                this.mBalanceProvider.claim(BalanceProvider.Type.COINS);
                break;
            case REFERRER_REWARD:
                this.mBalanceProvider.claim(BalanceProvider.Type.COINS);
                break;
            case SCAN_BARCODE:
                this.mBalanceProvider.claim(BalanceProvider.Type.COINS);
                break;
        }

        return isUpdated;
    }

    /**
     * Builds a full-screen, transparent, non-cancelable dialog whose update button opens the app's
     * store page, first through the store app and, when no activity handles that, through a web
     * page.
     */
    @Deprecated
    public static void showNewVersionDialog(final Context context)
    {
        Dialog dialog = new Dialog(context);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.setContentView(R.layout.dialog_new_version);

        Button updateBtn = (Button) dialog.findViewById(R.id.bdNewVersionUpdate);
        updateBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                try
                {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=com.daltara.app")));
                } catch (ActivityNotFoundException anfe)
                {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/details?id=com.daltara.app")));
                }
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * show=true still hides the badge when the stored unseen count is 0 or less; for example, a
     * count of 2 shows "2". The drawer adapter is refreshed in every case.
     */
    private void toggleFraudCounterBadge(boolean show)
    {
        int visibility = show ? View.VISIBLE : View.GONE;
        if (visibility == View.VISIBLE)
        {
            int fraudMessagesNum = mPreferences.get(R.string.pref_unseen_fraud_message_counter, 0);
            if (fraudMessagesNum > 0)
                mMessagesBadge.setText("" + fraudMessagesNum);
            else
                visibility = View.GONE;
        }

        mMessagesBadge.setVisibility(visibility);

        navigationDrawerAdapter.notifyDataSetChanged();
    }
	

    /*-----------------------------------------------------------------------------*/
    /*-------------------------- Custom Request & Response ------------------------*/
    /*-----------------------------------------------------------------------------*/
    @SuppressWarnings("unchecked")
    @Override
    public Request getRequest(int requestCode, String[] params, Object data)
    {
        // Codes that have no case below keep the request built by the superclass, such as
        // ACK_FRAUD_MESSAGES sent from handleFraudMessages.
        Request request = super.getRequest(requestCode, params, data);
        switch (requestCode)
        {
             /*---------------------------get-state-----------------------------*/
            case BaseRequestCode.ACCOUNT_STATE:
                // Sent from onStart while the dashboard is visible; the state is handed to
                // handleAccountStateResponse.
                request = DaltaraRequest.request(MainActivity.this, requestCode, new Listener<AccountState>()
                {
                    @Override
                    public void onResponse(AccountState accountState)
                    {
                        handleAccountStateResponse(accountState);
                    }
                });
                break;         
   
             /*-------------------Post purchase entries----------------------*/
            case BaseRequestCode.PURCHASE_ENTRIES:
                request = DaltaraRequest.request(MainActivity.this, requestCode, params, data, new Listener<PurchaseEntriesResp>()
                {

                    @Override
                    public void onResponse(PurchaseEntriesResp purchaseEntriesResp)
                    {
                        // Only sweepstakes already in the cache get their counts replaced, and
                        // unknown ids in the response are ignored.
                        for (SweepstakePOJO updated : purchaseEntriesResp.getSweepstakes())
                        {
                            if (mSweepstakes.containsKey(updated.getSweepstakeId()))
                            {
                                SweepstakePOJO sweepstake = mSweepstakes.get(updated.getSweepstakeId());
                                // A cached entry count of 0 before the update means this is the
                                // user's first entry into that sweepstakes, which is tagged on its
                                // own.
                                if (sweepstake.getCounts().getMyEntries() == 0)
                                {
                                    tagEvent("Entered sweepstakes");
                                }
                                tagEvent("Bought an entry");
                                sweepstake.setCounts(updated.getCounts());
                            }
                        }
                        onSweepstakesUpdated(mSweepstakes, false);
                        updateBalance(purchaseEntriesResp.getBalances(), BalanceProvider.Action.PURCHASE);

                        // Tweet and share-invite rewards get a sound and a toast with the received
                        // quantity; regular purchases only update counts and balance.
                        if (purchaseEntriesResp.getPurchaseType() == PurchaseEntriesResp.PurchaseType.TWEET  ||
                                purchaseEntriesResp.getPurchaseType() == PurchaseEntriesResp.PurchaseType.SHARE_INVITE)
                        {
                            String tagName,ticketsReceivedMsg;

                            if (purchaseEntriesResp.getPurchaseType() == PurchaseEntriesResp.PurchaseType.TWEET) {
                                tagName = "tweet tickets claimed";
                                ticketsReceivedMsg = getString(R.string.received_tweet_tickets_msg,
                                        purchaseEntriesResp.getQuantity());
                            }else {
                                // Share invites also copy the server's share flag into the account
                                // state, which onSweepstakeClick passes on to the next
                                // PurchaseEntriesFragment.
                                mAccountState.setShareFromSW(purchaseEntriesResp.isShareFromSW());
                                tagName = "sw share tickets claimed";
                                ticketsReceivedMsg = getString(R.string.received_sw_share_tickets_msg,
                                        purchaseEntriesResp.getQuantity());
                            }
                            AnalyticsUtils.createEvent(R.string.category_misc, "get_entries",getString(R.string.sw_share_tickets_claimed));
                            tagEvent(tagName);
                            mSounds.play(R.raw.experience_up);
                            Toast.makeText(MainActivity.this,ticketsReceivedMsg, Toast.LENGTH_LONG).show();
                            
                            PurchaseEntriesFragment purchaseEntriesFragment = (PurchaseEntriesFragment) getSupportFragmentManager()
                                    .findFragmentByTag(PurchaseEntriesFragment.class.getSimpleName());
        			
                            if (purchaseEntriesFragment != null)
                            {
        				    // Uses the first sweepstakes in the response, so this branch expects
        				    // at least one.
        				    purchaseEntriesFragment.getTweetTicketsResponse(purchaseEntriesResp.getSweepstakes().get(0).getCounts());
                            }
                        }
                    }
                });
                break;

             /*-----------------------------Get SWs--------------------------*/
            case BaseRequestCode.REFRESH_PARTICIPANTS:
                request = DaltaraRequest.request(MainActivity.this, requestCode, new Listener<DashboardPOJO>()
                {

                    @Override
                    public void onResponse(DashboardPOJO dashboard)
                    {
                        // Refreshes participant counts in place, with no scrolling.
                        for (SweepstakePOJO updated : dashboard.getSweepstakes())
                        {
                            if (mSweepstakes.containsKey(updated.getSweepstakeId()))
                            {
                                SweepstakePOJO sweepstake = mSweepstakes.get(updated.getSweepstakeId());
                                sweepstake.setCounts(updated.getCounts());
                            }
                        }
                        onSweepstakesUpdated(mSweepstakes, false);
                    }
                });
                break;

           /*-------------------------Claim Won Prize------------------------------*/
            case BaseRequestCode.CLAIM_PRIZE:
                request = DaltaraRequest.request(MainActivity.this, requestCode, params, data,
                        new Listener<ClaimPrizeResponsePOJO>()
                {
                    @Override
                    public void onResponse(ClaimPrizeResponsePOJO claim)
                    {
                        tagEvent("Won a prize");
                        tagEvent("Won a sweepstakes prize");
                        // An empty won list keeps checkPendingDialogs from queueing the prize
                        // popup again until a new state arrives.
                        mAccountState.getSweepstakes().setWonSweepstakes(Collections.<SweepstakePOJO>emptyList());
                        Toast.makeText(MainActivity.this, "Thank you! Your prize will be shipped shortly.",
                                Toast.LENGTH_LONG).show();
                    }
                });
                break;
               
               /*-------------------Post Spin Wheel------------------------------*/
            case BaseRequestCode.SPIN_WHEEL:
                request = DaltaraRequest.request(MainActivity.this, requestCode, params, data,
                        new Listener<SpinWheelPOJO>()
                {
                    @Override
                    public void onResponse(SpinWheelPOJO spin)
                    {
                        // "losing" is the pending-dialog key that openPendingDialog also uses as
                        // the fragment tag, so this finds the spin dialog opened from the queue.
                        LosingSweepstakeDialog losing = (LosingSweepstakeDialog) mFragmentManager.findFragmentByTag("losing");
                        if (losing != null && losing.isVisible())
                        {
                            losing.setSpinResult(spin.getWin());
                        }
                        updateBalance(spin.getBalances(), BalanceProvider.Action.SPIN);
                    }
                });
                break;

            /*-------------------Reload SWs and account state------------------------------*/
            case BaseRequestCode.DASHBOARD_NEW:
                request = DaltaraRequest.request(MainActivity.this, requestCode, new Listener<DashboardPOJO>()
                {
                    @Override
                    public void onResponse(DashboardPOJO dashboard)
                    {
                        // Rebuilds the whole cache from the dashboard, tells the listener to
                        // scroll, then handles the account state that came with it.
                        mSweepstakes.clear();
                        for (SweepstakePOJO sweepstake : dashboard.getSweepstakes())
                        {
                            mSweepstakes.put(sweepstake.getSweepstakeId(), sweepstake);
                        }
                        onSweepstakesUpdated(mSweepstakes, true);
                        handleAccountStateResponse(dashboard.getAccountState());
                    }
                });
                break;    

                /*-------------------Exchange Coins-------------------------------*/
            case BaseRequestCode.CLAIM_CASH_OUT_PRIZE:
                request = DaltaraRequest.request(MainActivity.this, requestCode, data,
                        new Listener<BalanceItemPOJO>()
                {
                    @Override
                    public void onResponse(BalanceItemPOJO balances)
                    {
                        tagEvent("Cash out claim");
                        // The confirmation dialog cannot be cancelled, so it closes only through
                        // its button.
                        final Dialog dialog = new Dialog(MainActivity.this);
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.box_gotit);
                        TextView gotItText = (TextView) dialog.findViewById(R.id.tv_gotit_text);
                        gotItText.setText(R.string.finish_convert_coins_msg);
                        View gotItBtn = dialog.findViewById(R.id.b_gotit);
                        gotItBtn.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.show();

                         // update coins for any balance claim done
                        updateBalance(balances.getBalances(), BalanceProvider.Action.CASH_OUT);
                    }
                });
                break;

                /*---------------------Cash Out Prize -----------------------------*/
            case BaseRequestCode.CASH_OUT_PRIZE:
                request = DaltaraRequest.request(MainActivity.this, requestCode, new Listener<CashOutPrizePOJO>()
                {
                    @Override
                    public void onResponse(CashOutPrizePOJO prize)
                    {
                        // The prize details are passed as arguments to a WonPrizeDialogFragment
                        // tagged as the cash-out prize screen.
                        Bundle arguments = new Bundle();
                        arguments.putString("IMAGE", prize.getImage());
                        arguments.putString("TITLE", prize.getTitle());
                        arguments.putString("DESCRIPTION", prize.getDesc());
                        arguments.putString("tag", CashOutPrizeFragment.TAG);
                        WonPrizeDialogFragment fragment = new WonPrizeDialogFragment();
                        fragment.setArguments(arguments);
                        fragment.show(getSupportFragmentManager(), CashOutPrizeFragment.TAG);
                    }
                });
                break;

                /*---------------------Claim Compensation Prize -----------------------------*/
            case BaseRequestCode.CLAIM_COMPENSATION_PRIZE:
                request = DaltaraRequest.request(MainActivity.this, requestCode, params, data,
                        new Listener<CompensationPrize>()
                {
                    @Override
                    public void onResponse(CompensationPrize prize)
                    {
                        tagEvent("Won a prize");
                        tagEvent("Won a compensation prize");
                        Toast.makeText(MainActivity.this, R.string.thank_you_your_prize_will_be_shipped_shortly,
                                Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            
                /*---------------------Referrer rewards---------------------------*/
            case BaseRequestCode.CLAIM_REFERRER_REWARD:
                request = DaltaraRequest.request(MainActivity.this, requestCode, params, data,
                        new Listener<ClaimReferrerReward>()
                {
                    @Override
                    public void onResponse(ClaimReferrerReward claimReferrerReward)
                    {
                        tagEvent("signup success from invite");
                        updateBalance(claimReferrerReward.getBalances(), BalanceProvider.Action.REFERRER_REWARD);
                    }
                });
                break;
            
                 /*---------------------Referred Rewards-----------------------------*/
            case BaseRequestCode.CLAIM_REFERRED_REWARD:
                request = DaltaraRequest.request(MainActivity.this, requestCode, new Listener<ReferredReward>()
                {

                    @Override
                    public void onResponse(ReferredReward referredReward)
                    {
                        String message = referredReward.getMessage();
                        // The toast and the coin update happen only when the response has a
                        // message.
                        if (message != null)
                        {
                            Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                            updateBalance(referredReward.getBalances(), BalanceProvider.Action.REFERRED_REWARD);
                        }

                    }
                });
                break;

                /*---------------------------Bar code scanning -------------------*/
            case BaseRequestCode.BS_SCAN:
                request = DaltaraRequest.request(MainActivity.this,requestCode,params,data, new Listener<ScanBarcodeResp>()
                {
                    @Override
                    public void onResponse(ScanBarcodeResp scanBarcodeResp)
                    {
                        // A successful scan is reported to the scanner's listener first, then the
                        // coin balance is updated.
                        MainActivity.this.onScanBarcodeClick(scanBarcodeResp.getItemId(),scanBarcodeResp.getBarcode(),true);
                        updateBalance(scanBarcodeResp.getBalances(), BalanceProvider.Action.SCAN_BARCODE);
                    }
                });
                break;

            case BaseRequestCode.BS_EDIT_SCAN:
                request = DaltaraRequest.request(MainActivity.this,requestCode,params,data, new Listener<ScanBarcodeResp>()
                {
                    @Override
                    public void onResponse(ScanBarcodeResp scanBarcodeResp)
                    {
                        // An edited scan is reported the same way but gives no balance update.
                        MainActivity.this.onScanBarcodeClick(scanBarcodeResp.getItemId(),scanBarcodeResp.getBarcode(),true);
                    }
                });
                break;

             /*---------------------------Barcode Scanning Start Receipt Scanning-------------------*/
            case BaseRequestCode.GET_BS_RECEIPT:
                request = DaltaraRequest.request(MainActivity.this,requestCode,params,data, new Listener<BSReceipt>()
                {
                    @Override
                    public void onResponse(BSReceipt bsReceipt)
                    {
                        Logger.i(MainActivity.class.getSimpleName(), String.format("new bsReceiptJson received %s", bsReceipt));

                        // The receipt is saved to Realm before the scanner opens on its public id.
                        BSRealmController.insertBSReceipt(bsReceipt);

                        openScannerFragment(bsReceipt.getPublicId(), "start scan dialog");
                    }
                });
                break;
        }
        return request;
    }

    /**
     * Handles the errors that need special treatment for spin-wheel and barcode-scan requests; all
     * others go to the superclass handler.
     */
    @Override
    public <T> void onError(int code, VolleyError error, String[] params, T body)
    {
        switch (code)
        {
            case BaseRequestCode.SPIN_WHEEL:
                //Empty sweepstake - no spins available

                if (error instanceof ApiError && ((ApiError) error).getCode() == ErrorCodes.NO_SPINS_ERROR)
                {
                    LosingSweepstakeDialog losing = (LosingSweepstakeDialog) mFragmentManager.findFragmentByTag("losing");
                    if (losing != null && losing.isVisible())
                    {
                        losing.clearSpins();
                    }

                    hideLoading();
                }
                //no internet
                else if (error instanceof NoConnectionError||error instanceof TimeoutError || error instanceof NetworkError)
                {
                    // On a network failure the request is marked finished, the wheel animation is
                    // stopped and redrawn, and a try-later toast is shown.
                    finishRequest(BaseRequestCode.SPIN_WHEEL, NetworkActivity.Status.DONE);
                    LosingSweepstakeDialog losingSweepstakeDialog = (LosingSweepstakeDialog) mFragmentManager.findFragmentByTag("losing");
                    if (losingSweepstakeDialog != null && losingSweepstakeDialog.isVisible())
                    {
                        losingSweepstakeDialog.cancelAnimations();
                        losingSweepstakeDialog.updateView();
                    }
                    ToastManager.makeText(this, R.string.error_internet_try_later, Toast.LENGTH_LONG).show();
                    hideLoading();
                } else
                {
                    super.onError(code, error, params, body);
                }
                break;

            case BaseRequestCode.BS_SCAN:
                if (error instanceof ApiError)
                {
                    ApiError apiError = (ApiError) error;
                    if (apiError.getCode() == ErrorCodes.BARCODE_ALREADY_EXISTS)
                    {
                        // The body is the JSON string that was sent, parsed back to recover the
                        // item id and barcode, so this cast expects a String body.
                        ScanBarcodeReq scanBarcodeReq = new Gson().fromJson((String) body, ScanBarcodeReq.class);
                        ToastManager.makeText(this,error.getMessage(), Toast.LENGTH_LONG).show();
                        // The duplicate is reported to the scanner listener as a failure after the
                        // server's message is shown.
                        onScanBarcodeClick(scanBarcodeReq.getItemId(),scanBarcodeReq.getBarcode(),false);
                        hideLoading();
                    } else
                    {
                        super.onError(code, error, params, body);
                    }
                } else if (error instanceof NoConnectionError||error instanceof TimeoutError || error instanceof NetworkError)
                {
                    ToastManager.makeText(this, R.string.error_internet_try_later, Toast.LENGTH_LONG).show();
                    hideLoading();
                } else
                {
                    super.onError(code, error, params, body);
                }

                break;

            default:
                super.onError(code, error, params, body);
                break;
        }
    }

    @Override
    public void onComplete(int code, NetworkActivity.Status status)
    {
        super.onComplete(code, status);
        switch (code)
        {
            case BaseRequestCode.BS_SCAN:
                // Every scan request, whether it succeeded or failed, is also marked DONE.
                finishRequest(code, NetworkActivity.Status.DONE);
                break;
        }

    }

      /*------------------------------------------------------------------------*/
    /*-------------------------- End Request&Response methods ------------------*/
    /*------------------------------------------------------------------------*/

    private void handleAccountStateResponse(AccountState accountState)
    {
        // The new state is stored before the handlers run because they and checkPendingDialogs
        // read mAccountState. Bonuses come before checkPendingDialogs so the daily-bonus flag they
        // may set is already there when the queue is built.
        mAccountState = accountState;
        handleBonuses(accountState);
        handleFraudMessages(accountState);
        updateBalance(accountState.getBalances(), BalanceProvider.Action.STATE);
        checkPendingDialogs();
    }

    private void handleBonuses(AccountState accountState)
    {
        Bonuses bonuses = accountState.getBonuses();
        if (bonuses != null)
        {
            // The compensation value is saved here and read, then set back to 0, by
            // checkPendingDialogs.
            mPreferences.set(R.string.pref_compensation_prize_value, bonuses.getCompensationValue());
            boolean isDailyBonusChanged = mPreferences.get(R.string.pref_daily_bonus_changed, false);
            if (!isDailyBonusChanged)
            {
                // With nothing stored, the "{}" default gives a DailyBonus with default fields,
                // which differs from any real time or streak and counts as changed.
                DailyBonus dailyBonus = new Gson()
                        .fromJson(mPreferences.get(R.string.pref_daily_bonus, "{}"), DailyBonus.class);
                if (dailyBonus.getTime() != bonuses.getDailyBonus().getTime()
                        || dailyBonus.getStreak() != bonuses.getDailyBonus().getStreak())
                {
                    mPreferences.set(R.string.pref_daily_bonus, new Gson().toJson(bonuses.getDailyBonus()));
                    // The changed flag is set only when the balance cache reports an update, and
                    // it makes checkPendingDialogs queue the daily-bonus dialog.
                    boolean isUpdated = updateBalance(accountState.getBalances(), BalanceProvider.Action.DAILY);
                    if (isUpdated)
                    {
                        mPreferences.set(R.string.pref_daily_bonus_changed, true);
                    }
                }
            }
        }
    }

    private void handleFraudMessages(AccountState accountState)
    {
        List<FraudMessagePOJO> fraudMessages = accountState.getFraudMessages();
        if(fraudMessages != null)
        {
            // A non-null id means messages were added to the inbox, and the server is then told
            // how many and up to which id.
            String lastId = FraudMessage.insertFraudMessagesToInbox(fraudMessages, mPreferences);
            if(lastId != null)
            {
                AckFraudMessagesReq request = new AckFraudMessagesReq(fraudMessages.size(), lastId);
                String requestStr = new Gson().toJson(request);
                doRequest(BaseRequestCode.ACK_FRAUD_MESSAGES,null,requestStr);
                // Refreshes the badge so it shows the new unseen count.
                toggleFraudCounterBadge(true);
            }
        }
    }

    @Override
    public String getPageName()
    {
        // This activity reports no page name of its own.
        return null;
    }

    @Override
    public void onPurchaseEntries(String sweepstakeId, int quantity, PurchaseEntriesResp.PurchaseType purchaseType)
    {

        // A regular purchase first pops the back stack, leaving the purchase screen; tweet and
        // share-invite rewards keep the current screen.
        if(purchaseType == PurchaseEntriesResp.PurchaseType.REGULAR){
            mFragmentManager.popBackStack();
        }

        JSONObject data = new JSONObject();
        try
        {
            // If building the JSON fails, the trace is printed and the request is still sent with
            // whatever fields were added.
            data.put("quantity", quantity);
            data.put("purchaseType",purchaseType);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        doRequest(BaseRequestCode.PURCHASE_ENTRIES, new String[] { sweepstakeId }, data);
    }

    @Override
    public void onSweepstakeClick(SweepstakePOJO sweepstake)
    {
        Bundle arguments = new Bundle();
        // The sweepstakes travels as Gson JSON along with the current share flag, and the new
        // fragment goes through replaceFragment.
        arguments.putString("sweepstake", new Gson().toJson(sweepstake, SweepstakePOJO.class));
        arguments.putBoolean(SHARE_FROM_SW_ALLOWED,mAccountState.isShareFromSW());
        PurchaseEntriesFragment fragment = new PurchaseEntriesFragment();
        fragment.setArguments(arguments);
        replaceFragment(fragment);
        tagEvent("Sweepstakes screen");
    }

    @Override
    public void onSweepstakesUpdated(HashMap<String, SweepstakePOJO> sweepstakes, boolean shouldScroll)
    {
        // Passes the map on to the registered listener, and does nothing when none is set.
        if(mOnSweepstakesUpdatedListener != null)
        {
            mOnSweepstakesUpdatedListener.onSweepstakesUpdated(sweepstakes, shouldScroll);
        }
    }

    @Override
    public void onResumeScanningClick(String receiptId)
    {
        // Opens the scanner on the receipt chosen in the resume-scanning dialog.
        openScannerFragment(receiptId, "resume scanning dialog");
    }

    public void onScanBarcodeClick(String itemId, String barcode,boolean isSuccess)
    {
        // Passes the scan result on to the registered scanner listener, and does nothing when none
        // is set.
        if(mOnScanBarcodeListener != null)
        {
            mOnScanBarcodeListener.onScanBarcode(itemId,barcode,isSuccess);
        }
    }

    private void handlePendingSnapshots(){

        // Deletion runs first, so the groups it removes are not sent.
        deleteUncompletedPendingSnapshot();
        // send all completed pending snapshots
        handleCompletedPendingSnapshots();
    }

    private void handleCompletedPendingSnapshots(){
        List<PhotoGroup> groups = PhotoGroup.listAll(PhotoGroup.class);
        // Nothing is started while an upload is already running; otherwise a send is started for
        // each remaining group.
        if(groups != null && !SendingImageService.isUploadingInProgress(this)){
            for(PhotoGroup group : groups){
                SendingImageService.startSending(this, group.getId(),true);
            }
        }
    }

    private void deleteUncompletedPendingSnapshot()
    {
        // Matches groups whose status is IN_PROGRESS or DONE, or whose fraud flag is "1"; the
        // photos of each group are deleted before the group itself.
        List<PhotoGroup> unCompletedGroups = PhotoGroup.find(PhotoGroup.class,
                "STATUS=? OR STATUS=? OR IS_FRAUD=?",
                String.valueOf(PhotoGroup.IN_PROGRESS),String.valueOf(PhotoGroup.DONE), "1");
        for(PhotoGroup group : unCompletedGroups)
        {
            group.deleteAllPhotos();
            group.delete();
        }
    }

    public void dialogOpened()
    {
        mDialogCounter++;
        // For example, the third dialog opened in a row logs the event and the count starts again
        // at 0.
        if(mDialogCounter == 3)
        {
            AnalyticsUtils.createEvent(R.string.category_misc, "main","3_popups_in_a_row");
            mDialogCounter = 0;
        }
    }

    @Override
    public void onDismiss()
    {
        // The queue continues from the name of the dialog just closed, so the next one in
        // getNextDialog order is shown.
        mIsDialogOpen = false;
        openPendingDialog(mOpenDialogName);
    }

    /**
     * Rebuilds the dialog queue from the current account state and preferences, then tries to open
     * the first dialog.
     */
    public void checkPendingDialogs()
    {
        // Passing false clears the queue and the seen list only when no dialog is open, so a state
        // update during an open dialog adds to the existing round instead of restarting it.
        clearPendingDialogs(false);

        if(!mIsFraudLevelDialogOpen)
        {
            boolean wasFrauder = mPreferences.get(R.string.pref_is_frauder,false);
            boolean isFrauder = mAccountState.isFrauder();

            // The fraud dialog appears only when the flag turns from false to true; the new value
            // is stored each time, so it does not show again on later states.
            mPreferences.set(R.string.pref_is_frauder,isFrauder);
            if(isFrauder && !wasFrauder)
            {
                showFraudDialog();
            }
        }

        if (!mIsFraudLevelDialogOpen)
        {
            MySweepstakesResult mySweepstakesResult = mAccountState.getSweepstakes();
            // Only the first won sweepstakes is queued as the prize dialog.
            if (mySweepstakesResult != null && mySweepstakesResult.getWonSweepstakes() != null
                        && mySweepstakesResult.getWonSweepstakes().size() !=0 )
            {
                Bundle arguments = new Bundle();
                arguments.putString("tag", YouWonFragment.TAG);
                arguments.putSerializable("mSweepstake", mySweepstakesResult.getWonSweepstakes().get(0));
                BaseDialogFragment fragment = new WonPrizeDialogFragment();
                fragment.setOnDismissListener(this);
                fragment.setArguments(arguments);
                mPendingDialogs.put("prize", fragment);
            }

            int compensationPrizeValue = mPreferences.get(R.string.pref_compensation_prize_value, 0);
            // Setting the stored value back to 0 queues the compensation dialog once per value the
            // server sends.
            if (compensationPrizeValue != 0)
            {
                mPreferences.set(R.string.pref_compensation_prize_value, 0);
                Bundle arguments = new Bundle();
                arguments.putInt("value", compensationPrizeValue);
                arguments.putString("tag", CompensationPrizeFragment.TAG);
                BaseDialogFragment fragment = new WonPrizeDialogFragment();
                fragment.setOnDismissListener(this);
                fragment.setArguments(arguments);
                mPendingDialogs.put("compensation", fragment);
            }

            boolean isDailyBonusChanged = mPreferences.get(R.string.pref_daily_bonus_changed, false);
            if (isDailyBonusChanged)
            {
                BaseDialogFragment fragment = new DailyBonusDialog();
                fragment.setOnDismissListener(this);
                mPendingDialogs.put("daily", fragment);
            }

            if (getResources().getBoolean(R.bool.b_scan_enabled))
            {
                boolean isNotInterested = getPreferences().get(R.string.key_bs_selected_not_interested, false);
                if (!isNotInterested)
                {
                    BSState bsState = mAccountState.getBarcodeScanning();
                    if (bsState != null)
                    {
                       // A selected user gets the selected-scanning dialog; otherwise, while the
                       // scanner is not on screen, the server's receipt summary is stored in Realm
                       // when it is not there yet, for handleBSReceipt below.
                       if (bsState.isSelected())
                       {
                           SelectedBSDialog selectedBSDialog = SelectedBSDialog.getInstance();
                           selectedBSDialog.setOnDismissListener(this);
			               mPendingDialogs.put(TAG_SELECTED_DIALOG,selectedBSDialog);
                       } else if( !isScannerFragmentIsDisplayed() && bsState.getReceipt() != null )
                       {
                           BSReceiptSummaryPOJO bsReceiptSummaryPOJO = bsState.getReceipt();
                           String receiptId = bsReceiptSummaryPOJO.getPublicId();
                           BSReceiptSummary bsReceiptSummary = BSRealmController.findBSReceiptSummaryByPublicId(receiptId);
                           if(bsReceiptSummary == null)
                           {
                              BSRealmController.insertBSReceiptSummary(bsReceiptSummaryPOJO);
                           }
                       }
                    }

                    if (!isScannerFragmentIsDisplayed())
                    {
                        handleBSReceipt();
                    }
                }
            }

            List<InviteReward> inviteRewards = mAccountState.getInvites();
            // Invite dialogs are added only while the queue holds fewer than two entries. For
            // example, with "prize" already queued and three invites, only "inviteReward0" is
            // added; with an empty queue, "inviteReward0" and "inviteReward1" are added. So the
            // index never goes past the two names in the getNextDialog chain.
            if (inviteRewards != null && inviteRewards.size() > 0 && mPendingDialogs.size() < 2)
            {
                int i = 0;
                Settings settings = mPreferences.get(R.string.pref_settings, Settings.class);
                do
                {
                    InviteReward inviteReward = inviteRewards.get(i);
                    FriendJoinedDialog friendJoinedDialog = FriendJoinedDialog.getInstance(inviteReward.getInviteId(),
                            inviteReward.getReferredName(), settings.getCoinMenu().getInviteFriend());
                    friendJoinedDialog.setOnDismissListener(this);
                    mPendingDialogs.put("inviteReward" + i, friendJoinedDialog);
                    i++;
                } while (i < inviteRewards.size() && mPendingDialogs.size() < 2);
            }

            // Any spin count other than zero queues the spin-wheel dialog under "losing".
            if (mAccountState.getSweepstakes() != null && mAccountState.getSweepstakes().getSpins() != 0)
            {
                BaseDialogFragment fragment = new LosingSweepstakeDialog();
                fragment.setOnDismissListener(this);
                mPendingDialogs.put("losing", fragment);
            }

            if (!mIsFraudLevelDialogOpen)
            {
                // After a clear, mOpenDialogName is empty, so the search starts at "prize".
                openPendingDialog(mOpenDialogName);
            }
        }
    }

    /**
     * Handle the last added BSReceiptSummary and show Start or Resume Scanning dialog or remove the BSReceiptSummary
     * if it's not valid any more
     */
    private void handleBSReceipt()
    {
        // Only the most recently inserted summary is checked. For example, 3 of 4 items scanned
        // logs 75 percent, and integer division turns 2 of 3 into 66. The totalItems > 0 check
        // keeps the division from running with a zero divisor.
        BSReceiptSummary bsReceiptSummary = BSRealmController.findLastInsertedBSReceiptSummary();
        if (bsReceiptSummary != null)
        {
            String receiptId = bsReceiptSummary.getPublicId();
            long now = MyApplication.getInstance().getNTPTime().currentTimeMillis();
            // A finished or expired receipt (expiration at or before NTP now) is logged and
            // removed from every Realm table; an unstarted one queues the start dialog, and a
            // started one queues the resume dialog.
            if (bsReceiptSummary.isDone() || bsReceiptSummary.getExpiration() <= now)
            {
                //get statistics for tracking event
                long scannedItems = BSRealmController.countScannedItemsByReceiptId(receiptId);
                long totalItems = BSRealmController.countItemsByReceiptId(receiptId);
                if (totalItems > 0)
                {
                    long percentage = (scannedItems * 100) / totalItems;

                    LocalyticsUtils.tagEvent("barcode scan - receipt scan done successfully",
                            "store name", bsReceiptSummary.getStoreName(),
                            "total items", Long.toString(totalItems),
                            "scanned items", Long.toString(scannedItems),
                            "percentage of scanned items", Long.toString(percentage));
                }
                BSRealmController.deleteFromAllTablesByReceiptId(receiptId);
            } else if (!bsReceiptSummary.isStarted())
            {
                StartScanningDialog startScanningDialog = StartScanningDialog.getInstance(bsReceiptSummary.getPublicId());
                // Unlike the other queued dialogs, these two get no dismiss listener from this
                // activity.
                startScanningDialog.setOnDismissListener(null);
                mPendingDialogs.put("StartScanningDialog", startScanningDialog);

            } else
            {
                ResumeScanningDialog resumeScanningDialog = ResumeScanningDialog.getInstance(bsReceiptSummary.getPublicId());
                resumeScanningDialog.setOnDismissListener(null);
                mPendingDialogs.put("ResumeScanningDialog", resumeScanningDialog);
            }
        }
    }

    /**
     * Displays the fraud level dialog, at most once while it is open.
     */
    private void showFraudDialog()
    {
        // The dialog cannot be cancelled, and its only button opens the fraud-warning screen and
        // finishes this activity.
        if(!mIsFraudLevelDialogOpen)
        {
            mIsFraudLevelDialogOpen = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.fraud_level_dialog_title_3);
            builder.setCancelable(false);
            builder.setMessage(R.string.fraud_level_dialog_msg_3);
            builder.setNeutralButton(R.string.see_why, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    AnalyticsUtils.createEvent(R.string.category_misc, "fraud_level_dialog", "ok");
                    GeneralFragmentContainerActivity.startActivity(MainActivity.this, GeneralFragmentContainerActivity.WarningType.FRAUD_LEVEL_WARNING);
                    MainActivity.this.finish();

                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Defines the fixed show order: prize, compensation, daily, selected scanning, start scanning,
     * resume scanning, two invite rewards, losing. For example, "daily" gives the
     * selected-scanning key, and "losing" or any unknown name gives null, which ends the search.
     */
    private String getNextDialog(String dialog)
    {
    	switch (dialog)
    	{
            case "":
            {
                return "prize";
            }
    		case "prize": 
    		{
    			return "compensation";
    		}
    		case "compensation":
    		{
    			return "daily";
    		}
            case "daily":
            {
                return TAG_SELECTED_DIALOG;
            }
            case TAG_SELECTED_DIALOG:
            {
                return "StartScanningDialog";
            }
            case "StartScanningDialog":
            {
                return "ResumeScanningDialog";
            }
    		case "ResumeScanningDialog":
    		{
    			return "inviteReward0";
    		}
    		case "inviteReward0":
    		{
    			return "inviteReward1";
    		}
    		case "inviteReward1":
    		{
    			return "losing";
    		}
    	}
    	
    	return null;
    }

    private void clearPendingDialogs(boolean forceClean) {
        // A forced clean empties the queue even while a dialog is open; either way, the next round
        // starts again at the beginning of the chain.
        if (forceClean || !mIsDialogOpen) {
            mPendingDialogs.clear();
            mSeenDialogs.clear();
            mIsDialogOpen = false;
            mOpenDialogName = "";
        }
    }

    private boolean isDashboardFragmentIsDisplayed()
    {
        FragmentManager manager = getSupportFragmentManager();
        // Looks up the dashboard by DashboardFragment.TAG and counts it as displayed only when it
        // is found and visible.
        DashboardFragment dashboardFragment = (DashboardFragment) manager.findFragmentByTag(DashboardFragment.TAG);
        return dashboardFragment != null && dashboardFragment.isVisible();
    }

    private boolean isScannerFragmentIsDisplayed()
    {
        // Found by the simple-name tag that replaceFragment gives, and counted only when it is
        // visible.
        ScannerFragment scannerFragment = (ScannerFragment) getSupportFragmentManager().findFragmentByTag("ScannerFragment");
        return scannerFragment != null && scannerFragment.isVisible();
    }

    /**
     * Open the pending dialog
     * @param dialog
     */
    private void openPendingDialog(String dialog)
    {
		// Opens nothing while a dialog is open, when the queue is empty, after two dialogs this
		// round, or when the dashboard is not visible.
		if (!mIsDialogOpen && mPendingDialogs.size() > 0 && mSeenDialogs.size() < 2 && isDashboardFragmentIsDisplayed()) {
            // scanning dialogs are not shown again within five minutes
            boolean shouldNotDisplayScanningDialogs = MyApplication.getInstance().getNTPTime().currentTimeMillis() - mLastScanningDialogTime < 300000L;
            // Walks the chain from the given name, skipping names with no queued dialog, names
            // already seen and scanning dialogs inside the five-minute window. For example, with
            // only "daily" and "losing" queued, starting from "" skips prize and compensation and
            // lands on "daily"; after it is dismissed, the walk from "daily" reaches "losing".
            while (mPendingDialogs.get(dialog) == null || mSeenDialogs.contains(dialog)
                    || ((dialog.equals("StartScanningDialog") || dialog.equals("ResumeScanningDialog")) && shouldNotDisplayScanningDialogs)) {
                dialog = getNextDialog(dialog);
                if (dialog == null) {
                    break;
                }
            }

            if (dialog != null) {
                if (dialog.equals("StartScanningDialog") || dialog.equals("ResumeScanningDialog")) {
                    // Starts the five-minute throttle for the two scanning dialogs.
                    mLastScanningDialogTime = MyApplication.getInstance().getNTPTime().currentTimeMillis();
                }
                DialogFragment fragment = mPendingDialogs.get(dialog);
                // The key is also the fragment tag, which lets the spin-wheel handlers find the
                // "losing" dialog.
                fragment.show(getSupportFragmentManager(), dialog);

                dialogOpened();

                mOpenDialogName = dialog;
                mIsDialogOpen = true;
                // Marking the dialog seen and removing it from the queue keeps it from being shown
                // twice in one round.
                mSeenDialogs.add(dialog);
                mPendingDialogs.remove(dialog);
            }
        }
    }

	/**
	 * Globals Click listener
	 */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            //snap button
            case R.id.txt_snap:
                // Runs the same purchase or camera choice as the "snap" intent action.
                if (getResources().getBoolean(R.bool.product_enabled))
                {
                    replaceFragment(new BoughtSomethingFragment());
                    AnalyticsUtils.createEvent(R.string.category_misc, PAGE_NAME, "snap_a_purchase");
                } else
                {
                    CameraUtils.takeReceipt(this, PAGE_NAME, 0, MyApplication.getInstance().getNTPTime().currentTimeMillis());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Set sweepstake update notifier
     */
    public void setOnSweepstakesUpdatedListener(OnSweepstakesUpdatedListener listener)
    {
        mOnSweepstakesUpdatedListener = listener;
    }

    public void setOnScanBarcodeListener(OnScanBarcodeListener listener)
    {
        mOnScanBarcodeListener = listener;
    }

    public SweepstakePOJO getSweepstake(String id)
    {
        // Returns null for an id that is not in the cache.
        return mSweepstakes.get(id);
    }

    public AccountState getSweepstakesState()
    {
        // Returns the current account-state object itself, which each new state response replaces.
        return mAccountState;
    }

    public DrawerLayout getDrawerLayout()
    {
        return mDrawerLayout;
    }

    private Drawable getNavigationIcon()
    {
        // Reads the theme's up indicator and tints it white with MULTIPLY; the result is null when
        // the theme has none, and the typed array is recycled before returning.
        int [] attrs = new int[] {R.attr.homeAsUpIndicator};
        TypedArray ta = obtainStyledAttributes(attrs);
        Drawable drawableFromTheme = ta.getDrawable(0);
        if (drawableFromTheme != null)
        {
            drawableFromTheme.setColorFilter(android.graphics.Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        ta.recycle();
        return drawableFromTheme;
    }

    private void openScannerFragment(String receiptId, String source) {
        // The source text goes to the scanner with the receipt id, and replaceFragment tags it
        // "ScannerFragment" so the toolbar shows the close icon.
        ScannerFragment scannerFragment = ScannerFragment.getInstance(receiptId, source);
        replaceFragment(scannerFragment);

    }

}
