/*
 * Drives the app's launch-time integrity checks. Root-looking build tags, the debuggable flag and
 * an empty checksum list each make MainActivity show a non-cancelable error dialog whose OK button
 * calls System.exit(0). messages() lists the text of every dialog shown so far, oldest first.
 * assertOkEndsApp clicks OK under a temporary SecurityManager that turns the exit into an
 * exception, so the JVM survives. The order matters: root takes precedence over debug, and debug
 * is only expected after the tags change and Colors.setMainColor runs again.
 */
package de.alrelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import de.alrelix.AppTestRunner;
import de.alrelix.R;
import de.alrelix.Wait;
import de.alrelix.shop.Shop;
import de.alrelix.ui.main.MainActivity;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class IntegrityChecksTest {

  @Test
  public void rootDebugAndChecksumSignalsShowDialogsWhoseOkEndsTheApp() {
    // Build.TAGS containing "test-keys" is the root signal here. It is set before the activity is
    // built, so it is in place when the checks run.
    ShadowBuild.setTags("test-keys");
    // The flag is changed on the shared application object, which is why it is cleared again at
    // the end of the test.
    RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    Shop.start();
    // Robolectric's setup() drives create, start, postCreate, resume and visible, so the activity
    // runs through its full launch before the assertions.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    String jailbreak = activity.getString(R.string.security_error_jailbreak);
    String debug = activity.getString(R.string.security_error_debug);
    // The shop sends no checksum list, so the meta data has an empty one: the checksum check fails.
    String checksum = activity.getString(R.string.security_error_checksum) + Colors.getCheckColor(activity);
    // The checksum dialog depends on the shop's answer, so the test waits for its message before
    // reading the list by index.
    Wait.until(() -> messages().contains(checksum));
    // Root is checked before debug.
    assertEquals(jailbreak, messages().get(0));
    // While root is reported, no debug dialog appears in the same pass.
    assertFalse(messages().contains(debug));
    assertOkEndsApp(0);
    // The checksum dialog's position is looked up rather than assumed, because only the root
    // dialog's position is fixed.
    assertOkEndsApp(messages().indexOf(checksum));

    // With the root signal gone, the next Colors.setMainColor call is expected to leave the debug
    // dialog as the newest shown dialog.
    ShadowBuild.setTags("release-keys");
    Colors.setMainColor(activity);
    assertEquals(debug, messages().get(messages().size() - 1));
    assertOkEndsApp(messages().size() - 1);
    activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
  }

  /**
   * getShownDialogs keeps the shown order, which the index arguments of assertOkEndsApp rely on.
   * Every dialog is cast to AlertDialog, so any other kind of dialog would throw a
   * ClassCastException.
   */
  private static List<String> messages() {
    List<String> messages = new ArrayList<>();
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
    }
    return messages;
  }

  /** Clicks OK with System.exit turned into an exception, so the test JVM stays. */
  @SuppressWarnings("removal")
  private static void assertOkEndsApp(int index) {
    AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(index);
    // A cancelable dialog could be dismissed with back, leaving the app running, so non-cancelable
    // is part of the expected behaviour.
    assertFalse(shadowOf(dialog).isCancelable());
    // The status starts at -1, so if OK never calls System.exit, the final check against 0 fails.
    int[] exitStatus = {-1};
    // checkPermission is left empty so every other permission passes, including resetting the
    // manager to null in finally. Only checkExit records the status and throws.
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission permission) {
      }

      @Override
      public void checkExit(int status) {
        exitStatus[0] = status;
        throw new SecurityException("System.exit(" + status + ")");
      }
    });
    try {
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      // Idling the main looper also runs work the click posted, in case the exit happens there
      // rather than in the click itself.
      shadowOf(Looper.getMainLooper()).idle();
    } catch (SecurityException expected) {
      // OK called System.exit
    } finally {
      // The manager is removed even when the click throws something else, so later code in the JVM
      // can still exit.
      System.setSecurityManager(null);
    }
    assertEquals(0, exitStatus[0]);
  }
}
