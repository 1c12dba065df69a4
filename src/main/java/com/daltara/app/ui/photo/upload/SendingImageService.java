/*
 * Uploads the image of one stored photo group to an S3 bucket and tells the server about it,
 * handling one intent at a time on the IntentService worker thread. The static starters put the
 * group id, an API call type and a retry flag in the intent. onHandleIntent loads the PhotoGroup,
 * copies its fields into members through initializeMembers, and then either uploads directly or,
 * for a retry, resumes with handlePendingSnapshot. Progress, errors and success reach the UI as
 * local broadcasts with action UPLOAD_LISTENER. The upload state and the S3 key are written back
 * to the PHOTO_GROUP table, so a later retry can resume where this run stopped.
 */
package com.daltara.app.ui.photo.upload;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.crashlytics.android.Crashlytics;
import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.activities.LoadingActivity;
import com.daltara.app.api.request.APIFacade;
import com.daltara.app.entities.Photo;
import com.daltara.app.entities.PhotoGroup;
import com.daltara.app.enums.Country;
import com.daltara.app.utils.LocalyticsUtils;
import com.daltara.app.utils.LogHelper;
import com.daltara.app.utils.Prefs;
import com.daltara.app.utils.UrlUtils;

import il.co.taldatro.infrastructure.utils.Image;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendingImageService extends IntentService {

    public static final String EXTRA_MESSAGE = "com.daltara.app.MESAGE";
    public static final String EXTRA_UPLOAD_STATE = "com.daltara.app.EXTRA_TYPE";
    public static final String EXTRA_PROGRESS = "com.daltara.app.PROGRESS";
    private static final String TAG = SendingImageService.class.getSimpleName();
    /**
     * Per-intent state. onHandleIntent and initializeMembers overwrite these fields for each group
     * before any upload method reads them.
     */
    protected APIFacade.ApiCallType mApiCallType;
    protected String mImagePath;
    protected Location mLocation;
    protected long mCapturedOn;
    protected URL mImageS3Url;
    protected boolean mHelpPressed;
    protected boolean mRetakePressed;
    protected boolean mIsReceipt;
    protected boolean mIsRetry;
    protected String mBucket;
    protected PhotoGroup mGroup;
    /**
     * Byte count treated as 100 percent by the progress listener. It is the file size plus five
     * percent, so a finished upload reports about 95.
     */
    protected long mTotalImageSize;

    public SendingImageService() {
        super(TAG);
    }

    /**
     * Always sends the Retry call type. With retry false, onHandleIntent uploads as a fresh send,
     * but the server call still carries Retry.
     */
    public static void startSending(Context context, long id, boolean retry) {
        Intent serviceIntent = new Intent(context, SendingImageService.class);
        serviceIntent.putExtra("com.daltara.app.EXTRA_GROUP_ID", id);
        serviceIntent.putExtra("com.daltara.app.EXTRA_API_CALL_TYPE", APIFacade.ApiCallType.Retry.name());
        serviceIntent.putExtra("com.daltara.app.EXTRA_IS_RETRY", retry);
        context.startService(serviceIntent);
    }

    /**
     * Fresh send with the Regular call type and no retry, so onHandleIntent goes straight to the
     * upload when the image file exists.
     */
    public static void startSending(Context context, long id) {
        final Intent serviceIntent = new Intent(context, SendingImageService.class);
        serviceIntent.putExtra("com.daltara.app.EXTRA_GROUP_ID", id);
        serviceIntent.putExtra("com.daltara.app.EXTRA_API_CALL_TYPE", APIFacade.ApiCallType.Regular.name());
        serviceIntent.putExtra("com.daltara.app.EXTRA_IS_RETRY", false);
        context.startService(serviceIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String apiCallTypeName = intent.getStringExtra("com.daltara.app.EXTRA_API_CALL_TYPE");
        // valueOf throws for a missing or unknown name. Both starters always set this extra.
        mApiCallType = APIFacade.ApiCallType.valueOf(apiCallTypeName);
        mGroup = PhotoGroup.findById(PhotoGroup.class, intent.getExtras().getLong("com.daltara.app.EXTRA_GROUP_ID"));
        mIsRetry = intent.getBooleanExtra("com.daltara.app.EXTRA_IS_RETRY", false);
        initializeMembers();
        if (!mIsRetry) {
            final File file = mImagePath == null ? null : new File(mImagePath);
            if (file != null && file.exists()) {
                final int ADDITIONAL_PROGRESS_PERCENT = 5;
                // For a 1,000,000 byte file: 1,000,000 * 5 / 100 = 50,000, giving a total of
                // 1,050,000. The cast applies to the length before the multiplication.
                mTotalImageSize = (int) file.length() * ADDITIONAL_PROGRESS_PERCENT / 100;
                mTotalImageSize += file.length();
                sendImageToAmazon();
            } else {
                // No image file on a fresh send: the group is only marked in progress, and nothing
                // is uploaded or broadcast.
                mGroup.setStatus(PhotoGroup.IN_PROGRESS);
                mGroup.save();
            }
        } else {
            handlePendingSnapshot();
        }
    }

    private void initializeMembers() {
        // A receipt without a stored path gets one now by stitching its photos; stitch reads
        // mGroup, so the group must already be loaded. Other groups without a path keep null and
        // are not uploaded.
        mImagePath = mGroup.getImagePath() == null ? (mGroup.isReceipt() ? stitch() : null) : mGroup.getImagePath();
        // Coordinates come from the values stored with the group, not from a current fix; the
        // provider name is left empty.
        mLocation = new Location("");
        mLocation.setLatitude(mGroup.getLat());
        mLocation.setLongitude(mGroup.getLon());
        mHelpPressed = mGroup.isHelpPressed();
        mRetakePressed = mGroup.isRetakePressed();
        mCapturedOn = mGroup.getSnapshotCaptureTs();
        mIsReceipt = mGroup.isReceipt();
        if (mIsReceipt) {
            mBucket = UrlUtils.getReceiptBucketUrl();
        } else {
            mBucket = UrlUtils.getProductBucketUrl();
        }
    }

    /**
     * Resumes at the first unfinished stage: S3 upload, then server notification under the stored
     * snapshot name, then survey completion once a snapshot id and a survey response exist.
     */
    private void handlePendingSnapshot() {
        final File file = mImagePath == null ? null : new File(mImagePath);
        if (file != null && file.exists()) {
            final int ADDITIONAL_PROGRESS_PERCENT = 5;
            mTotalImageSize = (int) file.length() * ADDITIONAL_PROGRESS_PERCENT / 100;
            mTotalImageSize += file.length();
            if (!mGroup.isUploadedToS3()) {
                sendImageToAmazon();
            } else if (mGroup.getSnapshotId() == null) {
                // Counts the Photo rows linked to this group; the count is sent as the parts
                // number.
                final long partsNumber = Photo.count(Photo.class, "PHOTO_GROUP = ?", new String[]{String.valueOf(mGroup.getId())});
                // Uses the stored snapshot name, because a newly generated key carries a new
                // timestamp and would not match the object already in S3.
                APIFacade.getInstance().notifyZServer(getApplicationContext(), mGroup.getSnapshotName(),
                        mLocation, mIsReceipt, mHelpPressed, mRetakePressed, partsNumber, mCapturedOn, mApiCallType);
            } else if (mGroup.getSurveyResponse() != null) {
                JSONObject jsonResponse = null;
                try {
                    // If parsing fails, the stack trace is printed and jsonResponse stays null,
                    // which is what completeSurvey then receives.
                    jsonResponse = new JSONObject(mGroup.getSurveyResponse());
                    jsonResponse.put("snapshotId", mGroup.getSnapshotId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The survey_enabled resource gates this call. A group that is uploaded and has a
                // snapshot id but no survey response gets no call at all.
                boolean surveyEnabled = getResources().getBoolean(R.bool.survey_enabled);
                if (surveyEnabled) {
                    APIFacade.getInstance().completeSurvey(this, jsonResponse, mGroup.getSurveyId(), mApiCallType);
                }
            }
        } else {
            // No image file on retry: the group is closed as done instead of being retried.
            mGroup.setStatus(PhotoGroup.DONE);
            mGroup.save();
        }
    }

    /**
     * Only processException calls this, so errors are broadcast only during retries.
     */
    private void sendError(String message, LoadingActivity.UploadStates uploadState) {
        Intent intent = new Intent("UPLOAD_LISTENER");
        intent.putExtra(EXTRA_UPLOAD_STATE, uploadState);
        intent.putExtra(EXTRA_MESSAGE, message);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Static and tied to the application context, so callers outside this service can report
     * success.
     */
    public static void sendSuccess() {
        Intent intent = new Intent("UPLOAD_LISTENER");
        intent.putExtra(EXTRA_UPLOAD_STATE, LoadingActivity.UploadStates.SUCCESS);
        LocalBroadcastManager.getInstance(MyApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Receives the percentage computed by mAmazonProgressListener; each call sends one broadcast.
     */
    public static void sendProgress(int progress) {
        Intent intent = new Intent("UPLOAD_LISTENER");
        intent.putExtra(EXTRA_UPLOAD_STATE, LoadingActivity.UploadStates.PROGRESS);
        intent.putExtra(EXTRA_PROGRESS, progress);
        LocalBroadcastManager.getInstance(MyApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Merges the group's photos, in the order the query returns them, into one image saved under
     * GROUP_<id> and sized by the resize_width resource. For the UK, a red separator and an EXIF
     * UserComment such as parts=3 are added. Any exception goes to Crashlytics, and the group's
     * existing path, possibly null, is returned.
     */
    public String stitch() {
        String path = "GROUP_" + mGroup.getId();
        try {
            List<Photo> photoList = Photo.find(Photo.class, "PHOTO_GROUP = ?", "" + mGroup.getId());
            Image.Builder builder = new Image.Builder(this)
                    .width(getResources().getInteger(R.integer.resize_width))
                    .save(path);
            for (Photo photo : photoList) {
                builder.load(photo.getPath());
            }
            if (((MyApplication) getApplicationContext()).getCountry() == Country.UK) {
                builder.separator(Color.RED, 4).attribute("UserComment", "parts=" + String.valueOf(photoList.size()));
            }
            Image image = builder.create();
            // The new path is kept in memory and written to the row directly, so a later load of
            // the group sees it without a full save.
            mGroup.setImagePath(image.path);
            PhotoGroup.executeQuery("UPDATE PHOTO_GROUP SET IMAGE_PATH =? WHERE ID =? ", "" + image.path,
                    "" + mGroup.getId());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return mGroup.getImagePath();
    }

    private void sendImageToAmazon() {
        final Context ctx = MyApplication.getInstance();
        boolean isUploadedToAws = false;
        long partsNumber = 0;
        final ClientConfiguration amazonConfiguration = new ClientConfiguration();
        // Socket timeout of 120,000 ms, that is two minutes.
        amazonConfiguration.setSocketTimeout(120 * 1000);
        final AmazonS3Client s3 = new AmazonS3Client(new BasicAWSCredentials(ctx.getString(R.string.s3_access_key),
                ctx.getString(R.string.s3_secret_key)), amazonConfiguration);
        s3.setEndpoint(UrlUtils.getHostPath(this));
        // The key is the hex MD5 of "<apiKey>:<groupId>:<seconds>" plus ".jpg". BigInteger drops leading
        // zeros, so the name can be shorter than 32 hex digits.
        final String key = generateFileNameUsingMD5() + ".jpg";
        // mImagePath is non-null here because both callers first check that the file exists.
        final PutObjectRequest por = new PutObjectRequest(mBucket, key, new File(mImagePath));
        por.setGeneralProgressListener(mAmazonProgressListener);
        try {
            // Blocking upload on the worker thread; progress events reach mAmazonProgressListener
            // while it runs.
            s3.putObject(por);
            partsNumber = Photo.count(Photo.class, "PHOTO_GROUP = ?", new String[]{String.valueOf(mGroup.getId())});
            ResponseHeaderOverrides headerOverrides = new ResponseHeaderOverrides();
            headerOverrides.setContentType("image/jpeg");
            GeneratePresignedUrlRequest urlRequest = new GeneratePresignedUrlRequest(mBucket, key);
            urlRequest.setExpiration(new Date(MyApplication.getInstance().getNTPTime().currentTimeMillis() + DateUtils.HOUR_IN_MILLIS));
            urlRequest.setResponseHeaders(headerOverrides);
            mImageS3Url = s3.getUrl(mBucket, urlRequest.getKey());
            LogHelper.d(TAG, "Image url = " + mImageS3Url);
            isUploadedToAws = true;
            // The server's answer finds this group by its snapshot name, so the row has it first.
            PhotoGroup.executeQuery("UPDATE PHOTO_GROUP SET UPLOADED_TO_S3 =?, SNAPSHOT_NAME =? WHERE ID =? ", "1", key, "" + mGroup.getId());
            // The server is told the same key that was just written to the row, along with the
            // parts count and the group's capture time.
            APIFacade.getInstance().notifyZServer(getApplicationContext(), key,
                    mLocation, mIsReceipt, mHelpPressed, mRetakePressed, partsNumber, mCapturedOn, mApiCallType);
            updateCityDimension();
        } catch (Exception e) {
            Crashlytics.logException(e);
            processException();
            LogHelper.d(TAG, e.toString());
        } finally {
            // Runs on success and on failure, so the key and the upload flag are always written.
            // If the flag is still false, a retry uploads again under a new key. A failure after
            // isUploadedToAws became true keeps the flag at 1, so a retry moves on to
            // notification.
            mGroup.setSnapshotName(key);
            mGroup.setUploadedToS3(isUploadedToAws);
            PhotoGroup.executeQuery("UPDATE PHOTO_GROUP SET UPLOADED_TO_S3 =?, SNAPSHOT_NAME =? WHERE ID =? ",
                    (isUploadedToAws ? 1 : 0) + "", key,
                    "" + mGroup.getId());
        }
    }

    private void updateCityDimension() {
        // Skipped when no geocoder backend exists or when either stored coordinate is exactly 0.
        if (Geocoder.isPresent() && mGroup.getLat() != 0 && mGroup.getLon() != 0) {
            Geocoder gcd = new Geocoder(getApplicationContext());
            try {
                // Network lookup for one address. Locality is preferred and sub-locality is the
                // fallback; with neither, the city is left unchanged.
                List<Address> addressList = gcd.getFromLocation(mGroup.getLat(), mGroup.getLon(), 1);
                if (addressList.size() > 0) {
                    Address address = addressList.get(0);
                    if (address.getLocality() != null) {
                        LocalyticsUtils.setCity(address.getLocality());
                    } else if (address.getSubLocality() != null) {
                        LocalyticsUtils.setCity(address.getSubLocality());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void processException() {
        // Outside retry mode a failure is only logged, with no broadcast.
        if (mIsRetry) {
            sendError(getString(R.string.error_image_sending),
                    LoadingActivity.UploadStates.FAIL_UNKNOWN);
        }
    }

    private String generateFileNameUsingMD5() {
        String apiKey = Prefs.getStringProperty(this, R.string.key_api_key);
        // Seconds from the NTP clock, so two calls for the same group within one second produce
        // the same name.
        Long tsLong = MyApplication.getInstance().getNTPTime().currentTimeMillis() / 1000;
        String ts = tsLong.toString();
        // Example: API key k, group 7 and seconds 123 give the text k:7:123, which is then hashed.
        String plainText = apiKey + ":" + mGroup.getId() + ":" + ts;
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        mdEnc.reset();
        // getBytes uses the platform default charset.
        mdEnc.update(plainText.getBytes());
        byte[] digest = mdEnc.digest();
        // Signum 1 reads the digest as a positive number, so the hex string has no minus sign and
        // uses lowercase digits.
        BigInteger bigInt = new BigInteger(1, digest);
        return bigInt.toString(16);
    }

    private final ProgressListener mAmazonProgressListener = new ProgressListener() {

        // Byte count shared by every upload this service runs; each STARTED event resets it so a
        // new upload counts from zero.
        long mCurrentProgress;

        public void progressChanged(ProgressEvent progressEvent) {
            if (progressEvent.getEventCode() == ProgressEvent.STARTED_EVENT_CODE) {
                mCurrentProgress = 0;
            }
            mCurrentProgress += progressEvent.getBytesTransferred();
            // Bytes accumulate across one upload's events and are taken as a percentage of
            // mTotalImageSize. A value of 0 is not broadcast.
            int progress = (int) ((float) mCurrentProgress / mTotalImageSize * 100);
            if (progress != 0) {
                SendingImageService.sendProgress(progress);
            }
        }
    };

    public static boolean isUploadingInProgress(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name among running services. It is true while this service runs,
        // including while further intents wait in its queue.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SendingImageService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
