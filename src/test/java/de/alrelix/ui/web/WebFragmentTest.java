/*
 * Checks how WebFragment handles pages by driving the web view's callbacks through Pages. A
 * finished page hides the loading view, injects a footer script and updates the cart badge. A
 * thank-you page reports the order to analytics and conversion tracking, and asks for a rating
 * only once. Links are pushed, replaced or used to correct the top page according to their path,
 * whether the page has finished, and the MobileAppUrlRole parameter. JavaScript alert, confirm and
 * prompt become dialogs that answer back. A load error or a 30-second timeout shows an error view
 * whose retry reloads the page.
 */
package de.alrelix.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import de.alrelix.AppTestRunner;
import de.alrelix.R;
import de.alrelix.Wait;
import de.alrelix.shop.Shop;
import de.alrelix.ui.main.MainActivity;
import de.alrelix.util.LocalizeUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class WebFragmentTest {

  private final String base = LocalizeUtil.getBaseUrl();

  @Test
  public void finishedPageGetsFooterAndCartAndAnOrderIsReportedThenRatedOnce() throws Exception {
    MainActivity activity = Pages.start();
    WebFragment root = Pages.top(activity, base + "/");
    // Starting the app has already asked the web view to load the root URL.
    assertEquals(base + "/", shadowOf(Pages.webView(root)).getLastLoadedUrl());
    // The page puts two of a product into the cart.
    int variation = Shop.start().catalogue().products[0].variationId;
    // Adds two items directly, as the page itself would, so the shop's cart count is 2 when the
    // page finishes.
    Pages.request("POST", base + "/MobileAppService/AddToCart?variationId=" + variation + "&amount=2");
    Pages.finish(root);
    assertEquals(View.INVISIBLE, root.getView().findViewById(R.id.loading_view).getVisibility());
    String footer = shadowOf(Pages.webView(root)).getLastLoadedUrl();
    // After finishing, the last load is a javascript: URL that adds the footer, including the
    // contact link.
    assertTrue(footer, footer.startsWith("javascript:") && footer.contains("mobile-app-footer")
        && footer.contains(base + "/Service/Contact"));
    TextView badge = (TextView) activity.findViewById(R.id.cart_count);
    assertEquals("2", badge.getText().toString());

    // The order redirects to the thank-you page, which carries the order info.
    String thanks = Pages.request("GET", base + "/Checkout/Order");
    Tracker tracker = lastTracker();
    // Hit and report counts are taken before the order, so only entries added by the thank-you
    // page are checked.
    int hitsBefore = tracker.sentHits.size();
    int reportsBefore = AdWordsConversionReporter.reports.size();
    assertTrue(Pages.click(root, thanks));
    Pages.finish(Pages.top(activity, thanks));
    List<Map<String, String>> hits = new ArrayList<>(tracker.sentHits.subList(hitsBefore, tracker.sentHits.size()));
    // Only transaction and item hits are kept, so hits of any other type do not disturb the count
    // of two.
    hits.removeIf(hit -> !hit.get("&t").equals("transaction") && !hit.get("&t").equals("item"));
    assertEquals(2, hits.size());
    assertEquals("transaction", hits.get(0).get("&t"));
    assertEquals("item", hits.get(1).get("&t"));
    // Both hits share one transaction id; the item's quantity of 2 matches the cart, and its code
    // is the product id.
    assertEquals(hits.get(0).get("&ti"), hits.get(1).get("&ti"));
    assertEquals("2", hits.get(1).get("&iq"));
    assertEquals(String.valueOf(Shop.start().catalogue().products[0].id), hits.get(1).get("&ic"));
    assertEquals(reportsBefore + 1, AdWordsConversionReporter.reports.size());
    // The conversion report's value equals the transaction hit's revenue.
    assertEquals(hits.get(0).get("&tr"), AdWordsConversionReporter.reports.get(reportsBefore).value);
    // After the order the cart is empty, so the badge is hidden.
    assertEquals(View.INVISIBLE, badge.getVisibility());

    String rate = activity.getString(R.string.dlg_message_please_rate);
    Pages.confirmDialog(activity, rate).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Wait.until(() -> Pages.confirmDialog(activity, rate) == null);
    // Accepting the rating request opens the app's store page.
    assertEquals("market://details?id=de.alrelix",
        shadowOf(activity).getNextStartedActivity().getData().toString());
    // The next order page asks no more.
    assertTrue(Pages.click(Pages.top(activity, thanks), thanks + "&again"));
    Pages.finish(Pages.top(activity, thanks + "&again"));
    assertNull(Pages.confirmDialog(activity, rate));
  }

  @Test
  public void linkRolesPushReplaceCorrectAndTheUrisRoleParameter() {
    MainActivity activity = Pages.start();
    WebFragment root = Pages.top(activity, base + "/");
    Pages.finish(root);
    // The same path replaces the page, another path is pushed.
    assertTrue(Pages.click(root, base + "/?tab=1"));
    WebFragment replaced = Pages.top(activity, base + "/?tab=1");
    assertEquals(List.of(base + "/?tab=1"), Pages.stack());
    Pages.finish(replaced);
    assertTrue(Pages.click(replaced, base + "/product/1001"));
    WebFragment pushed = Pages.top(activity, base + "/product/1001");
    assertEquals(List.of(base + "/?tab=1", base + "/product/1001"), Pages.stack());
    // A page no longer on top leaves its links to the web view.
    assertFalse(Pages.click(replaced, base + "/product/1002"));
    // A link before the page finished corrects the page's own URI.
    assertTrue(Pages.click(pushed, base + "/product/1002"));
    WebFragment corrected = Pages.top(activity, base + "/product/1002");
    assertEquals(List.of(base + "/?tab=1", base + "/product/1002"), Pages.stack());
    // The URI's own role wins; an unknown one keeps the requested role.
    Pages.finish(corrected);
    // The reset role drops every earlier entry, leaving only the cart page.
    assertTrue(Pages.click(corrected, base + "/cart?MobileAppUrlRole=reset"));
    WebFragment reset = Pages.top(activity, base + "/cart?MobileAppUrlRole=reset");
    assertEquals(List.of(base + "/cart?MobileAppUrlRole=reset"), Pages.stack());
    Pages.finish(reset);
    // The sideways role is unknown, so the link keeps the role its path gets and is pushed on top,
    // making two entries.
    assertTrue(Pages.click(reset, base + "/product/1003?MobileAppUrlRole=sideways"));
    Pages.top(activity, base + "/product/1003?MobileAppUrlRole=sideways");
    assertEquals(2, Pages.stack().size());
  }

  @Test
  public void jsAlertConfirmAndPromptHandTheAnswerBack() {
    MainActivity activity = Pages.start();
    WebFragment root = Pages.top(activity, base + "/");
    MyWebView webView = Pages.webView(root);
    WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
    List<JsResult> done = new ArrayList<>();

    // Each JsResult reports to done only when it is confirmed, so membership in done means the
    // page got a positive answer.
    JsResult alert = new JsResult(done::add);
    assertTrue(chrome.onJsAlert(webView, base + "/", "Saved", alert));
    AlertDialog dialog = jsDialog(root, "Saved");
    // An alert offers only the OK button; the negative button is hidden.
    assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Wait.until(() -> done.contains(alert));
    assertTrue(alert.getResult());

    JsResult confirm = new JsResult(done::add);
    assertTrue(chrome.onJsConfirm(webView, base + "/", "Delete?", confirm));
    jsDialog(root, "Delete?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    Wait.until(() -> shadowOf(confirm).wasCancelled());
    // Cancelling a confirm never reaches the confirm callback, so the result is not added to done.
    assertFalse(done.contains(confirm));

    JsPromptResult prompt = new JsPromptResult(done::add);
    assertTrue(chrome.onJsPrompt(webView, base + "/", "Name?", "Anna", prompt));
    dialog = jsDialog(root, "Name?");
    EditText input = (EditText) dialog.findViewById(android.R.id.input);
    // The prompt's default text is filled into the input, and the edited text is what returns to
    // the page.
    assertEquals("Anna", input.getText().toString());
    input.setText("Ben");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Wait.until(() -> done.contains(prompt));
    assertTrue(prompt.getResult());
    assertEquals("Ben", prompt.getStringResult());
  }

  @Test
  public void timeoutAndLoadErrorShowTheErrorViewAndRetryLoadsAgain() {
    MainActivity activity = Pages.start();
    WebFragment root = Pages.top(activity, base + "/");
    MyWebView webView = Pages.webView(root);
    WebViewClient client = shadowOf(webView).getWebViewClient();
    View error = root.getView().findViewById(R.id.layout_error);
    TextView message = (TextView) root.getView().findViewById(R.id.text_message);

    // An error reported after the page started shows the error view.
    client.onPageStarted(webView, base + "/", null);
    client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", base + "/");
    assertEquals(View.VISIBLE, error.getVisibility());
    // The web view finishes its error page: the error stays.
    client.onPageFinished(webView, base + "/");
    assertEquals(View.VISIBLE, error.getVisibility());
    retryLoadsAndFinishes(root, error);

    client.onPageStarted(webView, base + "/", null);
    // Idling 29 seconds after the start leaves the error hidden, and the 30th second triggers the
    // timeout.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
    assertEquals(View.INVISIBLE, error.getVisibility());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(View.VISIBLE, error.getVisibility());
    // The timeout message mentions the 30 seconds.
    assertTrue(message.getText().toString().contains("30"));
    retryLoadsAndFinishes(root, error);
  }

  /**
   * Right after retry is clicked, the error view is gone and the loading view shows. The loading
   * view hides once the reloaded page finishes, and the footer is injected again.
   */
  private static void retryLoadsAndFinishes(WebFragment page, View error) {
    View loading = page.getView().findViewById(R.id.loading_view);
    // The web view loads what it is asked to load next, then nothing more on its own.
    shadowOf(Pages.webView(page)).performSuccessfulPageLoadClientCallbacks();
    page.getView().findViewById(R.id.button_retry).performClick();
    shadowOf(Pages.webView(page)).performNoPageLoadClientCallbacks();
    assertEquals(View.INVISIBLE, error.getVisibility());
    assertEquals(View.VISIBLE, loading.getVisibility());
    Wait.until(() -> loading.getVisibility() == View.INVISIBLE);
    assertTrue(shadowOf(Pages.webView(page)).getLastLoadedUrl().contains("mobile-app-footer"));
  }

  private static AlertDialog jsDialog(WebFragment page, String message) {
    Wait.until(() -> true);
    // JavaScript dialogs live in the page's child fragment manager and are matched by their
    // message argument. The test fails if none matches.
    for (Fragment fragment : page.getChildFragmentManager().getFragments()) {
      if (fragment instanceof JsDialogFragment && message.equals(fragment.getArguments().getString("message"))) {
        return (AlertDialog) ((JsDialogFragment) fragment).getDialog();
      }
    }
    throw new AssertionError("no dialog " + message);
  }

  private static Tracker lastTracker() {
    // Takes the last tracker in the analytics instance's list.
    List<Tracker> trackers = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).trackers;
    return trackers.get(trackers.size() - 1);
  }
}
