/*
 * Builds server URLs by joining host, root path and sub-path strings stored in Prefs. Any unset
 * setting reads as "" and simply disappears from the result. The full URLs are host + root + path
 * + separator. The bucket URLs drop the host and the first character of the root path.
 * File.separator serves as the URL slash.
 */
package com.daltara.app.utils;

import android.content.Context;
import android.util.Log;

import com.daltara.app.MyApplication;
import com.daltara.app.R;

import java.io.File;

public class UrlUtils {


    public static String getHostAndRootPath(Context ctx) {
        String host = Prefs.getStringProperty(ctx, R.string.key_settings_host);
        String rootPath = Prefs.getStringProperty(ctx, R.string.key_settings_root_path);
        // No separator is added, so stored values must carry their own slashes. For example, host
        // "H" and root "/r" give "H/r".
        return host + rootPath;
    }

    public static String getHostPath(Context ctx) {
        return Prefs.getStringProperty(ctx, R.string.key_settings_host);
    }

    public static String getRootPath(Context ctx) {
        return Prefs.getStringProperty(ctx, R.string.key_settings_root_path);
    }

    public static String getImageUrl(Context ctx, String imgName) {
        String imgPath = Prefs.getStringProperty(ctx, R.string.key_settings_prize_path);
        // For example, "H/r" + "/p" + "/" + "a.png" gives "H/r/p/a.png".
        return getHostAndRootPath(ctx) + imgPath + File.separator + imgName;
    }

    public static String getReceiptBucketUrl() {
        // The context comes from the MyApplication singleton, so these methods need no Context
        // argument.
        Context ctx = MyApplication.getInstance().getApplicationContext();
        String receiptPath = Prefs.getStringProperty(ctx, R.string.key_settings_receipt_path);
        String rootPath = getRootPath(ctx);
        // Drops the first character of the root path; an unset (empty) root path stays empty.
        String bucketUrl = rootPath.substring(Math.min(1, rootPath.length())) + receiptPath;
        // The result is logged at warning level under the tag "Rootpath".
        Log.w("Rootpath", bucketUrl);
        return bucketUrl;
    }

    public static String getProductBucketUrl() {
        Context ctx = MyApplication.getInstance().getApplicationContext();
        String productPath = Prefs.getStringProperty(ctx, R.string.key_settings_product_path);
        String rootPath = getRootPath(ctx);
        // Root "/r" and product path "/p" give "r/p".
        String bucketUrl = rootPath.substring(Math.min(1, rootPath.length())) + productPath;
        Log.w("Rootpath",bucketUrl);
        return bucketUrl;
    }


    public static String getReceiptBucketFullUrl() {
        Context ctx = MyApplication.getInstance().getApplicationContext();
        String receiptPath = Prefs.getStringProperty(ctx, R.string.key_settings_receipt_path);
        String hostAndRootPath = getHostAndRootPath(ctx);
        Log.w("hostAndRootPath", hostAndRootPath + receiptPath);
        // The logged text leaves out the trailing separator that the returned URL includes.
        return hostAndRootPath + receiptPath + File.separator;
    }

    public static String getProductBucketFullUrl() {
        Context ctx = MyApplication.getInstance().getApplicationContext();
        String productPath = Prefs.getStringProperty(ctx, R.string.key_settings_product_path);
        String hostAndRootPath = getHostAndRootPath(ctx);
        Log.w("hostAndRootPath", hostAndRootPath + productPath);
        return hostAndRootPath + productPath + File.separator;
    }


    public static String getEulaUrl(Context ctx) {
        String eulaPath = Prefs.getStringProperty(ctx, R.string.key_settings_eula);
        // A separator is added between the root and the EULA path, so "H/r" and "e" give "H/r/e".
        return getHostAndRootPath(ctx) + File.separator + eulaPath;
    }

    public static String getFAQUrl(Context ctx) {
        // The FAQ URL is built from the key_settings_about value.
        String aboutPath = Prefs.getStringProperty(ctx, R.string.key_settings_about);
        return getHostAndRootPath(ctx) + File.separator + aboutPath;
    }
}
