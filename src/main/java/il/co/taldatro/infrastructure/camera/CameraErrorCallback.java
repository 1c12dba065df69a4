/*
 * Logs every camera error code and throws a RuntimeException from the callback only when the media
 * server has died.
 */
package il.co.taldatro.infrastructure.camera;

import android.util.Log;

public class CameraErrorCallback implements android.hardware.Camera.ErrorCallback {

    @Override
    public void onError(int error, android.hardware.Camera camera) {
        Log.e("CameraErrorCallback", "Got camera error callback. error=" + error);

        if (error == android.hardware.Camera.CAMERA_ERROR_SERVER_DIED) {
            throw new RuntimeException("Media server died.");
        }
    }
}
