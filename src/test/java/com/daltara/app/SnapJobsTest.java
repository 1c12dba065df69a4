/*
 * Robolectric tests of snapping receipts and products: from MainActivity's snap screen through
 * tutorials, cameras, the verify screen and its survey, to SendingImageService's upload and the
 * loading and result screens. The fake camera gives no image, so snap writes a generated JPEG to
 * the file the camera names before the verify screen opens. Each helper drains Robolectric's
 * queues of started activities and services, so the order of calls matters: an intent taken by
 * openSnap, started or runServices is gone for any later call. The upload service is never run by
 * Robolectric on its own; runServices builds and starts each queued one by hand.
 */
package com.daltara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.daltara.app.activities.LoadingActivity;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.activities.ProductCameraActivity;
import com.daltara.app.activities.ReceiptCameraActivity;
import com.daltara.app.activities.UploadFinishActivity;
import com.daltara.app.activities.VerifyActivity;
import com.daltara.app.entities.Photo;
import com.daltara.app.entities.PhotoGroup;
import com.daltara.app.ui.photo.upload.SendingImageService;
import com.daltara.app.ui.tutorial.SinglePageTutorialActivity;
import com.daltara.app.ui.tutorial.TutorialActivity;
import com.daltara.app.utils.Prefs;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Jobs 17 to 21: snapping a receipt or a product from MainActivity's snap, through the upload. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapJobsTest extends AppTest {
    private static final String SAM = "sam@daltara.test";

    @Test
    public void twoPartReceiptIsStitchedUploadedAndPaysCoins() throws Exception {
        MainActivity main = signIn(SAM, "sam12345");
        // Sam's coins before the snapshot, compared with the server's count at the end.
        int before = serverCoins("key-sam-0003");
        // The snap button starts the tutorial and the camera together; both intents come back in
        // this list.
        List<Intent> opened = openSnap(main, R.id.rlfBoughtReceiptBtn);
        // The tutorial stacks on the camera: three pages, the last with Got it.
        TutorialActivity tutorial = (TutorialActivity) start(find(opened, TutorialActivity.class));
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewpager);
        // The tutorial has three pages, and the page indicator is shown with them.
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(tutorial.findViewById(R.id.indicator));
        // Item 2 is the third and last page.
        pager.setCurrentItem(2);
        advance(500);
        // The pager keeps its neighbouring pages laid out as well; each holds a b_gotit view, and
        // only the one on the page in front is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View gotIt = pager.getChildAt(i).findViewById(R.id.b_gotit);
            if (gotIt.isShown()) {
                gotIt.performClick();
            }
        }
        assertTrue(tutorial.isFinishing());

        // The camera is opened only after the receipt survey has reached the prefs.
        waitUntil("the receipt survey", surveyStored(R.string.key_receipt_survey));
        VerifyActivity verify = snap(start(find(opened, ReceiptCameraActivity.class)), Color.RED);
        // The hint stands beside HELP, not under it.
        assertTrue(verify.findViewById(R.id.tvaVerifyHint).getRight() <= verify.findViewById(R.id.baVerifyHelp).getLeft());
        verify.findViewById(R.id.btn_next).performClick();
        // The second part is retaken on the camera below the verify screen.
        ActivityController<ReceiptCameraActivity> camera =
                Robolectric.buildActivity(ReceiptCameraActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The green shot is retaken, so only the red and blue parts are stitched.
        snap(camera.get(), Color.GREEN).findViewById(R.id.btn_retake).performClick();
        verify = snap(camera.pause().resume().get(), Color.BLUE);
        verify.findViewById(R.id.btn_done).performClick();
        PhotoGroup group = upload();
        // The server's answer for this file name carries the analytics the app sent with the
        // upload.
        assertTrue(call("POST", "/snapshots?type=receipt", "key-sam-0003", "{\"filename\":\"" + group.getSnapshotName() + "\"}")
                .getAsJsonObject("analytics").get("retake_pressed").getAsBoolean());

        // The survey: nothing chosen, then single and multiple choice.
        verify.findViewById(R.id.tvfSurveyNext).performClick();
        // Next with no answer picked only shows this toast and stays on the question.
        assertEquals("Please select answer", ShadowToast.getTextOfLatestToast());
        // Two questions: the first takes a single choice, the second multiple choices.
        answerSurvey(verify);
        answerSurvey(verify);
        finishUpload(group.getId(), "Congratulations! You earned 50 coins");

        // The server holds the one stitched image of both parts, and the snapshot paid the coins.
        byte[] stitched = get(server.getUrl() + "/static/receipts/" + group.getSnapshotName());
        // Each snapped JPEG is 300 wide and 400 high, and the two parts are stacked one above the
        // other: 2 × 400 = 800.
        assertEquals(2 * 400, ImageIO.read(new ByteArrayInputStream(stitched)).getHeight());
        assertTrue(serverCoins("key-sam-0003") > before);
    }

    @Test
    public void sidewaysReceiptIsTurnedUpright() throws Exception {
        MainActivity main = signIn(SAM, "sam12345");
        List<Intent> opened = openSnap(main, R.id.rlfBoughtReceiptBtn);
        waitUntil("the receipt survey", surveyStored(R.string.key_receipt_survey));
        VerifyActivity verify = snap(start(find(opened, ReceiptCameraActivity.class)), Color.RED);
        // Taken with the phone's top to the right (EXIF 8): the photo's left half is the receipt's bottom.
        String path = verify.getIntent().getStringExtra("file");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // setPixels with stride 200 paints the left 200 columns, all 300 rows, red.
        int[] left = new int[200 * 300];
        Arrays.fill(left, Color.RED);
        photo.setPixels(left, 0, 200, 0, 0, 200, 300);
        try (FileOutputStream out = new FileOutputStream(path)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "8");
        // Rewrites the file with the orientation tag in its EXIF block.
        exif.saveAttributes();
        verify.findViewById(R.id.btn_done).performClick();
        BufferedImage stitched = ImageIO.read(new ByteArrayInputStream(get(server.getUrl() + "/static/receipts/" + upload().getSnapshotName())));
        // After the turn the photo is 300 wide and 400 high, with the blue half on top and the red
        // half below. & 0xff reads the blue channel at the top middle.
        assertTrue((stitched.getRGB(stitched.getWidth() / 2, 10) & 0xff) > 200);
        // >> 16 & 0xff reads the red channel near the bottom middle.
        assertTrue((stitched.getRGB(stitched.getWidth() / 2, stitched.getHeight() - 10) >> 16 & 0xff) > 200);
    }

    @Test
    public void productIsUploadedAfterItsTutorial() throws Exception {
        MainActivity main = signIn(SAM, "sam12345");
        List<Intent> opened = openSnap(main, R.id.rlfBoughtProductBtn);
        // A product gets the one-page tutorial, not the three-page one.
        assertNotNull(find(opened, SinglePageTutorialActivity.class));
        waitUntil("the product survey", surveyStored(R.string.key_product_survey));
        VerifyActivity verify = snap(start(find(opened, ProductCameraActivity.class)), Color.GREEN);
        // One question is answered before the upload runs and one after it.
        answerSurvey(verify);
        PhotoGroup group = upload();
        answerSurvey(verify);
        finishUpload(group.getId(), "Congratulations! You earned 20 coins");
        // get throws if the server has no such file, so reaching the assert means it was stored.
        assertNotNull(get(server.getUrl() + "/static/products/" + group.getSnapshotName()));
    }

    @Test
    public void receiptCameraRemindsOnTheThreeSnapsAfterTheTutorial() throws Exception {
        MainActivity main = signIn(SAM, "sam12345");
        List<Intent> opened = null;
        // Five snaps in a row; the reminder screen must appear only on snaps 2 to 4.
        for (int snap = 1; snap <= 5; snap++) {
            // The coin count on the button takes the tap as the button does.
            opened = openSnap(main, snap == 3 ? R.id.tvfBoughtRctCoin : R.id.rlfBoughtReceiptBtn);
            Intent warning = find(opened, GeneralFragmentContainerActivity.class);
            // For example, snap 1 and snap 5 open no reminder, and snap 3 opens one.
            assertEquals("snap " + snap, snap >= 2 && snap <= 4, warning != null);
            if (warning != null) {
                Activity remember = start(warning);
                assertShows(remember, "Remember");
                ok(remember);
                assertTrue(remember.isFinishing());
            }
        }
        // Started by a resource id, the warning screen gets no warning type, and opens all the same.
        GeneralFragmentContainerActivity.startActivity(main, R.drawable.default_image);
        assertTrue(start(shadowOf(app).getNextStartedActivity()) instanceof GeneralFragmentContainerActivity);
        // The camera's help shows the first part's tutorial page; close goes back to the main screen.
        Activity camera = start(find(opened, ReceiptCameraActivity.class));
        camera.findViewById(R.id.btn_help).performClick();
        SinglePageTutorialActivity help = next(SinglePageTutorialActivity.class);
        assertShows(help, "Place the receipt on a flat, dark surface");
        help.findViewById(R.id.b_gotit).performClick();
        assertTrue(help.isFinishing());
        camera.findViewById(R.id.btn_close).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags must be CLEAR_TOP and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }

    @Test
    public void sameReceiptAgainIsAFraudAfterRetakeAndTheReadCheck() throws Exception {
        MainActivity main = signIn(SAM, "sam12345");
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.75);
        fix.setLongitude(-73.99);
        // The time is set to now so the fix is recent when the app reads it.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // The first receipt goes up with the device's last fix.
        List<Intent> opened = openSnap(main, R.id.rlfBoughtReceiptBtn);
        waitUntil("the receipt survey", surveyStored(R.string.key_receipt_survey));
        snap(start(find(opened, ReceiptCameraActivity.class)), Color.RED).findViewById(R.id.btn_done).performClick();
        // Posting the file name again returns the snapshot as the server stored it, location
        // included.
        JsonObject sent = call("POST", "/snapshots?type=receipt", "key-sam-0003", "{\"filename\":\"" + upload().getSnapshotName() + "\"}");
        assertEquals(40.75, sent.getAsJsonObject("location").get("latitude").getAsDouble(), 1e-9);
        assertEquals(-73.99, sent.getAsJsonObject("location").get("longitude").getAsDouble(), 1e-9);

        // The same receipt again: a retake, then "can you read"; No blinks the retake button.
        opened = openSnap(main, R.id.rlfBoughtReceiptBtn);
        ActivityController<ReceiptCameraActivity> camera =
                Robolectric.buildActivity(ReceiptCameraActivity.class, find(opened, ReceiptCameraActivity.class)).setup();
        VerifyActivity verify = snap(camera.get(), Color.RED);
        verify.findViewById(R.id.btn_retake).performClick();
        assertTrue(verify.isFinishing());
        // The retake leaves no photo stored for the verify screen's group.
        assertEquals(0, Photo.count(Photo.class, "PHOTO_GROUP = ?", new String[]{"" + verify.getIntent().getLongExtra("group", 0)}));
        // Pausing and resuming the camera brings it back for the second red shot: the same receipt
        // as before.
        verify = snap(camera.pause().resume().get(), Color.RED);
        verify.findViewById(R.id.btn_done).performClick();
        Dialog read = ShadowDialog.getLatestDialog();
        assertTrue(screenText(read.getWindow().getDecorView()).contains("Can you read the receipt clearly?"));
        read.findViewById(R.id.bAlertDialogNo).performClick();
        // The blinking shows as an animation set on the retake button.
        assertNotNull(verify.findViewById(R.id.btn_retake).getAnimation());
        // Asked within the hour, Done goes straight on to the survey and the upload.
        verify.findViewById(R.id.btn_done).performClick();
        // Done shows no new dialog: the latest dialog is still the first one.
        assertTrue(read == ShadowDialog.getLatestDialog());
        answerSurvey(verify);
        answerSurvey(verify);
        next(LoadingActivity.class);
        // The upload runs only now, after the survey.
        runServices();
        Activity warning = next(GeneralFragmentContainerActivity.class);
        assertShows(warning, "This snap did not follow our rules and earned no coins.");
        ok(warning);
        // OK on the warning goes back to MainActivity and closes the warning.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(warning.isFinishing());
    }

    @Test
    public void pendingGroupsAreResentOnMainStart() throws Exception {
        // Two receipts snapped while the server was down.
        final PhotoGroup[] pending = new PhotoGroup[2];
        for (int i = 0; i < pending.length; i++) {
            // Each pending group is saved with status 1, the surveyId and a survey response, as if
            // its upload had not yet been made.
            pending[i] = new PhotoGroup(5000, true);
            pending[i].setStatus(1);
            // Different colours give the two files different bytes.
            pending[i].setImagePath(writeJpeg(new File(app.getFilesDir(), "pending" + i + ".jpg"), i == 0 ? Color.MAGENTA : Color.CYAN));
            pending[i].setSurveyId("sv-receipt-1");
            pending[i].setSurveyResponse("{\"completedOn\":1,\"elapsedTime\":5,\"responses\":[{\"answerId\":\"ra-1\"}]}");
            pending[i].save();
        }
        PhotoGroup lost = new PhotoGroup(5000, true);
        lost.setStatus(1);
        // gone.jpg is named but never written.
        lost.setImagePath(new File(app.getFilesDir(), "gone.jpg").getPath());
        lost.save();
        // A receipt with no parts to stitch has no image at all.
        PhotoGroup unstitched = new PhotoGroup(5000, true);
        unstitched.setStatus(1);
        unstitched.save();
        // Uploaded and answered by the server, but the app was closed during its survey.
        PhotoGroup unanswered = new PhotoGroup(5000, true);
        unanswered.setImagePath(writeJpeg(new File(app.getFilesDir(), "unanswered.jpg"), Color.YELLOW));
        unanswered.setUploadedToS3(true);
        unanswered.setSnapshotId("sn-unanswered");
        unanswered.save();
        PhotoGroup fraud = new PhotoGroup(5000, true);
        fraud.setStatus(2);
        fraud.save();

        signIn(SAM, "sam12345");
        // The group saved with status 2 is deleted by the time sign-in returns.
        assertEquals(null, PhotoGroup.findById(PhotoGroup.class, fraud.getId()));
        // The service's thread crashes out of the test's sight: each crash is kept here.
        List<Throwable> crashes = new ArrayList<>();
        // The handler collects crashes from the service's threads; it is reset below so later
        // tests do not keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // A verify screen whose group is gone closes.
        assertTrue(start(new Intent(app, VerifyActivity.class).putExtra("group", fraud.getId())
                .putExtra("file", pending[0].getImagePath())).isFinishing());
        // Runs the upload services that the sign-in started for the pending groups.
        runServices();
        waitUntil("the retry's toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Your pending uploads have been successfully submitted".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Both went up under names of their own, however close together.
        waitUntil("both uploads done", () -> PhotoGroup.findById(PhotoGroup.class, pending[0].getId()).getStatus() == 3
                && PhotoGroup.findById(PhotoGroup.class, pending[1].getId()).getStatus() == 3);
        // Both files are uploaded close together, yet each gets its own snapshot name.
        assertNotEquals(PhotoGroup.findById(PhotoGroup.class, pending[0].getId()).getSnapshotName(),
                PhotoGroup.findById(PhotoGroup.class, pending[1].getId()).getSnapshotName());
        // A group whose image is gone is marked done, so the next start drops it.
        assertEquals(3, PhotoGroup.findById(PhotoGroup.class, lost.getId()).getStatus());
        assertEquals(3, PhotoGroup.findById(PhotoGroup.class, unstitched.getId()).getStatus());
        Thread.setDefaultUncaughtExceptionHandler(null);
        // "[]" is the empty list: no thread crashed.
        assertEquals("[]", crashes.toString());

        // An upload that stalls: the loading screen, left and come back to, still times out to the failure screen.
        ActivityManager.RunningServiceInfo sending = new ActivityManager.RunningServiceInfo();
        sending.service = new ComponentName(app, SendingImageService.class);
        // Reports SendingImageService as running to the app.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(sending));
        Robolectric.buildActivity(LoadingActivity.class, new Intent(app, LoadingActivity.class)
                .putExtra("com.daltara.app.EXTRA_GROUP_ID", pending[0].getId())).setup().pause().stop().start().resume();
        // Sixty seconds pass on the looper clock with no answer from the service.
        advance(60000);
        assertEquals("UploadFailure", next(UploadFinishActivity.class).getIntent().getStringExtra("EXTRA_UPLOAD_TYPE"));
    }

    // ------------------------------------------------------------------ helpers

    /** Presses the shutter; the fake camera gives no bytes, so a real JPEG takes the file's place. */
    private VerifyActivity snap(Activity camera, int color) throws Exception {
        camera.findViewById(R.id.snap).performClick();
        // The shutter must open VerifyActivity next; its "file" extra names the photo's path.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), intent.getComponent().getClassName());
        // The JPEG is written before the verify screen starts, so the screen reads a real image.
        writeJpeg(new File(intent.getStringExtra("file")), color);
        return (VerifyActivity) start(intent);
    }

    /** Runs the upload service that the app started, and waits for the server's snapshot id. */
    private PhotoGroup upload() throws Exception {
        // The group id comes from the last queued upload service, the one this snap started.
        final long id = runServices();
        waitUntil("the snapshot id", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PhotoGroup.findById(PhotoGroup.class, id).getSnapshotId() != null;
            }
        });
        // Read again so the returned group holds the snapshot id and name.
        return PhotoGroup.findById(PhotoGroup.class, id);
    }

    private long runServices() {
        long id = 0;
        // Drains every queued service intent; each is built as SendingImageService, created and
        // given one start command. Returns the last group id, or 0 if none was queued.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            id = intent.getLongExtra("com.daltara.app.EXTRA_GROUP_ID", 0);
            Robolectric.buildService(SendingImageService.class, intent).create().startCommand(0, 1);
        }
        return id;
    }

    private void finishUpload(long groupId, String message) throws Exception {
        // The next started activity must be the loading screen, for this group.
        Intent loading = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals(groupId, loading.getLongExtra("com.daltara.app.EXTRA_GROUP_ID", 0));
        start(loading);
        // The loading screen goes on to the result screen, which must show the message.
        assertShows(next(UploadFinishActivity.class), message);
    }

    /** Picks the first answer of the survey's current question and goes on. */
    private void answerSurvey(VerifyActivity verify) {
        // Gives the question time to show before its answers are read.
        advance(100);
        ViewGroup answers = (ViewGroup) verify.findViewById(R.id.llfSurveyQAnswers);
        View first = answers.getChildAt(0);
        // An answer row can wrap its button in a layout; its first child is then the button.
        if (first instanceof ViewGroup) {
            first = ((ViewGroup) first).getChildAt(0);
        }
        ((CompoundButton) first).performClick();
        verify.findViewById(R.id.tvfSurveyNext).performClick();
        // Gives the next question, or the end of the survey, time to show.
        advance(100);
    }

    private Callable<Boolean> surveyStored(final int key) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once the pref under the key holds a non-empty string.
                return !Prefs.getStringProperty(app, key).isEmpty();
            }
        };
    }

    /** Opens the snap screen from the dashboard, presses one of its buttons and gives what that started. */
    private List<Intent> openSnap(MainActivity main, int button) {
        main.findViewById(R.id.txt_snap).performClick();
        // The second advance gives the button's screens time to be started before the queue is
        // drained.
        advance(1000);
        main.findViewById(button).performClick();
        advance(1000);
        return started();
    }

    /** The warning screen's OK button, which sits below its fragment container. */
    private List<Intent> started() {
        // Takes every activity intent queued so far, in order, so later calls see only what starts
        // after this one.
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            intents.add(intent);
        }
        return intents;
    }

    /**
     * The first intent started for the class, or null if none was; starting a null intent makes
     * the caller fail.
     */
    private static Intent find(List<Intent> intents, Class<?> type) {
        for (Intent intent : intents) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static byte[] jpeg(int color) {
        // 300 wide and 400 high, so a stitched two-part receipt is 800 high.
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static String writeJpeg(File file, int color) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(color));
        }
        return file.getPath();
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies 8192 bytes at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
