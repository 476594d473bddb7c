/*
 * Prints the launched screen as an indented outline, one line per visible view that has text or an
 * id, two spaces deeper per level.
 */
package de.alrelix;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.alrelix.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Starts the app (README): the shop stand-in, then MainActivity with the launcher intent; prints
 * what the screen shows once the meta data has arrived.
 */
@RunWith(AppTestRunner.class)
public class StartApp {

  @Test
  public void start() {
    MainActivity activity = Launch.main().get();
    System.out.println("=== screen of " + activity.getClass().getSimpleName() + " ===");
    print(activity.getWindow().getDecorView(), "");
  }

  private static void print(View view, String indent) {
    // A hidden view's whole subtree is skipped, even children that are visible themselves.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
    // Views without an id have a non-positive id here and print no #name part.
    String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
    // A view with neither text nor id prints nothing, but its children are still visited.
    if (!text.isEmpty() || !id.isEmpty()) {
      System.out.println(indent + view.getClass().getSimpleName() + id + text);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }
}
