/*
 * Tests barcode scanning of receipt items, starting from the dashboard's dialogs, for one seeded
 * account. Each test reseeds the server, signs in, and reaches ScannerFragment through the select,
 * start or resume dialog. scan() then hands the fragment's camera source drawn EAN-13 frames, one
 * per code, and idles the main looper after each one. Results are read from the local Realm store,
 * the server's account state, toasts and the screen. Native graphics mode is used because the
 * frames are real bitmaps that the detector decodes.
 */
package com.daltara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltara.app.activities.MainActivity;
import com.daltara.app.contoller.realm.BSRealmController;
import com.daltara.app.fragments.ScannerFragment;
import com.google.android.gms.vision.CameraSource;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

/** Jobs 22 and 23: barcode scanning of receipt items, from the dashboard's pending dialogs. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeJobsTest extends AppTest {
    /**
     * Three valid EAN-13 codes that the seeded receipt accepts for its items.
     */
    static final String MILK = "4006381333931", BREAD = "5901234123457", JUICE = "9780201379624";
    /**
     * The seeded account's API key and the public ID of its receipt, used both for direct server
     * calls and for local lookups.
     */
    static final String SAM_KEY = "key-sam-0003", RECEIPT = "bs-2001-acc-3";
    /**
     * One hour in milliseconds, used to place expiry times relative to now.
     */
    static final long HOUR = 3600000L;

    @Test
    public void optInStartAndScanEveryItem() throws Exception {
        seed("acc-3", "bsSelected", true);
        MainActivity main = signIn("sam@daltara.test", "sam12345");
        press(shown(main.getSupportFragmentManager(), "selectedBSDialog"), R.id.btn_selected_bs_count_me_in);
        // The opt-in takes effect on the server, so the test polls the account state until it
        // holds a receipt.
        waitUntil("800", () -> call("GET", "/accounts/state", SAM_KEY, null).getAsJsonObject("barcodeScanning").has("receipt"));
        assertFalse(main.getPreferences().get(R.string.key_bs_selected_not_interested, true));

        // Relaunching fetches the new account state, which brings up the start dialog.
        main = relaunch();
        DialogFragment start = shown(main.getSupportFragmentManager(), "StartScanningDialog");
        String text = screenText(start.getDialog().getWindow().getDecorView());
        // The dialog text gives the item count and store from the receipt and the hours left
        // before expiry.
        assertTrue(text, text.contains("3 items from Green Grocer") && text.contains("47 hours left"));
        press(start, R.id.btn_start_scanning_start_scanning);
        ScannerFragment scanner = scanner(main);
        // Coins are read before scanning so that the reward can be checked as a difference.
        int coins = serverCoins(SAM_KEY);

        // Only a code read twice in a row is sent: MILK once, then BREAD twice.
        scan(scanner, 0, MILK, BREAD, BREAD);
        waitForBarcode("it-1", BREAD);
        // Row 1 is shown the code that row 0 already took, which is refused locally with a toast
        // and no wait.
        scan(scanner, 1, BREAD, BREAD);
        assertEquals("This barcode is already been scanned", ShadowToast.getTextOfLatestToast());
        scan(scanner, 1, MILK, MILK);
        waitForBarcode("it-2", MILK);
        scan(scanner, 2, JUICE, JUICE);
        waitForBarcode("it-3", JUICE);

        // Scanning the third item finishes the receipt, which shows the congratulations message
        // and marks the local summary done.
        assertEquals(main.getString(R.string.congrats_you_finished_scanning),
                ((TextView) main.findViewById(R.id.txt_scanner_message)).getText().toString());
        assertTrue(BSRealmController.findBSReceiptSummaryByPublicId(RECEIPT).isDone());
        // The 3 seconds let the coin animation on the last row run to its end.
        advance(3000);
        assertEquals(View.VISIBLE, ((RecyclerView) main.findViewById(R.id.recycler_scanner_items)).getChildAt(2).findViewById(R.id.img_item_scanner_coin).getVisibility());
        // The shown balance rises by 30 over the balance read before scanning.
        assertEquals(String.valueOf(coins + 30), ((TextView) main.findViewById(R.id.txt_coins)).getText().toString());
    }

    @Test
    public void resumedScannerReplacesAScanAndToastsARejectedCode() throws Exception {
        // The seed already holds a scan for it-1 and a receipt that expires in 48 hours.
        seed("acc-3", "scans", Collections.singletonMap("it-1", MILK), "bsExpiration", System.currentTimeMillis() + 48 * HOUR);
        MainActivity main = signIn("sam@daltara.test", "sam12345");
        press(shown(main.getSupportFragmentManager(), "StartScanningDialog"), R.id.btn_start_scanning_start_scanning);
        scanner(main);
        // The local store takes the server's existing scan for it-1 when the scanner opens.
        assertEquals(MILK, BSRealmController.findBarcodeByItemId("it-1"));
        main.onBackPressed();

        // Leaving and relaunching with a scan already made offers resume instead of start.
        main = relaunch();
        press(shown(main.getSupportFragmentManager(), "ResumeScanningDialog"), R.id.btn_resume_scanning);
        ScannerFragment scanner = scanner(main);
        scan(scanner, 0, JUICE, JUICE);
        waitForBarcode("it-1", JUICE);
        // Scanning a new code on a scanned row replaces it, both locally and on the server.
        assertTrue(call("GET", "/barcode/receipt/" + RECEIPT, SAM_KEY, null).getAsJsonArray("items").get(0).toString().contains(JUICE));

        scan(scanner, 1, "5012345678900", "5012345678900");
        // This code is a valid EAN-13 but is not on the receipt, so the server rejects it and a
        // toast shows.
        waitUntil("40913", () -> "This barcode doesn't belong to this receipt".equals(ShadowToast.getTextOfLatestToast()));
        // The item's right code after the rejected one is taken, and pays its coins.
        int coins = serverCoins(SAM_KEY);
        scan(scanner, 1, BREAD, BREAD);
        // Row 1's correct code is accepted after the rejection and pays 10 coins on the server.
        waitUntil("it-2 paid", () -> serverCoins(SAM_KEY) == coins + 10);

        // The server's receipt has expired, though the app's clock says otherwise: its error shows.
        seed("acc-3", "scans", Collections.singletonMap("it-1", JUICE), "bsExpiration", System.currentTimeMillis() - HOUR);
        scan(scanner, 2, MILK, MILK);
        MainActivity shown = main;
        // The error comes from the server's answer to the scan, not from the app's own expiry
        // check.
        waitUntil("the server's error", () -> screenText(shown.getWindow().getDecorView()).contains("This receipt has expired"));
    }

    @Test
    public void receiptExpiredBeforeStartShowsItsDialog() throws Exception {
        seed("acc-3", "scans", new JsonObject(), "bsExpiration", System.currentTimeMillis() + 48 * HOUR);
        MainActivity main = signIn("sam@daltara.test", "sam12345");
        DialogFragment start = shown(main.getSupportFragmentManager(), "StartScanningDialog");
        // The user leaves the dialog open past the receipt's expiration.
        trustedClockOffset(49 * HOUR);
        press(start, R.id.btn_start_scanning_start_scanning);
        waitUntil("expired dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog expired = ShadowDialog.getLatestDialog();
        assertTrue(screenText(expired.getWindow().getDecorView()).contains(main.getString(R.string.bs_receipt_expired_msg)));
        ((AlertDialog) expired).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's dismissal run before the check that no scanner was added.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ScannerFragment"));

        // The next account state drops the expired receipt.
        relaunch();
        // The refreshed account state no longer lists the receipt, so its local summary is
        // removed.
        waitUntil("expired receipt deleted", () -> BSRealmController.findBSReceiptSummaryByPublicId(RECEIPT) == null);
    }

    /** The user comes back to the app: the launcher routes a signed-in user to MainActivity. */
    MainActivity relaunch() throws Exception {
        launch(new Intent());
        // Two seconds of app time cover the splash's delay before it routes.
        advance(2000);
        return next(MainActivity.class);
    }

    static ScannerFragment scanner(final MainActivity main) throws Exception {
        waitUntil("scanner", () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("ScannerFragment");
            // The fragment must be resumed, not just added, before frames are fed to its camera
            // source.
            return f != null && f.isResumed();
        });
        // The 100 ms lets the item list lay out so that its rows can be clicked.
        advance(100);
        return (ScannerFragment) main.getSupportFragmentManager().findFragmentByTag("ScannerFragment");
    }

    /** Picks the item's row, then shows the camera one frame of each EAN-13 code. */
    static void scan(ScannerFragment scanner, int row, String... codes) throws Exception {
        advance(100);
        ((RecyclerView) scanner.getView().findViewById(R.id.recycler_scanner_items)).getChildAt(row).performClick();
        Field camera = ScannerFragment.class.getDeclaredField("cameraSource");
        camera.setAccessible(true);
        for (String code : codes) {
            // Each code becomes a 300×120 bit matrix, drawn as black bars on white.
            BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 300, 120);
            Bitmap frame = Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888);
            for (int x = 0; x < bars.getWidth(); x++)
                for (int y = 0; y < bars.getHeight(); y++)
                    frame.setPixel(x, y, bars.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            ((CameraSource) camera.get(scanner)).feedFrame(frame);
            // Idling after each frame runs what detection posted before the next frame, so the
            // read-twice-in-a-row rule sees the frames in order.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void waitForBarcode(final String itemId, final String barcode) throws Exception {
        // Polls the local store, which changes only after the server accepts the scan.
        waitUntil(itemId + " scanned", () -> barcode.equals(BSRealmController.findBarcodeByItemId(itemId)));
    }
}
