/*
 * Exercises the flows that MetaData defines on top of the page stack. Loading a flow's start URI
 * opens a ScreenPagerFragment dialog whose pages are kept in getFlowDialogStack, while Pages.stack
 * keeps the main content. Pages.finish marks a page's load as done, and a click on a page that has
 * not finished counts as a correcting redirect that replaces that page. The tests leave flows
 * through the close button, the back key, confirmed and silent exit rules, and an exit into
 * another flow. flowPager reads the top dialog, answer clicks a confirmation button and waits
 * until it is gone, and flow lists the flow's URIs.
 */
package de.alrelix.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;

import de.alrelix.AppTestRunner;
import de.alrelix.R;
import de.alrelix.Wait;
import de.alrelix.data.meta.MetaData;
import de.alrelix.ui.general.BaseDialogFragment;
import de.alrelix.ui.web.Pages;
import de.alrelix.ui.web.WebFragment;
import de.alrelix.util.LocalizeUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MainActivityFlowTest {

  /**
   * Every expected URI is built from the configured base URL, so the flow rules match it.
   */
  private final String base = LocalizeUtil.getBaseUrl();
  private MainActivity activity;

  @Test
  public void startUriOpensModalPagerNoneRuleStaysCloseAndBackLeave() {
    activity = Pages.start();
    WebFragment root = Pages.top(activity, base + "/");
    // The root must be finished first, otherwise the checkout load would replace it as a
    // correction instead of starting the flow.
    Pages.finish(root);
    assertTrue(Pages.click(root, base + "/Checkout"));
    WebFragment checkout = Pages.top(activity, base + "/Checkout");
    ScreenPagerFragment pager = flowPager();
    // The checkout pager is full screen and slides in from the bottom, while its pages stay off
    // the main stack, which still holds only the root.
    assertTrue(pager.isFullScreen());
    assertEquals(R.style.SlideBottomDialogAnimation, pager.getDialog().getWindow().getAttributes().windowAnimations);
    assertEquals(List.of(base + "/"), Pages.stack());

    Pages.finish(checkout);
    assertTrue(Pages.click(checkout, base + "/Checkout/Address"));
    Pages.top(activity, base + "/Checkout/Address");
    // Further checkout pages reuse the same pager, and the flow stack grows to two entries.
    assertSame(pager, flowPager());
    assertEquals(List.of(base + "/Checkout", base + "/Checkout/Address"), flow());

    // Closing the pager ends the flow: no current flow, an empty flow stack, and the main stack
    // unchanged.
    pager.getView().findViewById(R.id.close).performClick();
    Wait.until(() -> flowPager() == null);
    assertNull(MetaData.sharedMetaData.getCurrentFlow());
    assertEquals(List.of(), flow());
    assertEquals(List.of(base + "/"), Pages.stack());

    assertTrue(Pages.click(Pages.top(activity, base + "/"), base + "/Checkout"));
    Pages.top(activity, base + "/Checkout");
    // Back closes the drawer first, which the first start opens.
    ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START, false);
    // The back key goes to the pager's dialog, because that dialog rather than the activity gets
    // key events while it shows.
    flowPager().getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    Wait.until(() -> flowPager() == null);
    assertNull(MetaData.sharedMetaData.getCurrentFlow());
    assertEquals(List.of(base + "/"), Pages.stack());
  }

  @Test
  public void exitRulesAndCorrectingLoadsUndoTheLoadBefore() {
    WebFragment checkout = openCheckout();
    Pages.finish(checkout);
    // The order page redirects before it finished: its push is undone, the thank-you rule replaces.
    Pages.click(checkout, base + "/Checkout/Order");
    // Order was never finished, so the click from it to Thanks replaces Order, and Thanks ends up
    // alone in the flow.
    Pages.click(Pages.top(activity, base + "/Checkout/Order"), base + "/Checkout/Thanks");
    WebFragment thanks = Pages.top(activity, base + "/Checkout/Thanks");
    assertEquals(List.of(base + "/Checkout/Thanks"), flow());
    Pages.finish(thanks);

    // confirm: No stays in the flow, Yes leaves it and opens the URI.
    Pages.click(thanks, base + "/product/1001");
    // The message is read from the exit rule, so the dialog is looked up by the same text the app
    // shows.
    String message = MetaData.sharedMetaData.getCurrentFlow().getRule(Uri.parse(base + "/product/1001"))
        .getExitConfirmationMessage();
    // No keeps the pager and leaves both stacks exactly as they were.
    answer(message, DialogInterface.BUTTON_NEGATIVE);
    assertNotNull(flowPager());
    assertEquals(List.of(base + "/Checkout/Thanks"), flow());
    assertEquals(List.of(base + "/"), Pages.stack());
    // The link is clicked again, because the refused exit left nothing pending.
    Pages.click(thanks, base + "/product/1001");
    answer(message, DialogInterface.BUTTON_POSITIVE);
    Wait.until(() -> flowPager() == null);
    // Yes closes the flow and pushes the product onto the main stack after the root.
    assertEquals(List.of(base + "/", base + "/product/1001"), Pages.stack());
    // Its redirect corrects it without asking again.
    Pages.click(Pages.top(activity, base + "/product/1001"), base + "/product/1002");
    WebFragment product = Pages.top(activity, base + "/product/1002");
    assertNull(Pages.confirmDialog(activity, message));
    assertNull(MetaData.sharedMetaData.getCurrentFlow());
    assertEquals(List.of(base + "/", base + "/product/1002"), Pages.stack());

    // silent: leaves the flow and resets the content to the URI.
    Pages.finish(product);
    Pages.click(product, base + "/Checkout");
    checkout = Pages.top(activity, base + "/Checkout");
    Pages.finish(checkout);
    // The exit to the cart is silent: no dialog, an empty flow stack, and a main stack reset to
    // the cart alone.
    Pages.click(checkout, base + "/cart");
    Wait.until(() -> flowPager() == null);
    assertNull(Pages.confirmDialog(activity, message));
    assertEquals(List.of(), flow());
    assertEquals(List.of(base + "/cart"), Pages.stack());
  }

  @Test
  public void exitConfirmedIntoAnotherFlowsStartShowsThatFlowsOwnPager() {
    WebFragment checkout = openCheckout();
    ScreenPagerFragment checkoutPager = flowPager();
    Pages.finish(checkout);
    Pages.click(checkout, base + "/Newsletter");
    // Confirming an exit whose target starts another flow opens that flow's own pager, which is
    // not full screen.
    answer(MetaData.sharedMetaData.getCurrentFlow().getRule(Uri.parse(base + "/Newsletter"))
        .getExitConfirmationMessage(), DialogInterface.BUTTON_POSITIVE);
    Pages.top(activity, base + "/Newsletter");
    assertEquals("Newsletter", MetaData.sharedMetaData.getCurrentFlow().getTitle());
    assertNotSame(checkoutPager, flowPager());
    assertFalse(flowPager().isFullScreen());
    assertEquals(List.of(base + "/Newsletter"), flow());
  }

  /** Starts the app and follows the start page's link into the checkout flow. */
  private WebFragment openCheckout() {
    activity = Pages.start();
    WebFragment root = Pages.top(activity, base + "/");
    Pages.finish(root);
    Pages.click(root, base + "/Checkout");
    return Pages.top(activity, base + "/Checkout");
  }

  private ScreenPagerFragment flowPager() {
    // Runs Wait once with a condition that is already true before the top dialog is read.
    Wait.until(() -> true);
    // Returns null when no pager is showing, which the waits on flowPager() == null depend on.
    return (ScreenPagerFragment) BaseDialogFragment.getTopDialog(activity, 1);
  }

  private void answer(String message, int button) {
    Pages.confirmDialog(activity, message).getButton(button).performClick();
    // Waits until the dialog with that message is gone, so the following assertions see the
    // answer's effect.
    Wait.until(() -> Pages.confirmDialog(activity, message) == null);
  }

  private static List<String> flow() {
    return Pages.uris(MetaData.sharedMetaData.getFlowDialogStack());
  }
}
