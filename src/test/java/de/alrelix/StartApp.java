package de.alrelix;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.alrelix.shop.Shop;
import de.alrelix.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Starts the app (README): the shop stand-in, then MainActivity with the launcher intent; prints
 * what the screen shows once the meta data has arrived.
 */
@RunWith(AppTestRunner.class)
public class StartApp {

  @Test
  public void start() {
    Shop.start();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    View search = activity.findViewById(R.id.search);
    Wait.until(() -> search.getVisibility() == View.VISIBLE
        || activity.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
    System.out.println("=== screen of " + activity.getClass().getSimpleName() + " ===");
    print(activity.getWindow().getDecorView(), "");
  }

  private static void print(View view, String indent) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
    String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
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
