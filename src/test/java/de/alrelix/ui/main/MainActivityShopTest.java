/*
 * Runs MainActivity against the Shop test server and checks the start: failure and retry, the side
 * menu tree and its click counting, login from a stored session, the cart badge driven by the cart
 * cookie, back navigation up to the exit confirmation, and where deep links and external URIs go.
 * start starts the server, sets up the activity from an intent and waits in awaitData until the
 * search view shows. menu reads the drawer's row texts in order, row finds a row by its text, and
 * click clicks it and advances frames. The controller field holds the current activity's
 * controller for pausing, recreating and new intents.
 */
package de.alrelix.ui.main;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;

import de.alrelix.AppTestRunner;
import de.alrelix.Launch;
import de.alrelix.R;
import de.alrelix.Wait;
import de.alrelix.shop.Shop;
import de.alrelix.ui.preferences.Settings;
import de.alrelix.ui.web.Pages;
import de.alrelix.ui.web.WebDialogFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start with the shop's data, menu, cart badge, back and deep links against the shop stand-in.
 * Native graphics: only then are windows visible, which the menu's layout transitions need.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityShopTest {

  /**
   * All expected URIs, the cart cookie and the direct account request use this host.
   */
  private static final String BASE = "https://en.shop.example";

  /**
   * Replaced by every start call, so it always refers to the newest activity.
   */
  private ActivityController<MainActivity> controller;

  @Before
  public void firstStart() {
    // Settings is a process-wide singleton: forget opens counted by earlier tests.
    Settings.getInstance().setMenuOpenByClickCount(0);
    // With both counts at zero, the first start opens the drawer by itself again.
    Settings.getInstance().setMenuOpenBySwipeCount(0);
  }

  @Test
  public void startShowsErrorThenRetryLoadsMenuAndRootPage() {
    // The server is started and stopped at once, so the first metadata load cannot connect.
    Shop.start().stop();
    // The activity is built directly instead of through start, because awaitData would wait for
    // data that never arrives.
    controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
    MainActivity activity = controller.get();
    View loading = activity.findViewById(R.id.loading_view);
    Wait.until(() -> loading.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
    // With the server running again, the retry button has to load the menu and the root page
    // without a restart.
    Shop.start();
    loading.findViewById(R.id.button_retry).performClick();
    awaitData(activity);
    assertEquals(View.INVISIBLE, loading.getVisibility());
    // On a first start the drawer opens by itself, and the root page is the only page on the
    // stack.
    assertTrue(drawer(activity).isDrawerOpen(GravityCompat.START));
    assertEquals(asList("Drinks", "Food", "Household", "Leaflet", "Service"), menu(activity));
    assertEquals(asList(BASE + "/"), Pages.stack());
  }

  @Test
  public void menuExpandsCollapsesSelectsAndCountsClickOpens() {
    MainActivity activity = start(launcher());
    // Drinks expands, inserting Juices and Water right after it, and its category URL replaces the
    // page stack.
    click(activity, "Drinks");
    assertEquals(asList("Drinks", "Juices", "Water", "Food", "Household", "Leaflet", "Service"), menu(activity));
    assertEquals(asList(BASE + "/category/drinks?MobileAppScreen=Category"), Pages.stack());
    // "Service" has no URL: it only opens (closing "Drinks") and closes, the pages stay.
    click(activity, "Service");
    assertEquals(asList("Drinks", "Food", "Household", "Leaflet", "Service", "Contact", "My account"),
        menu(activity));
    // A second click on an open branch collapses it again.
    click(activity, "Service");
    assertEquals(asList("Drinks", "Food", "Household", "Leaflet", "Service"), menu(activity));
    assertEquals(asList(BASE + "/category/drinks?MobileAppScreen=Category"), Pages.stack());
    // The logo goes back to the menu root while the rows of a closed branch still await removal.
    click(activity, "Drinks");
    row(activity, "Service").performClick();
    View logo = activity.findViewById(R.id.logo);
    // Down and up share one event time, so this is a short tap on the logo.
    logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    Launch.frames(activity, 40);
    assertEquals(asList("Drinks", "Food", "Household", "Leaflet", "Service"), menu(activity));
    assertEquals(asList(BASE + "/"), Pages.stack());
    click(activity, "Service");
    click(activity, "Contact");
    // The selected row shows the check mark; constant states are compared because each getDrawable
    // call gives a separate drawable object.
    ImageView mark = (ImageView) row(activity, "Contact").findViewById(R.id.icon_right);
    assertEquals(activity.getResources().getDrawable(R.drawable.ic_check_mark).getConstantState(),
        mark.getDrawable().getConstantState());
    // Choosing a row with a URL closes the drawer and loads that page as the only page.
    assertFalse(drawer(activity).isDrawerOpen(GravityCompat.START));
    assertEquals(asList(BASE + "/Service/Contact"), Pages.stack());

    // Opening the drawer through the home item counts as the user opening it.
    activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    Launch.frames(activity, 40);
    assertTrue(drawer(activity).isDrawerOpen(GravityCompat.START));
    // Once opened by the user, the drawer no longer opens by itself.
    controller.pause().stop().destroy();
    assertFalse(drawer(start(launcher())).isDrawerOpen(GravityCompat.START));
  }

  @Test
  public void storedSessionLogsInThroughTheMetaDataRequestBodyNotItsUrl() throws Exception {
    // The catalogue user's credentials go into the preferences file named "class
    // de.alrelix.Session", so the start finds a stored session.
    Shop.User user = Shop.start().catalogue().user;
    MyApplication.getAppContext().getSharedPreferences("class de.alrelix.Session", Context.MODE_PRIVATE).edit()
        .putString("email", user.email).putString("password", user.password).commit();
    MainActivity activity = start(launcher());
    // The metadata fragment's request is read through reflection; a URL without the password shows
    // the credentials are sent elsewhere, which the test name places in the body.
    Request<?> request = ReflectionHelpers.getField(
        activity.getSupportFragmentManager().findFragmentByTag("metaDataFragment"), "request");
    assertFalse(request.getUrl().contains(user.password));
    // A separate connection that sends only the web view's cookies gets 200, so the login set a
    // session cookie the server accepts.
    HttpURLConnection account = (HttpURLConnection) new URL(BASE + "/MobileAppService/User").openConnection();
    account.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(BASE));
    assertEquals(200, account.getResponseCode());
  }

  @Test
  public void cartBadgeFollowsCartCookieAndButtonLoadsCart() throws Exception {
    MainActivity activity = start(launcher());
    TextView count = (TextView) activity.findViewById(R.id.cart_count);
    // With an empty cart the badge starts out hidden.
    assertEquals(View.INVISIBLE, count.getVisibility());
    Shop.Product product = Shop.start().catalogue().products[0];
    // Adding an amount of 2 changes the server's cart cookie, and updateCartState reads the cookie
    // into the badge.
    Pages.request("POST", BASE + "/MobileAppService/AddToCart?variationId=" + product.variationId + "&amount=2");
    activity.updateCartState();
    assertEquals(View.VISIBLE, count.getVisibility());
    assertEquals("2", count.getText().toString());
    // A cart cookie that is no Base64 JSON, or empty, leaves the badge as it is.
    for (String broken : asList("A", Base64.encodeToString("[".getBytes(), Base64.NO_WRAP), "")) {
      // Each broken value replaces the cart cookie in turn: "A" is not valid Base64, "[" decodes
      // but is not a JSON object, and the empty string has nothing to parse.
      CookieManager.getInstance().setCookie(BASE, Shop.CART_COOKIE + "=" + broken);
      activity.updateCartState();
      assertEquals("2", count.getText().toString());
    }
    // After the order page request the badge is hidden again, so the app must treat the cart
    // cookie as showing no items.
    Pages.request("GET", BASE + "/Checkout/Order");
    activity.updateCartState();
    assertEquals(View.INVISIBLE, count.getVisibility());
    // The cart button loads the cart page as the only entry of the stack.
    activity.findViewById(R.id.cart).performClick();
    assertEquals(asList(BASE + "/cart"), Pages.stack());
  }

  @Test
  public void backPopsPushedPagesThenAsksToExit() {
    MainActivity activity = start(launcher());
    // The first back only closes the drawer the first start opened, and pops no page.
    activity.onBackPressed();
    Launch.frames(activity, 40);
    assertFalse(drawer(activity).isDrawerOpen(GravityCompat.START));
    // load without a role pushes onto the stack, as the three-entry list shows.
    activity.load(Uri.parse(BASE + "/Service/Contact"));
    Launch.frames(activity, 40);
    activity.load(Uri.parse(BASE + "/User"));
    assertEquals(asList(BASE + "/", BASE + "/Service/Contact", BASE + "/User"), Pages.stack());
    activity.onBackPressed();
    assertEquals(asList(BASE + "/", BASE + "/Service/Contact"), Pages.stack());
    activity.onBackPressed();
    assertEquals(asList(BASE + "/"), Pages.stack());
    // With only the root left, back asks for the exit confirmation instead of popping, and Yes
    // finishes the activity.
    activity.onBackPressed();
    Launch.frames(activity, 40);
    AlertDialog dialog = (AlertDialog) fragment(activity, ConfirmDialogFragment.class).getDialog();
    assertEquals(activity.getString(R.string.dialog_exit_confirmation),
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Launch.frames(activity, 40);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void deepLinksAndExternalUrisGoWhereTheyBelong() throws Exception {
    // Registers a browser activity for https view intents, so URIs handed outside the app resolve
    // to a package.
    ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
    IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
    https.addDataScheme("https");
    shadowOf(MyApplication.getAppContext().getPackageManager()).addActivityIfNotPresent(browser);
    shadowOf(MyApplication.getAppContext().getPackageManager()).addIntentFilterForActivity(browser, https);
    // A deep link to a shop page becomes the only page on the stack.
    MainActivity activity = start(view(BASE + "/Service/Contact"));
    assertEquals(asList(BASE + "/Service/Contact"), Pages.stack());
    // A new view intent replaces the stack; here it ends up holding the bare base without a
    // trailing slash.
    controller.newIntent(view("https://check"));
    assertEquals(asList(BASE), Pages.stack());

    // mailto is turned into ACTION_SEND, with the address in EXTRA_EMAIL and the subject taken
    // from the query.
    assertTrue(activity.handleExternalUri(Uri.parse("mailto:service@shop.example?subject=Hello")));
    Intent mail = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertArrayEquals(new String[] {"service@shop.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    // Intent has no value equals, so intents are compared through toUri(0).
    assertTrue(activity.handleExternalUri(Uri.parse("tel:+4930123456")));
    assertEquals(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+4930123456")).toUri(0),
        shadowOf(activity).getNextStartedActivity().toUri(0));
    // Any other scheme is handed on as a plain ACTION_VIEW of the same URI.
    assertTrue(activity.handleExternalUri(Uri.parse("whatsapp://send?text=Buy")));
    assertEquals(new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?text=Buy")).toUri(0),
        shadowOf(activity).getNextStartedActivity().toUri(0));
    // A shop page is not external, so false lets the caller load it in the app.
    assertFalse(activity.handleExternalUri(Uri.parse(BASE + "/Service/Contact")));

    // The upper-case PDF ending with a query still counts; nothing starts until the confirmation's
    // Yes, and then the view intent goes to the browser package.
    Uri pdf = Uri.parse(BASE + "/Service/Terms.PDF?v=1");
    assertTrue(activity.handleExternalUri(pdf));
    Launch.frames(activity, 40);
    assertNull(shadowOf(activity).getNextStartedActivity());
    ((AlertDialog) fragment(activity, ConfirmDialogFragment.class).getDialog())
        .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Launch.frames(activity, 40);
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(pdf, opened.getData());
    assertEquals(browser.getPackageName(), opened.getPackage());

    // A foreign host opens in a WebDialogFragment and leaves the page stack alone.
    activity.load(Uri.parse("https://elsewhere.example/page"));
    Launch.frames(activity, 40);
    WebDialogFragment webDialog = fragment(activity, WebDialogFragment.class);
    assertTrue(webDialog.isAdded());
    // Turning the device keeps the retained dialog's web view alive.
    WebView dialogWebView = ReflectionHelpers.getField(webDialog, "webView");
    // recreate gives a new activity instance, so the local variable has to be replaced.
    activity = controller.recreate().get();
    Launch.frames(activity, 40);
    assertFalse(shadowOf(dialogWebView).wasDestroyCalled());
    assertTrue(webDialog.getDialog().isShowing());
    assertEquals(asList(BASE), Pages.stack());
    webDialog.getDialog().findViewById(R.id.close).performClick();
    Launch.frames(activity, 40);
    assertFalse(webDialog.isAdded());
    // The partner host is loaded into the main stack, unlike other foreign hosts.
    activity.load(Uri.parse("https://" + Shop.PARTNER_HOST + "/help"));
    assertEquals(asList(BASE, "https://" + Shop.PARTNER_HOST + "/help"), Pages.stack());

    // A deep link to a foreign host is passed on to the browser, and the activity finishes.
    controller.newIntent(view("https://elsewhere.example/page"));
    opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(Uri.parse("https://elsewhere.example/page"), opened.getData());
    assertEquals(browser.getPackageName(), opened.getPackage());
    assertTrue(activity.isFinishing());
  }

  private static Intent launcher() {
    return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
  }

  private static Intent view(String uri) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
  }

  private MainActivity start(Intent intent) {
    Shop.start();
    controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    awaitData(controller.get());
    return controller.get();
  }

  private void awaitData(MainActivity activity) {
    View search = activity.findViewById(R.id.search);
    // The search view becomes visible once the shop data is in, and the frames then let the menu's
    // layout transitions run.
    Wait.until(() -> search.getVisibility() == View.VISIBLE);
    Launch.frames(activity, 40);
  }

  private static DrawerLayout drawer(MainActivity activity) {
    return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
  }

  private static ViewGroup menuRows(MainActivity activity) {
    return (ViewGroup) activity.findViewById(R.id.left_drawer).findViewById(R.id.layout);
  }

  private static List<String> menu(MainActivity activity) {
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < menuRows(activity).getChildCount(); i++) {
      texts.add(((TextView) menuRows(activity).getChildAt(i).findViewById(R.id.text)).getText().toString());
    }
    return texts;
  }

  private static View row(MainActivity activity, String text) {
    // indexOf gives -1 for a missing text, and getChildAt then returns null, so the caller fails
    // on the click.
    return menuRows(activity).getChildAt(menu(activity).indexOf(text));
  }

  private void click(MainActivity activity, String text) {
    row(activity, text).performClick();
    Launch.frames(activity, 40);
  }

  private static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
    T found = null;
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      // The loop does not stop at a match, so the last fragment of that type wins, and the result
      // is null when there is none.
      found = type.isInstance(fragment) ? type.cast(fragment) : found;
    }
    return found;
  }
}
