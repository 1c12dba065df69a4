/*
 * Assigns integer request codes to server endpoints. Each annotated constant carries a RequestMap
 * naming the JSON model class for the response, the Volley HTTP method, a URL path that may hold a
 * {0} placeholder, and whether the call runs in the background; where method is left out, the
 * annotation's default applies. Codes are grouped by hundreds per feature area. The 9xxx constants
 * carry no annotation and so no endpoint. All values shown are distinct.
 */
package com.daltara.app.utils.network;

import com.android.volley.Request;
import com.daltara.app.model.json.BalanceItemPOJO;
import com.daltara.app.model.json.CashOutPrizePOJO;
import com.daltara.app.model.json.ClaimPrizeResponsePOJO;
import com.daltara.app.model.json.CompensationPrize;
import com.daltara.app.model.json.DashboardPOJO;
import com.daltara.app.model.json.FraudMessages;
import com.daltara.app.model.json.Message;
import com.daltara.app.model.json.PurchaseEntriesResp;
import com.daltara.app.model.json.PushToken;
import com.daltara.app.model.json.Settings;
import com.daltara.app.model.json.SweepstakeHistoryPOJO;
import com.daltara.app.model.json.UserDevice;
import com.daltara.app.model.json.account.AccountState;
import com.daltara.app.model.json.barcode.ScanBarcodeResp;
import com.daltara.app.model.json.invite.ClaimReferrerReward;
import com.daltara.app.model.json.invite.InviteRewards;
import com.daltara.app.model.json.invite.MyInviteCode;
import com.daltara.app.model.json.invite.ReferredReward;
import com.daltara.app.model.json.photo.Survey;
import com.daltara.app.model.json.registration.User;
import com.daltara.app.model.json.sweepstake.SpinWheelPOJO;
import com.daltara.app.model.realm.BSReceipt;

import il.co.taldatro.infrastructure.network.RequestMap;
import il.co.taldatro.infrastructure.network.Requests;

public class BaseRequestCode extends Requests {

//    ACCOUNT

    @RequestMap(clazz = User.class, method = Request.Method.POST, url = "/accounts")
    public static final int SIGN_UP = 100;

    /**
     * Signing in posts to /sessions and returns the same User model as sign-up.
     */
    @RequestMap(clazz = User.class, method = Request.Method.POST, url = "/sessions")
    public static final int SIGN_IN = 101;

    /**
     * Returns only a Message, not account data.
     */
    @RequestMap(clazz = Message.class, method = Request.Method.POST, url = "/accounts/mine/passwordRetrievals")
    public static final int FORGOT_PASSWORD = 103;

    //    APP EVENTS: RUNS WITHOUT WAITING FOR RESULTS
    @RequestMap(clazz = PushToken.class, url = "/accounts/mine/pushToken", method = Request.Method.PUT, inBackground = true)
    public static final int ENABLE_PUSH_NOTIFICATIONS = 105;

    //   GENERAL
    @RequestMap(clazz = Settings.class, url = "/settings?survey_enabled={0}", inBackground = true)
    public static final int SETTINGS = 104;

    /**
     * Uses the same Settings model as SETTINGS but a fixed path, with no query placeholder and no
     * background flag.
     */
    @RequestMap(clazz = Settings.class, url = "/settings/eula")
    public static final int LICENSE_SETTINGS = 107;

    /**
     * Fetched in the background, like SETTINGS.
     */
    @RequestMap(clazz = AccountState.class, url = "/accounts/state", inBackground = true)
    public static final int ACCOUNT_STATE = 110;

    //    APP EVENTS: POST RUNS WITHOUT WAITING FOR RESULTS
    @RequestMap(clazz = UserDevice.class, url = "/accounts/mine/upgrade", method = Request.Method.POST, inBackground = true)
    public static final int UPGRADE = 109;

    //    SURVEY
    @RequestMap(clazz = Survey.class, url = "/surveys/current?type={0}", inBackground = true)
    public static final int GET_SURVEY = 201;

    //    PRIZES
    @RequestMap(clazz = PurchaseEntriesResp.class, url = "/sweepstakes/{0}/entries", inBackground = false, method = Request.Method.POST)
    public static final int PURCHASE_ENTRIES = 301;

    /**
     * Shares DashboardPOJO with DASHBOARD_NEW but reads a separate counts path in the background.
     */
    @RequestMap(clazz = DashboardPOJO.class, url = "/sweepstakes/active/counts", inBackground = true)
    public static final int REFRESH_PARTICIPANTS = 302;

    /**
     * The {0} placeholder is the page query value, so history is fetched one page at a time.
     */
    @RequestMap(clazz = SweepstakeHistoryPOJO.class, url = "/sweepstakes/ended/mine?page={0}")
    public static final int SWEEPSTAKES_HISTORY = 303;

