/*
 * A stand-in for Google Play services' com.google.android.gms.vision.CameraSource, not the real
 * library. The camera is a device and is not driven here: the frames come from feedFrame, which
 * hands each one to the detector until the source is released (tests use it in place of the
 * camera's preview frames).
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private Detector<?> detector;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public CameraSource start() throws IOException {
        return this;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        return this;
    }

    public void stop() {
    }

    public void release() {
        if (detector != null) {
            detector.release();
            detector = null;
        }
    }

    /** Hands one camera frame to the detector; a released source drops it. */
    public void feedFrame(Bitmap frame) {
        if (detector != null) {
            detector.receiveFrame(frame);
        }
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
