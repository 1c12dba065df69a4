/*
 * Collects static helpers: a shared US date format, immersive full-screen mode, the largest
 * texture side the device's OpenGL takes, and a check for the Twitter app.
 */
package com.daltara.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class GeneralUtils {

    /**
     * Two-digit month and day and a four-digit year, separated by slashes; Locale.US keeps the
     * digits ASCII whatever the device language.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    /**
     * The size every OpenGL ES 2.0 device supports, used when the device can't be asked.
     */
    private static final int MIN_TEXTURE_SIZE = 2048;

    /**
     * Hides the navigation bar and the status bar until the user swipes from an edge.
     */
    public static void hideNavigationBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The largest bitmap side that the device's OpenGL can draw, from its EGL configurations.
     */
    public static int getMaxTextureSize() {
        int maxSize = 0;
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);
            int[] count = new int[1];
            // The first call passes no array, only to learn the config count in count[0]; the
            // second fills an array of that size.
            egl.eglGetConfigs(display, null, 0, count);
            EGLConfig[] configs = new EGLConfig[count[0]];
            egl.eglGetConfigs(display, configs, count[0], count);
            int[] size = new int[1];
            for (EGLConfig config : configs) {
                egl.eglGetConfigAttrib(display, config, EGL10.EGL_MAX_PBUFFER_WIDTH, size);
                // Keeps the largest pbuffer width over all configs; e.g. widths 2048, 4096 and
                // 8192 give 8192.
                maxSize = Math.max(maxSize, size[0]);
            }
            egl.eglTerminate(display);
        } catch (Throwable e) {
            LogHelper.d("GeneralUtils", "EGL can't be asked: " + e);
        }
        // Any EGL failure leaves maxSize at what was reached, and the MIN_TEXTURE_SIZE floor means
        // a device with no configs still reports 2048.
        return Math.max(maxSize, MIN_TEXTURE_SIZE);
    }

    public static boolean isTwitterInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