    /**
     * {0} fills the path segment under /sweepstakes that names which sweepstake is claimed.
     */
    @RequestMap(clazz = ClaimPrizeResponsePOJO.class, url = "/sweepstakes/{0}/claim", method = Request.Method.POST)
    public static final int CLAIM_PRIZE = 305;

    /**
     * A POST that runs in the background and returns a SpinWheelPOJO.
     */
    @RequestMap(clazz = SpinWheelPOJO.class, url = "/sweepstakes/spin", method = Request.Method.POST, inBackground = true)
    public static final int SPIN_WHEEL = 306;

    /**
     * Not marked for background, unlike REFRESH_PARTICIPANTS, which shares the same response
     * model.
     */
    @RequestMap(clazz = DashboardPOJO.class, url = "/sweepstakes/dashboard")
    public static final int DASHBOARD_NEW = 308;

    //    CASH OUT
    @RequestMap(clazz = CashOutPrizePOJO.class, url = "/cashout/prize")
    public static final int CASH_OUT_PRIZE = 401;

    /**
     * Numbered 400, below CASH_OUT_PRIZE's 401, although it is declared after it.
     */
    @RequestMap(clazz = BalanceItemPOJO.class, url = "/cashout", method = Request.Method.POST)
    public static final int CLAIM_CASH_OUT_PRIZE = 400;

    //    COMPENSATIONS
    @RequestMap(clazz = CompensationPrize.class, url = "/compensation/check", inBackground = true)
    public static final int CHECK_COMPENSATION = 500;

    /**
     * Checking and claiming both deserialize into CompensationPrize; only the check runs in the
     * background.
     */
    @RequestMap(clazz = CompensationPrize.class, url = "/compensation", method = Request.Method.POST)
    public static final int CLAIM_COMPENSATION_PRIZE = 501;

    //    FRAUD MESSAGES
    @RequestMap(clazz = FraudMessages.class, url = "/fraud/check", method = Request.Method.GET)
    public static final int CHECK_FRAUD_MESSAGES = 600;

    /**
     * Acknowledging fraud messages posts to /fraud and returns a Message.
     */
    @RequestMap(clazz = Message.class, url = "/fraud", method = Request.Method.POST)
    public static final int ACK_FRAUD_MESSAGES = 601;


    //    INVITE-FRIEND
    @RequestMap(clazz = InviteRewards.class, url = "/inviteFriend/check")
    public static final int CHECK_INVITE_REWARDS = 700;

    /**
     * The referrer and referred claims are separate POST paths, each with its own response model.
     */
    @RequestMap(clazz = ClaimReferrerReward.class, url = "/inviteFriend", method = Request.Method.POST)
    public static final int CLAIM_REFERRER_REWARD = 701;

    /**
     * Posts to the referred subpath of /inviteFriend.
     */
    @RequestMap(clazz = ReferredReward.class, url = "/inviteFriend/referred", method = Request.Method.POST)
    public static final int CLAIM_REFERRED_REWARD = 702;

    /**
     * A GET-style lookup with no placeholder, returning MyInviteCode.
     */
    @RequestMap(clazz = MyInviteCode.class, url = "/inviteFriend/mine")
    public static final int GET_MY_INVITE_CODE = 703;


    //    BARCODE SCANNER
    @RequestMap(clazz = Object.class, url = "/barcode/register", method = Request.Method.POST)
    public static final int BS_REGISTER = 800;

    /**
     * Scan and edit share ScanBarcodeResp; editing differs by using PUT with a {0} path segment.
     */
    @RequestMap(clazz = ScanBarcodeResp.class, url = "/barcode/scan", method = Request.Method.POST)
    public static final int BS_SCAN = 801;

    /**
     * {0} identifies the existing scan to update.
     */
    @RequestMap(clazz = ScanBarcodeResp.class, url = "/barcode/scan/{0}", method = Request.Method.PUT)
    public static final int BS_EDIT_SCAN = 802;

    /**
     * Its response model comes from the model.realm package rather than model.json.
     */
    @RequestMap(clazz = BSReceipt.class, url = "/barcode/receipt/{0}", method = Request.Method.GET)
    public static final int GET_BS_RECEIPT = 803;

    //   REQUEST CODES WITHOUT A SERVER MAPPING
    public static final int LICENSE_FILE = 9100;
    /**
     * Like LICENSE_FILE, it has no RequestMap and so no URL.
     */
    public static final int ABOUT_FILE = 9101;
    /**
     * A separate 92xx code with no server mapping.
     */
    public static final int SSI_CAMPAIGN = 9200;

}
