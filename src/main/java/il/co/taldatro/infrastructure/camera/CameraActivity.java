/*
 * Subclasses set a layout holding the ShutterButton and implement onImageSaved. The camera is
 * opened in onResume and released in onPause, while the surface callbacks track mHolder, and
 * startPreview attaches whichever holder exists. mIsTakingPicture is set by the shutter and blocks
 * focus taps and further shots until onResume or a failed save clears it.
 */
package il.co.taldatro.infrastructure.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import il.co.taldatro.infrastructure.R;
import il.co.taldatro.infrastructure.acivities.BaseActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the back camera's preview behind the subclass's layout, takes a picture when the layout's
 * ShutterButton (id snap) is pressed, writes the JPEG under Storage.getSnapshotsDir and hands its
 * path to onImageSaved as "file". A tap on the preview focuses.
 */
public abstract class CameraActivity extends BaseActivity implements SurfaceHolder.Callback,
        ShutterButton.OnShutterButtonListener, Camera.PictureCallback {

    private static final String TAG = "CameraActivity";

    private Camera mCamera;
    private SurfaceHolder mHolder;
    private boolean mIsTakingPicture;
    /**
     * Kept per activity instance, so the focus hint appears once per instance rather than on every
     * resume.
     */
    private boolean mIsToastShown;

    protected abstract void onImageSaved(Bundle results);

    protected void showTapToFocusToast() {
    }

    /**
     * The subclass has set its layout in onCreate, so the preview is put behind it here.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Added at index 0 of the content view below, so the subclass's layout is drawn over the
        // preview.
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCamera != null && !mIsTakingPicture) {
                    mCamera.autoFocus(null);
                }
            }
        });
        ((ViewGroup) findViewById(android.R.id.content)).addView(preview, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ShutterButton) findViewById(R.id.snap)).setOnShutterButtonListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open takes the first back-facing camera and returns null when there is none;
            // an open failure, such as the camera being in use, throws and is only logged.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "The camera can't be opened", e);
        }
        if (mCamera == null) {
            return;
        }
        mCamera.setErrorCallback(new CameraErrorCallback());
        // A back camera's sensor lies at 90 degrees to the natural orientation of the device.
        int orientation = (90 - getWindowManager().getDefaultDisplay().getRotation() * 90 + 360) % 360;
        // E.g. ROTATION_0 gives (90 - 0 + 360) % 360 = 90, ROTATION_90 gives 0 and ROTATION_270
        // gives (90 - 270 + 360) % 360 = 180.
        mCamera.setDisplayOrientation(orientation);
        Camera.Parameters parameters = mCamera.getParameters();
        // The same angle goes into the picture parameters, so the saved JPEG is turned like the
        // preview.
        parameters.setRotation(orientation);
        mCamera.setParameters(parameters);
        mIsTakingPicture = false;
        startPreview();
        if (!mIsToastShown) {
            mIsToastShown = true;
            showTapToFocusToast();
        }
    }

    @Override
    protected void onPause() {
        // Releasing before super lets other apps open the camera; mCamera is null afterwards, so
        // taps and the shutter do nothing until onResume.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            // Before surfaceCreated there is no holder; the preview starts without a display and
            // surfaceCreated attaches it later.
            if (mHolder != null) {
                mCamera.setPreviewDisplay(mHolder);
            }
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "The preview can't be started", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
    }

    @Override
    public void onShutterButtonClick() {
        if (mCamera != null && !mIsTakingPicture) {
            mIsTakingPicture = true;
            LogHelper.i(TAG, "Taking a picture");
            mCamera.takePicture(null, null, this);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Named by the current milliseconds, inside the snapshots folder, whose path already ends
        // in a separator.
        String path = Storage.getSnapshotsDir(this) + "IMG_" + System.currentTimeMillis() + ".jpg";
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (IOException e) {
            Log.e(TAG, "The picture can't be saved", e);
            // On a failed write the picture is dropped and the preview restarted, so the user can
            // shoot again.
            mIsTakingPicture = false;
            startPreview();
            return;
        }
        LogHelper.v(TAG, "Saved " + path);
        Bundle results = new Bundle();
        results.putString("file", path);
        // After a save mIsTakingPicture stays true, so no further shot is taken until the next
        // onResume.
        onImageSaved(results);
    }
}
