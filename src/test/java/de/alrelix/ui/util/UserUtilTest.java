package de.alrelix.ui.util;

import static org.junit.Assert.assertEquals;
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
    UserUtil stored = new UserUtil(Uri.parse(base), activity, null);
    assertEquals("", stored.getToken());

    Pages.click(start, base + "/User");
    WebFragment user = Pages.top(activity, base + "/User");
    Pages.finish(user);
    Wait.until(() -> !stored.getToken().isEmpty());
    String token = stored.getToken();
    assertEquals(shop.mobileToken(stored.getUUID()), token);

    // The shop marks the session as not logged in (NLM): the page's next load logs in again.
    assertTrue(CookieManager.getInstance().getCookie(base).contains("NLM="));
    Pages.finish(user);
    Wait.until(() -> !stored.getToken().equals(token));
    assertEquals(shop.mobileToken(stored.getUUID()), stored.getToken());
  }
}
