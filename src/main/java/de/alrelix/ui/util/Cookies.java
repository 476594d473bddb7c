/*
 * Builds a snapshot of the device's screen size, OS, model, app version and a persisted random
 * user ID, serializes it to JSON with Gson, Base64-encodes it and sets it as a WebView cookie on
 * the base URL from Settings. init is the entry point: it creates the CookieSyncManager before it
 * touches CookieManager, and DeviceInfo is built only from inside it.
 */
package de.alrelix.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;

import de.alrelix.ui.main.MyApplication;
import de.alrelix.ui.preferences.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public final class Cookies {
    /**
     * Cookie name; the encoded device info follows the "=" as its value.
     */
    public static final String MOBILE_APP_DEVICE_INFO = "MobileAppDeviceInfo";

    private Cookies() {
    }

    /**
     * Gson writes DeviceInfo's private fields under their field names, and NO_WRAP keeps the
     * Base64 text on one line so it fits in a single cookie value.
     */
    private static String encodeDeviceInfo(Activity context) {
        String json = new Gson().toJson(new DeviceInfo(context));
        try {
            return Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is reported as unsupported, the exception is tracked and the bytes are
            // taken in the platform default charset instead.
            MyApplication.trackThrowable(e, false, null);
            return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
        }
    }

    /**
     * Needs an Activity because DeviceInfo reads the display metrics through its WindowManager;
     * the trailing semicolon ends the name=value pair.
     */
    public static void init(Activity context) {
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().setCookie(Settings.getInstance().getBaseUrl().toString(),
                MOBILE_APP_DEVICE_INFO + "=" + encodeDeviceInfo(context) + ";");
    }

    /**
     * Each field becomes one JSON key of the cookie payload.
     */
    static class DeviceInfo {
        private float density;
        private int width;
        private int height;
        private String osName;
        private String osVersion;
        private String model;
        private String userId;
        private String appVersion;

        public DeviceInfo(Context context) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displayMetrics);

            this.width = displayMetrics.widthPixels;
            this.height = displayMetrics.heightPixels;
            this.density = displayMetrics.density;
            this.model = Build.MODEL;
            this.osName = "Android";
            this.osVersion = Build.VERSION.RELEASE;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // A failed package lookup still yields a usable payload, with N/A as the version.
                appVersion = "N/A";
            }

            // The user ID lives in its own preference file, so the same random UUID is reused
            // across launches. Only a run with no stored value generates one, and it is saved
            // asynchronously with apply.
            SharedPreferences prefs = context.getSharedPreferences("class de.alrelix.data.DeviceInfo",
                    Context.MODE_PRIVATE);
            userId = prefs.getString("userId", null);
            if (userId == null) {
                userId = UUID.randomUUID().toString();
                prefs.edit().putString("userId", userId).apply();
            }
        }
    }
}
