/*
 * Writes one line through the app's Logs helper and one line under a foreign tag, then opens
 * LogActivity. It checks that only the app's line appears, under the PDOther tag, that the share
 * action carries exactly the shown text, and that the clear menu item empties the view.
 */
package de.alrelix.ui.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import de.alrelix.AppTestRunner;
import de.alrelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Needs the logcat stand-in (stubs/bin) on the PATH and -Drobolectric.logging=<file>. */
@RunWith(AppTestRunner.class)
public class LogActivityTest {

  @Test
  public void showsSharesAndClearsTheAppsLogLines() throws Exception {
    Logs.w("app line");
    Log.w("Foreign", "foreign line");
    LogActivity activity = Robolectric.setupActivity(LogActivity.class);
    // Lets queued main-thread work run, so the view holds the log text before it is read.
    shadowOf(Looper.getMainLooper()).idle();
    TextView view = (TextView) activity.findViewById(R.id.log);
    String text = view.getText().toString();
    assertTrue(text, text.contains("W/PDOther: app line\n"));
    assertFalse(text, text.contains("foreign line"));

    // The share provider's intent is kept in the support library's ActivityChooserModel for the
    // share_history.xml history, and the test reaches it through reflection.
    Object shareModel = ReflectionHelpers.callStaticMethod(
        Class.forName("android.support.v7.widget.ActivityChooserModel"), "get",
        ClassParameter.from(Context.class, activity), ClassParameter.from(String.class, "share_history.xml"));
    Intent share = ReflectionHelpers.callInstanceMethod(shareModel, "getIntent");
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));

    // Clearing must empty the shown text right away, with no looper idle in between.
    shadowOf(activity).clickMenuItem(R.id.menu_item_clear);
    assertEquals("", view.getText().toString());
  }
}
