/*
 * Drives the leaflet screen through the main activity's side menu. openLeaflet clicks the menu row
 * titled Leaflet and waits for the product list, text reads a TextView under a parent view, and
 * dialogShows scans the shown dialogs for a message. The first test checks the list header and
 * first row, raises the amount, buys, checks the cart badge and cart cookie, and then deletes the
 * first product. The second test clears the cookies to get the login message, then stops the shop
 * server to get the offline message.
 */
package de.alrelix.ui.leaflet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.TextView;

import de.alrelix.AppTestRunner;
import de.alrelix.Launch;
import de.alrelix.R;
import de.alrelix.Wait;
import de.alrelix.shop.Shop;
import de.alrelix.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class LeafletFragmentTest {

  @Test
  public void menuLeafletListsRemovesAndBuysIntoCart() {
    MainActivity activity = Launch.main().get();
    ListView list = openLeaflet(activity);
    View screen = activity.findViewById(R.id.content_view);
    // Rows are laid out after the adapter fills, so getChildAt(0) would be null without this wait.
    Wait.until(() -> list.getChildCount() > 0);
    assertEquals(" - 4 products", text(screen, R.id.txt_products_count));
    View row = list.getChildAt(0);
    assertEquals("Sunfield - Classic|Orange juice|1 l|4001234500011|1.49 €|1 l = 1.49 €",
        text(row, R.id.txt_product_name) + "|" + text(row, R.id.txt_article_description) + "|"
            + text(row, R.id.txt_amount) + "|" + text(row, R.id.txt_artnr) + "|" + text(row, R.id.tv_price)
            + "|" + text(row, R.id.txt_ground_price));
    // The progress bar must be hidden again once the products are shown.
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());

    // Two increases followed by the buy click must add up to the 3 positions that the badge and
    // the cookie check below.
    row.findViewById(R.id.rl_increase).performClick();
    row.findViewById(R.id.rl_increase).performClick();
    ((ViewGroup) row.findViewById(R.id.rl_delete_buy_container)).getChildAt(1).performClick();
    // The buy button is child 1 of the delete/buy container; the delete button clicked further
    // down is child 0.
    TextView badge = (TextView) activity.findViewById(R.id.cart_count);
    Wait.until(() -> badge.getVisibility() == View.VISIBLE);
    assertEquals("3", badge.getText().toString());
    // NO_WRAP matters because a wrapped Base64 string ends in a newline, and then the contains
    // check would fail.
    assertTrue(CookieManager.getInstance().getCookie("https://en.shop.example/").contains("MobileAppCart="
        + Base64.encodeToString("{\"PositionCount\":3}".getBytes(), Base64.NO_WRAP)));

    ((ViewGroup) list.getChildAt(0).findViewById(R.id.rl_delete_buy_container)).getChildAt(0).performClick();
    // Deleting drops the adapter count from 4 to 3, and the header text follows that count.
    Wait.until(() -> list.getAdapter().getCount() == 3);
    assertEquals(" - 3 products", text(screen, R.id.txt_products_count));
    Wait.until(() -> list.getChildCount() > 0);
    // The product that was second before the delete is now the first row.
    assertEquals("Sunfield - Fresh", text(list.getChildAt(0), R.id.txt_product_name));
  }

  @Test
  public void refusedAndUnreachableLoadsShowTheirMessages() {
    ActivityController<MainActivity> controller = Launch.main();
    // Without cookies there is no session, so the leaflet load is refused with the login message.
    CookieManager.getInstance().removeAllCookies(null);
    openLeaflet(controller.get());
    Wait.until(() -> dialogShows("Please log in first."));
    // start returns the running server, and stop takes it down; the test relies on resuming the
    // activity to load again, which now cannot connect.
    Shop.start().stop();
    controller.pause().resume();
    Wait.until(() -> dialogShows("No internet connection."));
  }

  /** Picks the menu's Leaflet entry. */
  private static ListView openLeaflet(MainActivity activity) {
    ViewGroup menu = (ViewGroup) activity.findViewById(R.id.left_drawer).findViewById(R.id.layout);
    // The loop does not break after a match, so every row labelled Leaflet gets clicked.
    for (int i = 0; i < menu.getChildCount(); i++) {
      if (text(menu.getChildAt(i), R.id.text).equals("Leaflet")) {
        menu.getChildAt(i).performClick();
      }
    }
    // The leaflet layout is attached after the click is handled, so its list stays null until
    // then.
    Wait.until(() -> activity.findViewById(R.id.products_list_view) != null);
    return (ListView) activity.findViewById(R.id.products_list_view);
  }

  private static String text(View parent, int id) {
    // This throws if the id is missing or does not belong to a TextView, which fails the test at
    // that spot.
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  /** Looks through every shown dialog: the integrity check's dialog may come at any time. */
  private static boolean dialogShows(String message) {
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      // ShadowDialog keeps dismissed dialogs in its list, so isShowing is checked before the
      // message is compared.
      if (dialog.isShowing() && text(dialog.getWindow().getDecorView(), android.R.id.message).equals(message)) {
        return true;
      }
    }
    return false;
  }
}
