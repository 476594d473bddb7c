package de.alrelix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import de.alrelix.AppTestRunner;
import de.alrelix.R;
import de.alrelix.Wait;
import de.alrelix.api.ApiClient;
import de.alrelix.api.providers.CouponsProvider;
import de.alrelix.shop.Shop;
import de.alrelix.ui.main.MainActivity;
import de.alrelix.ui.web.Pages;
import de.alrelix.ui.web.WebFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class EventCouponsManagerTest {
  /**
   * The order must match the app's own request, because assertArrayEquals also compares order. The
   * same array is passed back as the granted permissions.
   */
  private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_COARSE_LOCATION};

  @Test
  public void yesAsksForLocationWhoseCouponMessageFromTheShopShows() {
    // The catalogue supplies the store position and the message template that the last assertion
    // rebuilds.
    Shop.Catalogue catalogue = Shop.start().catalogue();
    MainActivity activity = Pages.start();
    // Finishing the loaded start page is the step expected to raise the ask dialog, which
    // getLatestAlertDialog then picks up.
    Pages.finish(Pages.top(activity, LocalizeUtil.getBaseUrl() + "/"));
    AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(activity.getString(R.string.coupons_permission_request_message), shadowOf(ask).getMessage());
    ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Waiting for the dialog to close ensures the yes click has been handled before the permission
    // request is read.
    Wait.until(() -> !ask.isShowing());

    PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertArrayEquals(LOCATION, request.requestedPermissions);
    // Robolectric only records permission requests, so the test grants the permissions on the
    // application shadow and delivers the result callback itself. The grant makes later permission
    // checks pass, and the callback resumes the app's flow.
    shadowOf(activity.getApplication()).grantPermissions(LOCATION);
    activity.onRequestPermissionsResult(request.requestCode, LOCATION,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    Shop.Store store = catalogue.stores[0];
    // Placing the fix exactly on the first store makes Shop.checkLocation compute a = 0 and so km
    // = 0. That passes its km <= couponDistanceKm test for any distance of at least 0, so the
    // answer names this store.
    Location here = new Location(LocationManager.NETWORK_PROVIDER);
    here.setLatitude(store.latitude);
    here.setLongitude(store.longitude);
    shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    // Any dialog other than the ask dialog (compared by identity) means the coupon answer has
    // arrived.
    Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
    // The expected text is built the way Shop.checkLocation builds it: "{store}" is replaced by
    // the store's name.
    assertEquals(catalogue.couponMessage.replace("{store}", store.name),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
  }

  @Test
  public void theLocationAnswersCookiesAreStoredBeforeItsListenerRuns() {
    Shop.start();
    Pages.start();
    List<String> cookies = new ArrayList<>();
    // Only the loaded callback records anything, so a failed check leaves the list empty and the
    // Wait below never sees an entry. CheckLocation is not a session-only path in Shop.serve, so
    // every answer from it carries the MobileAppCart cookie.
    new CouponsProvider(new CouponsProvider.ProviderCallbacks() {
      @Override public void onCheckLocationFailed(Throwable t, int code) {}

      @Override public void onCheckLocationLoaded(String html) {
        // The cookies are read inside the callback itself, so the assertion shows what was stored
        // before the listener ran, not afterwards.
        cookies.add(ApiClient.getInstance().getCookies());
      }
    }).checkLocation(new Location(LocationManager.NETWORK_PROVIDER));
    Wait.until(() -> !cookies.isEmpty());
    // The stored cookie text is the failure message, so a failing run shows what was actually
    // there.
    assertTrue(cookies.get(0), cookies.get(0).startsWith(Shop.CART_COOKIE + "="));
  }

  @Test
  public void noAndEveryLaterPageAskNothing() {
    MainActivity activity = Pages.start();
    WebFragment start = Pages.top(activity, LocalizeUtil.getBaseUrl() + "/");
    Pages.finish(start);
    AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    // The negative button is the no answer, which should lead to no permission request at all.
    ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    Wait.until(() -> !ask.isShowing());
    // Null means the activity never requested any permission.
    assertNull(shadowOf(activity).getLastRequestedPermission());
    // Finishing the same page again would raise a new ask dialog if the no were not remembered.
    // assertSame proves the latest dialog is still the one already dismissed.
    Pages.finish(start);
    assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
  }
}
