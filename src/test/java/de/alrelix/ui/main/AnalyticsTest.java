/*
 * Checks that menu opens, page loads, reported throwables and custom events turn into hits on the
 * analytics Tracker. It also checks that turning on the staging preference sends later hits to a
 * newly created tracker with another tracking id. lastTracker returns the newest tracker
 * GoogleAnalytics holds, and hit finds a sent hit by its type and one parameter value. The
 * singletons are reset before and after the test, so the settings and the app's tracker start
 * fresh.
 */
package de.alrelix.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import de.alrelix.AppTestRunner;
import de.alrelix.Launch;
import de.alrelix.R;
import de.alrelix.ui.preferences.Settings;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class AnalyticsTest {

  @After
  public void resetSingletons() {
    // Nulling the Settings singleton makes the next getInstance build it again from the
    // preferences.
    ReflectionHelpers.setStaticField(Settings.class, "instance", null);
    MyApplication.dumpTracker();
  }

  @Test
  public void hitsReachTheTrackerOfTheStagingSetting() {
    // Called at the start as well, because an earlier test may have left both singletons set.
    resetSingletons();
    MainActivity activity = Launch.main().get();
    ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START, false);
    shadowOf(activity).clickMenuItem(android.R.id.home);
    Tracker tracker = lastTracker();
    assertEquals("UA-0000000-5", tracker.trackingId);
    Map<String, String> event = hit(tracker, "event", "&ec", "Menu");
    assertEquals("Open by Click", event.get("&ea"));
    assertEquals("Count = 1", event.get("&el"));
    activity.load(Uri.parse("https://en.shop.example/Service/Contact"), UriActivity.UriRole.PUSH);
    assertTrue(hit(tracker, "screenview", "&cd", "https://en.shop.example/Service/Contact") != null);

    // The false flag shows up as &exf "0", the non-fatal marker, and the description starts with
    // the given URI followed by the throwable.
    MyApplication.trackThrowable(new IllegalStateException("broken"), false, Uri.parse("https://en.shop.example/x"));
    Map<String, String> exception = hit(tracker, "exception", "&exf", "0");
    assertTrue(exception.get("&exd").startsWith("https://en.shop.example/x\njava.lang.IllegalStateException: broken"));

    PreferenceManager.getDefaultSharedPreferences(activity).edit()
        .putBoolean(activity.getString(R.string.pref_key_analytics_staging_enabled), true).commit();
    MyApplication.trackEvent("Test", "Staging", null);
    // The event sent after the preference change creates a new tracker, so lastTracker now returns
    // a different one.
    assertEquals("UA-0000000-6", lastTracker().trackingId);
    assertEquals("Staging", hit(lastTracker(), "event", "&ec", "Test").get("&ea"));
  }

  private static Tracker lastTracker() {
    List<Tracker> trackers = GoogleAnalytics.getInstance(null).trackers;
    return trackers.get(trackers.size() - 1);
  }

  private static Map<String, String> hit(Tracker tracker, String type, String key, String value) {
    // The list is locked while it is iterated, so a hit added at the same moment cannot break the
    // loop, provided writers lock the same list.
    synchronized (tracker.sentHits) {
      for (Map<String, String> hit : tracker.sentHits) {
        if (type.equals(hit.get("&t")) && value.equals(hit.get(key))) {
          return hit;
        }
      }
    }
    return null;
  }
}
