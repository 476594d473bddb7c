package de.alrelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.alrelix.AppTestRunner;
import de.alrelix.R;
import de.alrelix.Wait;
import de.alrelix.shop.Shop;
import de.alrelix.ui.main.MainActivity;
import de.alrelix.ui.web.MyWebView;
import de.alrelix.ui.web.Pages;
import de.alrelix.ui.web.WebFragment;
import de.dordefen.android.VoucherActivity;
import de.dordefen.android.data.Metadata;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class NetScaleNowUtilTest {

  @Test
  public void voucherUriWithoutUserOnlyStopsLoadingWithUserOpensVoucherScreen() throws Exception {
    // This check works on the URI alone and needs neither the shop nor an activity.
    assertFalse(NetScaleNowUtil.isNetScaleNowUri(Uri.parse("mailto:service@shop.example")));
    String base = LocalizeUtil.getBaseUrl();
    Shop.User user = Shop.start().catalogue().user;
    MainActivity activity = Pages.start();
    WebFragment start = Pages.top(activity, base + "/");
    Pages.finish(start);
    View loading = start.getView().findViewById(R.id.loading_view);
    MyWebView webView = Pages.webView(start);
    // The link goes straight into the web view client, as a tap on it would.
    shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "/Dankeschoen-waehlen");
    // The loading view is visible immediately after the call, while the check for a user is still
    // running.
    assertEquals(View.VISIBLE, loading.getVisibility());
    Wait.until(() -> loading.getVisibility() != View.VISIBLE);
    // peekNextStartedActivity leaves the queue unchanged. Null means nothing was started.
    assertNull(shadowOf(activity).peekNextStartedActivity());

    // Shop.login marks the session as logged in when e-mail and password match the catalogue user,
    // then redirects to /User.
    Pages.request("POST", base + "/User/Login?email=" + user.email + "&password=" + user.password);
    shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "/Dankeschoen-waehlen");
    Wait.until(() -> loading.getVisibility() != View.VISIBLE);
    // getNextStartedActivity takes the intent off the queue, unlike the peek above.
    Intent voucher = shadowOf(activity).getNextStartedActivity();
    assertEquals(VoucherActivity.class.getName(), voucher.getComponent().getClassName());
    // The catalogue's gender text, upper-cased with Locale.ROOT, must name a Metadata.Gender
    // constant, or valueOf throws before the comparison.
    assertEquals(Metadata.Gender.valueOf(user.gender.toUpperCase(Locale.ROOT)), voucher.getSerializableExtra("gender"));
    assertEquals(user.zipCode, voucher.getStringExtra("zip_code"));
  }
}
