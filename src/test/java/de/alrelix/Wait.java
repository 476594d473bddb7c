/*
 * until repeats three steps: it idles the main looper, tests the condition and sleeps 20 ms. It
 * fails once about 20 seconds of wall-clock time have passed without the condition holding.
 */
package de.alrelix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.function.BooleanSupplier;

/** Idles the main looper, where Volley and Retrofit deliver, until a condition holds. */
public final class Wait {

  private Wait() {}

  public static void until(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 20000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("condition not met in time");
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
