/*
 * Holds the constants shared by the GCM classes and keeps the registration token in the private
 * "gcm" SharedPreferences under the key registeredGcmToken. GcmRegistrationIntentService writes or
 * removes the token. Each accessor does nothing, or returns null, when given a null context.
 */
package de.alrelix.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public class GcmSettings {

    public static final String ACTION_GCM_NOTIFICATION = "gcm_notification";
    public static final String EXTRAS_GCM_NAV_KEY = "gcm_navigation";

    /**
     * These are the known navigation values, but the listener passes the message's navigation
     * string through without checking it against them.
     */
    public static final String GCM_NAV_TYPE_PUSH = "push";
    public static final String GCM_NAV_TYPE_RESET = "reset";

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static String getRegisteredGcmToken(Context context) {
        String token = null;

        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
            // The result is null both for a missing key and for a null context.
            if (prefs.contains("registeredGcmToken")) {
                token = prefs.getString("registeredGcmToken", null);
            }
        }

        return token;
    }

    public static void removeRegisteredGcmToken(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("registeredGcmToken");
            // apply commits to memory at once and writes to disk in the background, so a read
            // right after this already sees the removal.
            editor.apply();
        }
    }

    public static void setRegisteredGcmToken(Context context, String token) {
        // A null token is skipped rather than stored, so it never clears an existing one;
        // removeRegisteredGcmToken does that.
        if (context != null && token != null) {
            SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("registeredGcmToken", token);
            editor.apply();
        }
    }
}
