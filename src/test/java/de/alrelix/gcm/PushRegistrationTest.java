/*
 * Follows one push token through a login cycle by watching the token set that Shop.start()
 * returns. Page loads are completed by hand through Pages helpers and the WebView client's
 * callbacks, and Wait.until polls the set after each step.
 */
package de.alrelix.gcm;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import de.alrelix.AppTestRunner;
import de.alrelix.Launch;
import de.alrelix.Wait;
import de.alrelix.shop.Shop;
import de.alrelix.ui.main.MainActivity;
import de.alrelix.ui.web.MyWebView;
import de.alrelix.ui.web.Pages;
import de.alrelix.ui.web.WebFragment;
import de.alrelix.util.LocalizeUtil;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class PushRegistrationTest {

  @Test
  public void startRegistersLoginPageKeepsLogoutUnregistersLoginRegistersAgain() throws Exception {
    String base = LocalizeUtil.getBaseUrl();
    Set<String> tokens = Shop.start().pushTokens();
    MainActivity activity = Pages.start();
    // nanoTime makes the token unique, so a token left by another test cannot satisfy the checks.
    String token = "push-" + System.nanoTime();
    GcmSettings.setRegisteredGcmToken(activity, token);

    WebFragment start = Pages.top(activity, base + "/");
    Pages.finish(start);
    // After the start page finishes, the token must reach the shop's set.
    Wait.until(() -> tokens.contains(token));

    // The user opens the login page: it starts and finishes as the login page, nothing is sent.
    Pages.click(start, base + "/User/Login");
    WebFragment login = Pages.top(activity, base + "/User/Login");
    Pages.finish(login);
    // pushRegisterRequest is read by reflection; null means no registration request was made for
    // the login page.
    assertNull(ReflectionHelpers.getField(login, "pushRegisterRequest"));

    // The logout page started; the shop's redirect finishes it on the login page.
    Launch.frames(activity, 20);
    Pages.click(login, base + "/User/Logout");
    WebFragment logout = Pages.top(activity, base + "/User/Logout");
    MyWebView webView = Pages.webView(logout);
    // The client comes from the shadow so its callbacks can be called as the WebView would call
    // them.
    WebViewClient client = shadowOf(webView).getWebViewClient();
    client.onPageStarted(webView, base + "/User/Logout", null);
    // The finish URL is what the shop answers for a GET of the logout page, not the logout URL
    // itself.
    client.onPageFinished(webView, Pages.request("GET", base + "/User/Logout"));
    Wait.until(() -> !tokens.contains(token));

    // The login form posts to the login page; the shop sends the browser on to /User.
    Launch.frames(activity, 20);
    client.onPageStarted(webView, base + "/User/Login", null);
    Pages.click(logout, base + "/User");
    Pages.finish(Pages.top(activity, base + "/User"));
    Wait.until(() -> tokens.contains(token));
  }
}
