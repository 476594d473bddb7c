/*
 * Launches MainActivity against the shop and plays the web view's part, because Robolectric's
 * WebView loads nothing. It calls the view's WebViewClient callbacks directly to start, finish or
 * follow a page. It also sends requests to the shop over HttpURLConnection, sharing the
 * CookieManager's cookies. Tests use top to find the page to act on, which follows the flow's
 * modal pager while a flow is running. Each action ends with Wait.until and an always-true
 * condition as a settle step before the next assertion.
 */
package de.alrelix.ui.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import de.alrelix.R;
import de.alrelix.Launch;
import de.alrelix.Wait;
import de.alrelix.data.meta.MetaData;
import de.alrelix.ui.general.BaseDialogFragment;
import de.alrelix.ui.main.ConfirmDialogFragment;
import de.alrelix.ui.main.MainActivity;
import de.alrelix.ui.main.ScreenPagerFragment;
import de.alrelix.ui.main.UriLoaderFragment;
import de.alrelix.ui.main.UriStack;
import de.alrelix.ui.util.UniqueUri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;


/** Starts the app against the shop and plays the web view's part for the page shown on top. */
public final class Pages {

  private Pages() {}

  /** The launched MainActivity once its root page shows. */
  public static MainActivity start() {
    MainActivity activity = Launch.main().get();
    Wait.until(() -> top(activity) != null);
    return activity;
  }

  /** The page of the flow's modal pager while a flow is active, else of the content pager. */
  public static UriLoaderFragment top(MainActivity activity) {
    MetaData metaData = MetaData.sharedMetaData;
    // While a flow is running, the pager is taken from the top dialog rather than from the tagged
    // content pager.
    ScreenPagerFragment pager = metaData != null && metaData.getCurrentFlow() != null
        ? (ScreenPagerFragment) BaseDialogFragment.getTopDialog(activity, 1)
        : (ScreenPagerFragment) activity.getSupportFragmentManager().findFragmentByTag("contentPagerFragment");
    UriLoaderFragment page = pager != null ? pager.accessLastItem() : null;
    // A page without a view is not shown yet, so it counts as absent and callers keep waiting.
    return page != null && page.getView() != null ? page : null;
  }

  /** The top page once it shows url. */
  public static WebFragment top(MainActivity activity, String url) {
    // top is looked up again on every poll, because the pager's last item changes as pages load.
    Wait.until(() -> top(activity) != null && top(activity).getUri().toString().equals(url));
    return (WebFragment) top(activity);
  }

  public static MyWebView webView(UriLoaderFragment page) {
    // The web view is the first child of content_layout.
    return (MyWebView) ((ViewGroup) page.getView().findViewById(R.id.content_layout)).getChildAt(0);
  }

  /** The page's URL starts and finishes loading. */
  public static void finish(WebFragment page) {
    MyWebView webView = webView(page);
    String url = page.getUri().toString();
    // Calling start and then finish in that order mirrors a real load, since the fragment's
    // callbacks are written for that sequence.
    shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    Wait.until(() -> true);
  }

  /** A link to url is followed on the page; true when the app took it over. */
  public static boolean click(WebFragment page, String url) {
    MyWebView webView = webView(page);
    // shouldOverrideUrlLoading's answer is passed through unchanged: true means the app opened the
    // link itself.
    boolean overridden = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    Wait.until(() -> true);
    return overridden;
  }

  /** The URIs of the content pager's stack. */
  public static List<String> stack() {
    return uris(MetaData.sharedMetaData.getContentPagerStack());
  }

  public static List<String> uris(UriStack stack) {
    List<String> uris = new ArrayList<>();
    for (UniqueUri uri : stack.getUris()) {
      uris.add(uri.getUri().toString());
    }
    return uris;
  }

  /** The activity's confirmation dialog that shows message, or null. */
  public static AlertDialog confirmDialog(MainActivity activity, String message) {
    Wait.until(() -> true);
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      // Confirmation dialogs are told apart by their extraMessage argument.
      if (fragment instanceof ConfirmDialogFragment && message.equals(fragment.getArguments().getString("extraMessage"))) {
        return (AlertDialog) ((ConfirmDialogFragment) fragment).getDialog();
      }
    }
    return null;
  }

  /**
   * Requests url from the shop as the web view would, with its cookies, and keeps the cookies it
   * sets; returns the redirect target, if any.
   */
  public static String request(String method, String url) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setRequestMethod(method);
    // Redirects are not followed, so the Location header can be handed to the caller, who then
    // follows it as a page link.
    connection.setInstanceFollowRedirects(false);
    // The web view's cookies go along, so the shop sees the same session as the pages.
    connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
    // Reading the response code sends the request, and the headers can only be read after that.
    connection.getResponseCode();
    for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
      // The header map includes a null key for the status line, and equalsIgnoreCase returns false
      // for it, so it is skipped.
      if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
        for (String cookie : header.getValue()) {
          CookieManager.getInstance().setCookie(url, cookie);
        }
      }
    }
    // Null when the response carries no redirect.
    return connection.getHeaderField("Location");
  }
}
