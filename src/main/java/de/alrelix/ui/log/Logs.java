/*
 * Static helpers that write to logcat under a fixed set of tags, some of them also showing the
 * message as a toast, plus a cached flag for whether logging is turned on in the settings.
 */
package de.alrelix.ui.log;

import android.util.Log;
import android.widget.Toast;

import de.alrelix.ui.main.MyApplication;
import de.alrelix.ui.preferences.Settings;

public final class Logs {

	/**
	 * Read once when the class loads and again only in refreshLoggingEnabled; the log methods in
	 * this class do not consult it.
	 */
	private static boolean loggingEnabled;

	static {
		refreshLoggingEnabled();
	}


	private Logs() {
		// don't instantiate
	}


	private static void logAndToast(String tag, String message, boolean shortDurationToast) {
		Log.i(tag, message);
		message(message, shortDurationToast);
	}


	public static void d(String message) {
		Log.d("PDOther", message);
	}


	public static void e(String message) {
		Log.e("PDOther", message);
	}


	/**
	 * Space-separated list that LogActivity uses as its logcat tag filter; a tag missing from this
	 * list does not appear in the viewer.
	 */
	public static String getTags() {
		return "PDOther PDUri PDWeb PDPerformance";
	}


	public static void i(String message) {
		Log.i("PDOther", message);
	}


	public static boolean isEnabled() {
		return loggingEnabled;
	}


	public static void logException(Throwable throwable, boolean fatal) {
		// For example, fatal set to false logs "non-fatal throwable: " followed by the message.
		Log.e("PDOther", (fatal ? "" : "non-") + "fatal throwable: " + throwable.getLocalizedMessage(), throwable);
	}


	public static void logPerformance(String message) {
		logAndToast("PDPerformance", message, true);
	}


	public static void logUri(String message) {
		logAndToast("PDUri", message, true);
	}


	public static void logWeb(String message) {
		logAndToast("PDWeb", message, false);
	}


	public static void message(String message, boolean shortDuration) {
		Toast.makeText(MyApplication.getAppContext(), message, shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}


	public static void refreshLoggingEnabled() {
		loggingEnabled = Settings.getInstance().getLoggingEnabled();
	}


	public static void w(String message) {
		Log.w("PDOther", message);
	}
}
