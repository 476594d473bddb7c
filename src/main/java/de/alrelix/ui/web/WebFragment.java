/*
 * Hosts a custom web view inside a URI-loading fragment and turns its page events into app
 * behaviour. setupWebView installs chrome and view clients whose callbacks route link taps into
 * app-level navigation, show JavaScript dialogs as dialog fragments, copy cookies to ApiClient
 * after each page, and trigger push registration or unregistration from login and logout
 * transitions tracked by the static loginPending flag. onCreateContentView must run first: it
 * creates or reuses the web view, installs the listeners, loads content only for a fresh view, and
 * creates the coupon and location managers that later callbacks use. onDestroyContentView detaches
 * the listeners and hands the view back so a later onCreateContentView can reuse it.
 */
package de.alrelix.ui.web;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.alrelix.R;
import de.alrelix.api.ApiClient;
import de.alrelix.data.order.OrderInfo;
import de.alrelix.data.push.RegisterResponse;
import de.alrelix.gcm.GcmSettings;
import de.alrelix.network.ApiJsonParser;
import de.alrelix.network.GsonRequest;
import de.alrelix.network.VolleySingleton;
import de.alrelix.ui.general.BaseDialogFragment;
import de.alrelix.ui.log.Logs;
import de.alrelix.ui.main.Destroyable;
import de.alrelix.ui.main.MyApplication;
import de.alrelix.ui.main.UriActivity;
import de.alrelix.ui.main.UriLoaderFragment;
import de.alrelix.ui.preferences.Settings;
import de.alrelix.ui.util.Cookies;
import de.alrelix.ui.util.RequestCounter;
import de.alrelix.ui.util.UserRequestCallback;
import de.alrelix.ui.util.UserUtil;
import de.alrelix.util.Colors;
import de.alrelix.util.EventCouponsManager;
import de.alrelix.util.LocalizeUtil;
import de.alrelix.util.LocalizedError;
import de.alrelix.util.SslUtils;
import de.alrelix.util.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class WebFragment extends UriLoaderFragment {
    /**
     * Request code passed to requestPermissions in showCouponsRequest and matched in
     * onRequestPermissionsResult; it is used only for the location permissions.
     */
    public static final int REQUEST_CODE_PERMISSION_LOCATION = 0;
    /**
     * Shared by registerPushNotifications and unregisterPushNotifications; each call overwrites
     * it, so it holds only the most recently queued push request.
     */
    private GsonRequest<RegisterResponse> pushRegisterRequest;

    // set when the login page was entered, cleared after the next finished page
    private static boolean loginPending;

    /**
     * Set in onCreateContentView, either freshly created or taken over from a previous view
     * hierarchy, so its page and history can outlive one fragment view.
     */
    private MyWebView webView;
    /**
     * Stays null when the location system service is not a LocationManager; requestLocation then
     * does nothing.
     */
    private LocationManager locationManager;
    /**
     * Created in onCreateContentView. It is used on every finished page in showCouponsRequest and
     * again when a location fix arrives.
     */
    private EventCouponsManager couponsManager;

    /**
     * Sends a GET to the unregister endpoint with the stored GCM token and does nothing when no
     * token is registered. The request runs asynchronously on the shared Volley queue; both
     * success and error are only logged, so the outcome never affects page handling.
     */
    private void unregisterPushNotifications(){
        String token = GcmSettings.getRegisteredGcmToken(getActivity());
        if (token != null) {
            SslUtils.setTrustAllSslCertificates(Settings.getInstance().isTrustAllSslCertificates());
            String url = LocalizeUtil.getBaseUrl() + "/MobileAppService/UnregisterForPushNotifications?os=android&token=" + token;
            Response.ErrorListener eL = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logs.d("error response");                }
            };
            // deliverResponse is overridden, so the parsed RegisterResponse is only passed to
            // logResponse and never reaches any other listener.
            pushRegisterRequest = new GsonRequest<RegisterResponse>(RegisterResponse.class, Request.Method.GET, url, eL) {
                protected void logResponse(RegisterResponse response) {
                    Logs.d("response");
                }

                @Override
                protected void deliverResponse(RegisterResponse response) {
                        logResponse(response);
                }
            };
            Cookies.init(getActivity());
            VolleySingleton.getInstance().add(pushRegisterRequest);
        }
    }

    /**
     * Must run before the view is handed back for reuse in onDestroyContentView; the next
     * onCreateContentView reinstalls fresh listeners through setupWebView.
     */
    private void clearWebViewListeners() {
        // release the anonymous listeners which hold a reference to this fragment
        webView.setOnTimeoutListener(null);
        webView.setOnAjaxCompleteListener(null);
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
    }

    private void loadContent() {
        Uri uri = getUri();

        if (Logs.isEnabled()) {
            Logs.d("webView " + webView.hashCode() + " loads " + uri);
        }

        Log.d( "NORTHWIND", "currentCookies set: " + (ApiClient.getInstance().getCookies() != null));

        String html = getHtml();
        if (html == null) {
            webView.loadUrl(uri.toString());
        } else {
            String baseUrl = uri.getScheme() + "://" + uri.getAuthority();
            // The full URI is passed as history URL, so history entries refer to the URI rather
            // than to the inline data.
            webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", uri.toString());
        }
    }

    /**
     * The error flag is set before showing the error. It blocks in-view navigation in
     * shouldOverrideUrlLoading, page setup in onPageFinished and back navigation, until onRetry
     * clears it.
     */
    private void showWebError(int errorCode, String description, String failingUrl) {
        webView.setErrorReceived(true);
        displayError(LocalizedError.fromWeb(errorCode, description, failingUrl));
    }

    /**
     * Dialog types passed to JsDialogFragment and returned as dialogId in receiveDialogResult,
     * which routes all three to JsDialogFragment.handleResult.
     */
    public static final int TYPE_JS_PROMPT = 1;
    public static final int TYPE_JS_CONFIRM = 2;
    public static final int TYPE_JS_ALERT = 3;

    /**
     * Reads the MobileAppOrderInfo query parameter of a finished page URL, parses it as JSON into
     * OrderInfo and reports it. Opaque URIs such as mailto: are skipped because
     * Uri.getQueryParameter throws on them. Parse or report failures are tracked but not rethrown,
     * so the rest of the page setup in onPageFinished still runs.
     */
    private void handleOrderInfo(String url) {
        Uri uri = Uri.parse(url);
        if (uri.isHierarchical()) {
            String data = uri.getQueryParameter("MobileAppOrderInfo");
            if (data != null) {
                try {
                    OrderInfo orderInfo = new ApiJsonParser(url).parse(data, OrderInfo.class, url);
                    reportOrder(orderInfo);
                } catch (Exception e) {
                    MyApplication.trackThrowable(e, false, getUri());
                }
            }
        }
    }

    /**
     * Installs the timeout, AJAX, chrome and view listeners. Each call replaces any earlier ones,
     * which is why it runs on every onCreateContentView, including when the view is reused.
     */
    private void setupWebView() {
        webView.setOnTimeoutListener(new MyWebView.OnTimeoutListener() {
            @Override
            public void onTimeout() {
                // The 30 is only a format argument of the message text; the timer itself is
                // started by scheduleTimeout in onPageStarted.
                displayError(LocalizedError.fromString(getString(R.string.web_view_timeout, 30)));
            }
        });
        webView.setOnAjaxCompleteListener(new MyWebView.OnAjaxCompleteListener() {
            @Override
            public void onAjaxComplete() {
                // In-page requests do not trigger onPageFinished, so the cart state is refreshed
                // here as well.
                updateCartState();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // Maps the configured console log level to a filter. For example, errors-and-warnings
            // lets WARNING pass but not LOG. Any level string not matched here logs every message.
            private boolean shouldLogMessage(ConsoleMessage.MessageLevel messageLevel, String logLevel) {
                if (logLevel.equals(getString(R.string.log_level_none))) {
                    return false;
                } else if (logLevel.equals(getString(R.string.log_level_errors))) {
                    return messageLevel == ConsoleMessage.MessageLevel.ERROR;
                } else if (logLevel.equals(getString(R.string.log_level_errors_warnings))) {
                    switch (messageLevel) {
                        case ERROR:
                        case WARNING:
                            return true;
                    }
                    return false;
                } else if (logLevel.equals(getString(R.string.log_level_log_only))) {
                    return messageLevel == ConsoleMessage.MessageLevel.LOG;
                }

                return true;
            }

            @Override
            public boolean onConsoleMessage(@NotNull ConsoleMessage consoleMessage) {
                if (Logs.isEnabled()) {
                    String logLevel = Settings.getInstance().getWebViewConsoleLogLevel();

                    if (shouldLogMessage(consoleMessage.messageLevel(), logLevel)) {
                        List<Object> elements = new ArrayList<>();
                        elements.add(consoleMessage.messageLevel());

                        if (consoleMessage.sourceId() != null) {
                            elements.add(consoleMessage.sourceId());
                        }

                        if (consoleMessage.lineNumber() > 0) {
                            elements.add(consoleMessage.lineNumber());
                        }

                        Logs.logWeb(webView + " " + TextUtils.join(" ", elements) + ": " + consoleMessage.message());
                        return true;
                    }
                }

                return false;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, final Message resultMsg) {
                final MyWebView newWebView = new MyWebView(getActivity());
                WebDialogFragment fragment = WebDialogFragment.newInstance(newWebView);
                BaseDialogFragment.showModal(getActivity(), fragment);

                // hand the new WebView over to the transport asynchronously
                newWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(newWebView);
                        resultMsg.sendToTarget();
                    }
                });

                return true;
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                // The result is stored on the fragment's own view, not on the callback parameter
                // that shadows its name, so that handleResult can answer it when the dialog
                // returns. Returning true makes the page wait for that answer. Only one pending
                // result is held at a time.
                WebFragment.this.webView.setJsResult(jsResult);
                JsDialogFragment.newInstance(TYPE_JS_ALERT, message).show(getChildFragmentManager(), null);
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
                WebFragment.this.webView.setJsResult(jsResult);
                JsDialogFragment.newInstance(TYPE_JS_CONFIRM, message).show(getChildFragmentManager(), null);
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
                WebFragment.this.webView.setJsResult(jsPromptResult);
                JsDialogFragment.newInstance(TYPE_JS_PROMPT, message, defaultValue).show(getChildFragmentManager(), null);
                return true;
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Progress arrives as 0 to 100 and is forwarded unchanged.
                advanceProgressInPercent(progress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // Before the first page has finished, a requested URI is treated as part of the
            // initial load (CORRECT). Afterwards, a URI with the same scheme, host and path as the
            // current one, for example one that differs only in its query, replaces the current
            // entry; any other URI is pushed as a new one.
            private UriActivity.UriRole resolveUriRole(Uri uri) {
                if (!webView.isPageLoadingFinished()) {
                    // when the page has not been loaded yet, the URL is the right one
                    return UriActivity.UriRole.CORRECT;
                }

                if (UriUtils.hasEqualHostAndSchemeAndPath(uri, getUri())) {
                    return UriActivity.UriRole.REPLACE;
                } else {
                    return UriActivity.UriRole.PUSH;
                }
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                String cookies = CookieManager.getInstance().getCookie(url);
                ApiClient.getInstance().setCookies(cookies);

                showCouponsRequest();

                // A null original URL means nothing was actually loaded. Pages with a received
                // error skip setup so the error display stays visible.
                if (view.getOriginalUrl() != null && !webView.isErrorReceived()) {
                    webView.cancelTimeout();

                    webView.fireMobileAppScreenVisible();

                    // run the page setup only once per loaded page
                    if (!webView.isPageLoadingFinished()) {
                        webView.setPageLoadingFinished(true);
                        updateCartState();
                        handleOrderInfo(url);
                        webView.listenAjaxCalls();

                        if (isFixLayout()) {
                            webView.reportContentHeightChanges();
                        }

                        if (!isHideFooter()) {
                            webView.appendHtml(getFooterHtml());
                        }
                        finishLoading();

                        // Push state follows three URL cases relative to base URL B. Reaching
                        // B/User/Login without loginPending unregisters (logout). Reaching a page
                        // under B/User other than the login page while loginPending is set
                        // registers (login). Reaching exactly B/ while MyApplication.start is set
                        // registers once and clears that flag. loginPending is reset after every
                        // page that gets set up.
                        String baseUrl = LocalizeUtil.getBaseUrl();
                        if (url.startsWith(baseUrl + "/User/Login") && !loginPending) {
                            Logs.d("LOGOUT");
                            unregisterPushNotifications();
                        } else if (!url.startsWith(baseUrl + "/User/Login") && url.startsWith((baseUrl + "/User")) && loginPending) {
                            Logs.d("LOGIN");
                            registerPushNotifications();
                        } else if (url.equals(baseUrl + "/") && MyApplication.start) {
                            MyApplication.start = false;
                            Logs.d("START");
                            registerPushNotifications();
                        }

                        loginPending = false;
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                LocalizeUtil.getBaseUrl();
                String currHost = getUri().getHost();
                String currPath = getUri().getPath();
                final UserUtil userUtil = new UserUtil(getUri(), getActivity(), webView);

                if (currPath.equals("/User")) {
                    CookieManager.getInstance().getCookie(getUri().toString());
                    Logs.d("NORTHWIND - SAVED TOKEN present: " + !userUtil.getToken().equals(""));

                    if (userUtil.getToken().equals("")) {
                        userUtil.requestNewToken();

                        userUtil.userRequestCallback = new UserRequestCallback() {
                            @Override
                            public void getToken(String token) {
                                Logs.d("NORTHWIND - TOKEN received");
                            }

                            @Override
                            public void getColor(String newColor) {
                            }

                            @Override
                            public void relogin() {
                            }
                        };
                    }
                } else {
                    if (url.startsWith("https://" + currHost + "/User/Login"))
                    {
                        userUtil.deleteToken();
                        loginPending = true;
                    }
                }

                if (!userUtil.getToken().equals("")) {

                    String currCookies = CookieManager.getInstance().getCookie(getUri().toString());
                    if (currCookies != null && currCookies.toLowerCase().contains("NLM=".toLowerCase()))
                    {
                        userUtil.relogin();
                    }
                }

                // Started on every page start. It is cancelled in onPageFinished only for
                // successful pages, and in the error callbacks, so a stalled load ends in the
                // timeout message.
                webView.scheduleTimeout();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // only errors of the currently loaded URL are shown
                if (failingUrl.equals(view.getUrl())) {
                    webView.cancelTimeout();
                    showWebError(errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, @NonNull SslErrorHandler handler, SslError error) {
                if (Settings.getInstance().isTrustAllSslCertificates()) {
                    handler.proceed();
                } else {
                    // The timeout is cancelled first so the timeout message cannot overwrite this
                    // error; the default handling cancels the request, and the error flag then
                    // blocks page setup and navigation.
                    webView.cancelTimeout();
                    super.onReceivedSslError(view, handler, error);
                    webView.setErrorReceived(true);
                    displayError(LocalizedError.fromWeb(WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, error.toString(), error.getUrl()));
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // note: this method is called for ALL requests from different threads.
                RequestCounter.increment();

                if (Logs.isEnabled() && Settings.getInstance().isLogRequestedResources()) {
                    Logs.d(view + " requests " + url);
                }

                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Logs.isEnabled()) {
                    Logs.d(view + " should load " + url);
                }

                if (!webView.isErrorReceived()) {
                    if (!isActiveFragment()) {
                        Logs.d(view + " did not override " + url + " since not in active fragment");
                        return false;
                    } else {
                        Uri requestedUri = Uri.parse(url);

                        if (!handleExternalUri(requestedUri)) {
                            UriActivity.UriRole role = resolveUriRole(requestedUri);
                            WebFragment.this.load(requestedUri, role);
                        }
                    }
                }
                // don't let the WebViews themselves load the URI
                return true;
            }
        });
    }

    /**
     * Offered on every finished page. When the user accepts, the location is requested directly if
     * both location permissions are already granted; otherwise permissions are requested and the
     * answer continues in onRequestPermissionsResult.
     */
    private void showCouponsRequest() {
        couponsManager.showRequest(new EventCouponsManager.ShowRequestCallbacks() {
            @Override
            public void onAcceptLocalizedCoupons(Boolean accepted) {
                if (accepted) {
                    // check permissions
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    {
                        requestLocation();
                    }
                    else
                    {
                        requestPermissions(
                                new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                                REQUEST_CODE_PERMISSION_LOCATION);
                    }
                }
            }
        });
    }

    /**
     * Requests network-provider updates with zero minimum time and distance. The listener handles
     * only the first fix: it passes the location to couponsManager and then removes itself. A
     * missing permission raises SecurityException, which is caught here, so calling this without
     * permission only logs.
     */
    private void requestLocation() {
        try {
            if (locationManager != null)
            {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, new LocationListener() {

                    @Override
                    public void onLocationChanged(Location location) {
                        Log.d("NORTHWIND", "location detected: " + location.toString());

                        couponsManager.checkLocation(location, new EventCouponsManager.CheckLocationCallbacks() {
                            @Override
                            public void onCheckLocation(String newCoupons) {
                            }
                        });

                        locationManager.removeUpdates(this);
                    }

                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle) {

                    }

                    @Override
                    public void onProviderEnabled(String s) {

                    }

                    @Override
                    public void onProviderDisabled(String s) {

                    }
                });
            }
        } catch (SecurityException e) {
            Log.d("Northwind", "Security Exception, no location available");
        }
    }

    /**
     * Same flow as unregisterPushNotifications but for the register endpoint. It runs after a
     * detected login or on the first start page.
     */
    private void registerPushNotifications(){
        String token = GcmSettings.getRegisteredGcmToken(getActivity());
        if (token != null) {
            SslUtils.setTrustAllSslCertificates(Settings.getInstance().isTrustAllSslCertificates());
            String url = LocalizeUtil.getBaseUrl() + "/MobileAppService/RegisterForPushNotifications?os=android&token=" + token;
            Response.ErrorListener eL = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logs.d("error response");
                }
            };
                pushRegisterRequest = new GsonRequest<RegisterResponse>(RegisterResponse.class, Request.Method.GET, url, eL) {
                        protected void logResponse(RegisterResponse response) {
                            Logs.d("response");
                        }

                    @Override
                    protected void deliverResponse(RegisterResponse response) {
                        logResponse(response);
                    }
                };
                Cookies.init(getActivity());
                VolleySingleton.getInstance().add(pushRegisterRequest);
        }
    }

    /**
     * Returns null when no HTML was set, in which case loadContent loads the URI itself.
     */
    public String getHtml() {
        return getArguments().getString("html");
    }

    /**
     * Defaults to false when never set. When true, onPageFinished enables
     * reportContentHeightChanges on the view.
     */
    public boolean isFixLayout() {
        return getOrCreateArguments().getBoolean("fixLayout");
    }

    /**
     * Defaults to false, so the footer HTML is appended unless this is set.
     */
    public boolean isHideFooter() {
        return getArguments().getBoolean("hideFooter");
    }

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Destroyable oldWebView) {
        if (oldWebView instanceof MyWebView) {
            webView = (MyWebView) oldWebView;
            webView.setContext(getActivity());
            if (Logs.isEnabled()) {
                Logs.d("Re-using " + webView + " with url " + webView.getUrl());
            }
        } else {
            webView = new MyWebView(getActivity());
        }

        setupWebView();

        if (webView.getOriginalUrl() == null) {
            // only load if this WebView has not loaded a page yet
            loadContent();
        }

        // get and set Colors
        Colors.setMainColor(getActivity());

        //create new couponsManager
        couponsManager = new EventCouponsManager(getActivity());

        Object locationService = getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationService instanceof LocationManager)
        {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        }
        return webView;
    }

    @Override
    protected Destroyable onDestroyContentView() {
        clearWebViewListeners();
        return webView;
    }

    @Override
    public boolean onNavigateBack() {
        if (!webView.isErrorReceived() && webView.canGoBack()) {
            webView.goBack();
            return true; // yes, we navigated back
        }
        return false; // no, we ask someone else to navigate back
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION)
        {
            Boolean isDenied = false;
            for (int grantResult : grantResults)
            {
                if (grantResult < 0)
                {
                    isDenied = true;
                }
            }

            if (!isDenied)
            {
                requestLocation();
            }
        }
    }

    @Override
    public void onRetry() {
        webView.setPageLoadingFinished(false);
        webView.setErrorReceived(false);
        loadContent();
    }

    @Override
    public void receiveDialogResult(int dialogId, Bundle arguments) {
        switch (dialogId) {
            case TYPE_JS_ALERT:
            case TYPE_JS_CONFIRM:
            case TYPE_JS_PROMPT:
                JsDialogFragment.handleResult(webView, arguments);
                break;
        }
    }

    /**
     * Stored in the fragment arguments so the value survives recreation; it is read in
     * onPageFinished through isFixLayout.
     */
    public void setFixLayout(boolean fixLayout) {
        getOrCreateArguments().putBoolean("fixLayout", fixLayout);
    }

    /**
     * Stored in the fragment arguments and checked in onPageFinished before the footer is
     * appended.
     */
    public void setHideFooter(boolean value) {
        getOrCreateArguments().putBoolean("hideFooter", value);
    }

    /**
     * When set, this HTML is loaded into the WebView with the URI's scheme and authority as base URL
     * instead of loading the URI itself.
     * @param html a HTML as string
     */
    public void setHtml(String html) {
        // Read only by loadContent, so a value set after the first load takes effect on onRetry or
        // for a freshly created view.
        getOrCreateArguments().putString("html", html);
    }
}
