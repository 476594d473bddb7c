/*
 * Gives the app one lazily created access point to its settings. Most getters look up the key from
 * a string resource and read the default SharedPreferences with a fixed fallback, so a missing
 * entry reads as false, 0, the "none" log level or an empty set. The search history is kept as a
 * JSON string array, newest first and at most 10 long, and is read and rewritten whole on each
 * change. Changes to the logging and analytics-staging keys are forwarded through the change
 * listener registered at construction.
 */
package de.alrelix.ui.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.alrelix.R;
import de.alrelix.ui.log.Logs;
import de.alrelix.ui.main.MyApplication;
import de.alrelix.util.LocalizeUtil;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

public final class Settings implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final Context context;
    private final SharedPreferences preferences;

    /**
     * Created on the first getInstance call and kept afterwards; the static reference also keeps
     * the registered listener reachable, since SharedPreferences holds listeners only weakly.
     */
    private static Settings instance;

    private Settings() {
        // Uses the application context, so the singleton holds no activity.
        context = MyApplication.getAppContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    public static Settings getInstance() {
        if (instance == null)
            instance = new Settings();
        return instance;
    }

    public boolean isTreatAllExternalUrlsAsInternal() {
        String key = context.getString(R.string.pref_key_treat_all_external_urls_as_internal);
        return preferences.getBoolean(key, false);
    }

    public boolean isTrustAllSslCertificates() {
        String key = context.getString(R.string.pref_key_trust_all_ssl_certificates);
        return preferences.getBoolean(key, false);
    }

    public boolean isAuthorizedDeveloper() {
        String key = context.getString(R.string.pref_key_is_authorized_developer);
        return preferences.getBoolean(key, false);
    }

    public void setAuthorizedDeveloper(boolean authorized) {
        String key = context.getString(R.string.pref_key_is_authorized_developer);
        preferences.edit().putBoolean(key, authorized).apply();
    }

    public boolean isLogRequestedResources() {
        String key = context.getString(R.string.pref_key_log_requested_resources);
        return preferences.getBoolean(key, false);
    }

    public int getMenuOpenBySwipeCount() {
        String key = context.getString(R.string.pref_key_menu_open_by_swipe_count);
        return preferences.getInt(key, 0);
    }

    public void setMenuOpenBySwipeCount(int count) {
        String key = context.getString(R.string.pref_key_menu_open_by_swipe_count);
        preferences.edit().putInt(key, count).apply();
    }

    public int getMenuOpenByClickCount() {
        String key = context.getString(R.string.pref_key_menu_open_by_click_count);
        return preferences.getInt(key, 0);
    }

    public void setMenuOpenByClickCount(int count) {
        String key = context.getString(R.string.pref_key_menu_open_by_click_count);
        preferences.edit().putInt(key, count).apply();
    }

    public boolean hasRated() {
        // Reads a separate preferences file with its own fixed name, not the default preferences
        // used by the other getters.
        SharedPreferences sharedPreferences = context.getSharedPreferences("class de.alrelix.checkout.AfterCheckoutHtmlActivity", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("rated", false);
    }

    public void setRated(boolean rated) {
        // Must use the same file name and key as hasRated for the flag to round-trip.
        context.getSharedPreferences("class de.alrelix.checkout.AfterCheckoutHtmlActivity", Context.MODE_PRIVATE)
                .edit().putBoolean("rated", rated).apply();
    }

    public boolean getWebViewDebuggingEnabled() {
        String key = context.getString(R.string.pref_key_web_view_debugging_enabled);
        return preferences.getBoolean(key, false);
    }

    public String getWebViewConsoleLogLevel() {
        String key = context.getString(R.string.pref_key_web_view_console_log_level);
        // Falls back to the resource string for the "none" level when nothing is stored.
        return preferences.getString(key, context.getString(R.string.log_level_none));
    }

    public boolean getLoggingEnabled() {
        return preferences.getBoolean(getLoggingEnabledKey(), false);
    }

    private String getLoggingEnabledKey() {
        return context.getString(R.string.pref_key_logging_enabled);
    }

    private String getAnalyticsStagingEnabledKey() {
        return context.getString(R.string.pref_key_analytics_staging_enabled);
    }

    public boolean getAnalyticsStagingEnabled() {
        return preferences.getBoolean(getAnalyticsStagingEnabledKey(), false);
    }

    public Set<String> getAppDisabledNativeScreens() {
        String key = context.getString(R.string.pref_key_app_disabled_native_screens);
        return preferences.getStringSet(key, Collections.<String>emptySet());
    }

    public String[] getSuggestHistoryItems() {
        String key = context.getString(R.string.pref_key_suggest_history);
        try {
            // A missing entry parses as an empty array; any parse failure is reported and also
            // yields an empty array.
            String json = preferences.getString(key, "[]");
            Type type = new TypeToken<String[]>() {
            }.getType();
            return new Gson().fromJson(json, type);
        } catch (Throwable e) {
            MyApplication.trackThrowable(e, false, null);
            return new String[0];
        }
    }

    private void saveSuggestHistory(String[] newArray) {
        String key = context.getString(R.string.pref_key_suggest_history);
        try {
            // Keeps only the first 10 entries, which are the newest because additions go to index
            // 0.
            if (newArray.length > 10) {
                newArray = Arrays.copyOf(newArray, 10);
            }
            preferences.edit().putString(key, new Gson().toJson(newArray)).apply();
        } catch (Exception e) {
            MyApplication.trackThrowable(e, false, null);
        }
    }

    public void addToSuggestHistoryItems(String item) {
        String[] array = getSuggestHistoryItems();
        // Ends at the item's position, or at array.length if the item is absent.
        int index;
        for (index = 0; index < array.length; index++) {
            if (array[index].equals(item)) {
                break;
            }
        }

        if (index == array.length) {
            // An absent item grows the array by one, so the shift below has room and the old last
            // entry moves into the new slot.
            array = Arrays.copyOf(array, array.length + 1);
        }
        // Shifts the entries before index one place right, overwriting the old copy of the item.
        // Example: [a, b, c] with item c gives index 2, becomes [a, a, b], then [c, a, b]; a new
        // item d grows to four slots and gives [d, a, b, c].
        System.arraycopy(array, 0, array, 1, index);
        array[0] = item;
        saveSuggestHistory(array);
    }

    public void removeFromSuggestHistoryItems(String item) {
        String[] array = getSuggestHistoryItems();
        for (int index = 0; index < array.length; index++) {
            if (array[index].equals(item)) {
                // Removes only the first match by shifting the tail left and dropping the last
                // slot: [a, b, c] minus b becomes [a, c, c], then [a, c].
                System.arraycopy(array, index + 1, array, index, array.length - (index + 1));
                String[] newArray = Arrays.copyOf(array, array.length - 1);
                saveSuggestHistory(newArray);
                break;
            }
        }
    }

    public Uri getBaseUrl() {
        // Resolving "/" against the meta-info URL keeps its scheme and host and replaces the path
        // with the root, giving the site root.
        return Uri.parse(URI.create(getMetaInfoUrlString()).resolve("/").toString());
    }

    public Uri getMetaInfoUrl() {
        getMetaInfoUrlString();
        return Uri.parse(getMetaInfoUrlString());
    }

    public String getMetaInfoUrlString() {
        String key = context.getString(R.string.pref_key_meta_info_url);
        // The default is the localized base URL with the live meta-info path appended, used when
        // no value is stored.
        String defaultValue = LocalizeUtil.getBaseUrl()+context.getString(R.string.url_app_meta_live);
        return preferences.getString(key, defaultValue);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these two keys trigger side effects; other settings are read fresh on the next
        // getter call.
        if (key.equals(getLoggingEnabledKey())) {
            Logs.refreshLoggingEnabled();
        }
        if (key.equals(getAnalyticsStagingEnabledKey())) {
            MyApplication.dumpTracker();
        }
    }

    public boolean getShowUriLog() {
        String key = context.getString(R.string.pref_key_show_uri_log);
        return preferences.getBoolean(key, false);
    }
}
