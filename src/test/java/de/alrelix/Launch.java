/*
 * Both helpers act on the main looper. main calls Shop.start(), builds and sets up MainActivity,
 * then waits on the search view. frames steps the looper clock and draws the window after each
 * step.
 */
package de.alrelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import de.alrelix.shop.Shop;
import de.alrelix.ui.main.MainActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as the launcher does, against the shop stand-in. */
public final class Launch {

  private Launch() {}

  /** Starts the shop and MainActivity with the launcher intent; returns once the meta data has arrived. */
  public static ActivityController<MainActivity> main() {
    Shop.start();
    // setup() drives create, start, postCreate, resume and visible, so the view tree exists when
    // it returns.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    View search = controller.get().findViewById(R.id.search);
    // Wait.until idles the main looper between checks, so responses delivered there can make the
    // view visible.
    Wait.until(() -> search.getVisibility() == View.VISIBLE);
    return controller;
  }

  /**
   * Lets posted work and animations run for count frames of 50 ms, drawing each as the display
   * would: drawers slide and pagers scroll only while they are drawn.
   */
  public static void frames(Activity activity, int count) {
    View decor = activity.getWindow().getDecorView();
    // The bitmap takes the decor's current size, so the window must be laid out: zero width or
    // height makes createBitmap throw.
    Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
    for (int frame = 0; frame < count; frame++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      decor.draw(canvas);
    }
  }
}
