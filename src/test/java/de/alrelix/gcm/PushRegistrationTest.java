package de.alrelix.gcm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import de.alrelix.AppTestRunner;
import de.alrelix.R;
import de.alrelix.Wait;
import de.alrelix.shop.Shop;
import de.alrelix.ui.main.MainActivity;
import de.alrelix.ui.web.Pages;
import de.alrelix.ui.web.WebFragment;
import de.alrelix.util.LocalizeUtil;

import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class PushRegistrationTest {

  @Test
  public void startPageRegistersLoginPageUnregistersUserPageAfterLoginRegistersAgain() {
    String base = LocalizeUtil.getBaseUrl();
    Set<String> tokens = Shop.start().pushTokens();
    MainActivity activity = Pages.start();
    String token = "push-" + System.nanoTime();
    GcmSettings.setRegisteredGcmToken(activity, token);

    WebFragment start = Pages.top(activity, base + "/");
    Pages.finish(start);
    Wait.until(() -> tokens.contains(token));

    Pages.click(start, base + "/User/Login");
    WebFragment login = Pages.top(activity, base + "/User/Login");
    Pages.finish(login);
    // A display ends the pager's scroll to the pushed page with its next frames.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
    pager.computeScroll();
    pager.computeScroll();
    Wait.until(() -> !tokens.contains(token));

    // The login form posts to the login page; the shop sends the browser on to /User.
    shadowOf(Pages.webView(login)).getWebViewClient().onPageStarted(Pages.webView(login), base + "/User/Login", null);
    Pages.click(login, base + "/User");
    Pages.finish(Pages.top(activity, base + "/User"));
    Wait.until(() -> tokens.contains(token));
  }
}
