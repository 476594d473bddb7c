/*
 * Checks how UserUtil gets a mobile token from the test shop and keeps it. Opening the user page
 * makes it fetch and store a token. When the shop sets an NLM cookie, the page's next finished
 * load fetches a new token. An explicit relogin passes the fresh token to the caller's callback.
 * Every token is checked against Shop.mobileToken for the same UUID.
 */
package de.alrelix.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.CookieManager;

import de.alrelix.AppTestRunner;
import de.alrelix.Wait;
import de.alrelix.shop.Shop;
import de.alrelix.ui.main.MainActivity;
import de.alrelix.ui.web.Pages;
import de.alrelix.ui.web.WebFragment;
import de.alrelix.util.LocalizeUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class UserUtilTest {

  @Test
  public void userPageGetsAndStoresATokenThenTheNlmCookieReloginsForANewOne() {
    String base = LocalizeUtil.getBaseUrl();
    Shop shop = Shop.start();
    MainActivity activity = Pages.start();
    WebFragment start = Pages.top(activity, base + "/");
    Pages.finish(start);
    // This instance has no callback and only reads the stored token, which stays empty until the
    // user page has loaded.
    UserUtil stored = new UserUtil(Uri.parse(base), activity, null);
    assertEquals("", stored.getToken());

    Pages.click(start, base + "/User");
    WebFragment user = Pages.top(activity, base + "/User");
    Pages.finish(user);
    // The token arrives asynchronously after the user page finishes.
    Wait.until(() -> !stored.getToken().isEmpty());
    String token = stored.getToken();
    assertEquals(shop.mobileToken(stored.getUUID()), token);

    // The shop marks the session as not logged in (NLM): the page's next load logs in again.
    assertTrue(CookieManager.getInstance().getCookie(base).contains("NLM="));
    // Finishing the page again, with the NLM cookie present, is what triggers the new login.
    Pages.finish(user);
    Wait.until(() -> !stored.getToken().equals(token));
    assertEquals(shop.mobileToken(stored.getUUID()), stored.getToken());
  }

  @Test
  public void reloginHandsTheNewTokenToTheCallersCallback() {
    Shop shop = Shop.start();
    UserUtil util = new UserUtil(Uri.parse(LocalizeUtil.getBaseUrl()), Pages.start(), null);
    List<String> tokens = new ArrayList<>();
    util.userRequestCallback = new UserRequestCallback() {
      @Override public void getToken(String token) {
        tokens.add(token);
      }

      @Override public void getColor(String newColor) {}

      @Override public void relogin() {}
    };
    // The first request sets the baseline token; relogin must then deliver a second token that
    // differs from it.
    util.requestNewToken();
    Wait.until(() -> tokens.size() == 1);
    util.relogin();
    Wait.until(() -> tokens.size() == 2);
    assertEquals(shop.mobileToken(util.getUUID()), tokens.get(1));
    assertNotEquals(tokens.get(0), tokens.get(1));
  }
}
