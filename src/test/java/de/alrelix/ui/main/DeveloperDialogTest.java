/*
 * Tests the developer access hidden behind the main activity's logo. press holds the logo for a
 * given number of milliseconds by idling the main looper between the down and up events, and
 * answer types into the one PasswordDialogFragment and confirms it. The first test shows that two
 * long presses still leave a single password dialog, and that the answer checksum opens a dialog
 * titled Checksum. The second test gives the right answer; after that, a short press returns the
 * page stack to the root and opens the drawer, and the third open by click shows the swipe hint.
 */
package de.alrelix.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.alrelix.AppTestRunner;
import de.alrelix.Launch;
import de.alrelix.R;
import de.alrelix.ui.web.Pages;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class DeveloperDialogTest {

  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  @Before
  public void startApp() {
    // Each test gets its own freshly launched activity and controller.
    controller = Launch.main();
    activity = controller.get();
  }

  @Test
  public void fiveSecondLogoPressOpensPasswordDialogOnceAndChecksumShowsChecksumDialog() {
    press(5000);
    // This second long press comes while the dialog is still open; answer asserts that exactly one
    // password dialog exists.
    press(5000);
    answer("checksum");
    android.support.v7.app.AlertDialog checksum = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(checksum.isShowing());
    assertEquals("Checksum",
        ((TextView) checksum.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
  }

  @Test
  public void rightAnswerGivesTheDeveloperAShortPressToMenuRootAndDrawerAndThirdClickOpenShowsSwipeHint() {
    DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    View hint = activity.findViewById(R.id.swipe_hint);
    press(5000);
    answer(PasswordDialogFragment.ANSWER);
    controller.pause().resume();
    // The root stack is remembered so the short press must bring back exactly this list after
    // Contact was pushed on top (size 2).
    List<String> root = Pages.stack();
    activity.load(Uri.parse("https://en.shop.example/Service/Contact"), UriActivity.UriRole.PUSH);
    assertEquals(2, Pages.stack().size());
    drawer.closeDrawer(Gravity.START, false);
    // press(0) skips idling, so down and up share one time: a short tap that only the unlocked
    // developer gets to use.
    press(0);
    assertEquals(root, Pages.stack());
    // The drawer opens with an animation, and 20 frames let it settle before the check.
    Launch.frames(activity, 20);
    assertTrue(drawer.isDrawerOpen(Gravity.START));

    // Each round closes the drawer without animation and checks that the hint is still hidden, so
    // the hint may appear only after the third click open.
    for (int open = 1; open <= 3; open++) {
      drawer.closeDrawer(Gravity.START, false);
      assertEquals(View.INVISIBLE, hint.getVisibility());
      shadowOf(activity).clickMenuItem(android.R.id.home);
    }
    assertEquals(View.VISIBLE, hint.getVisibility());
  }

  /** Types text into the one password dialog and confirms it. */
  private void answer(String text) {
    List<Fragment> dialogs = activity.getSupportFragmentManager().getFragments().stream()
        .filter(fragment -> fragment instanceof PasswordDialogFragment).collect(Collectors.toList());
    assertEquals(1, dialogs.size());
    AlertDialog password = (AlertDialog) ((PasswordDialogFragment) dialogs.get(0)).getDialog();
    ((EditText) shadowOf(password).getView()).setText(text);
    password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs the dialog's dismissal and the answer's handling before the caller checks the result.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void press(long millis) {
    View logo = activity.findViewById(R.id.logo);
    // Both events share the down time; the up event's time is down + millis, so the handler sees
    // the length of the press.
    long down = SystemClock.uptimeMillis();
    logo.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
    if (millis > 0) {
      // idleFor moves the clock forward, so delayed callbacks fire while the finger is still down.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
    logo.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 0, 0, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }
}
