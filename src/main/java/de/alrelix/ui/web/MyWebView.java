/*
 * A WebView subclass for script-heavy pages that keeps per-page state for a hosting screen: a
 * pending JavaScript dialog result, error and load-finished flags, and a load timeout. Every
 * constructor runs configureWebView, which enables JavaScript and multiple windows. It also
 * registers a bridge object named MobileAppListener whose callbacks are posted to the handler
 * before they touch listeners or layout. The injection methods run jQuery-guarded scripts through
 * javascript: URLs, and those scripts call back into that bridge. scheduleTimeout and
 * cancelTimeout bracket a page load, and a timeout that fires with no listener is held until
 * setOnTimeoutListener is called.
 */
package de.alrelix.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import de.alrelix.ui.general.NonLeakingWebView;
import de.alrelix.ui.log.Logs;
import de.alrelix.ui.main.Destroyable;
import de.alrelix.ui.main.MyApplication;
import de.alrelix.ui.preferences.Settings;

public class MyWebView extends NonLeakingWebView implements Destroyable {
    public static final int TIMEOUT_MILLIS = 30000;

    /**
     * The Handler is bound to the looper of the thread that constructs the view.
     * JavascriptInterface methods run on a WebView background thread, so they post through this
     * handler.
     */
    private final Handler handler = new Handler();
    private OnAjaxCompleteListener ajaxCompleteListener;
    private OnTimeoutListener timeoutListener;
    /**
     * This is the pending answer for a JavaScript alert, confirm or prompt, set by setJsResult. It
     * is cleared after one confirm or cancel, so a result is never answered twice.
     */
    private JsResult jsResult;
    private boolean timedOut;
    private boolean errorReceived;
    private boolean pageLoadingFinished;
    /**
     * Runs TIMEOUT_MILLIS (30 000 ms, 30 s) after the latest scheduleTimeout unless cancelTimeout
     * removes it first.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override public void run() {
            if (timeoutListener != null) {
                timeoutListener.onTimeout();
                MyApplication.trackEvent("Page Speed",
                        "Timeout",
                        getUrl());
            } else {
                // Remember the timeout until a listener is set.
                timedOut = true;
            }
        }
    };
    public MyWebView(Context context) {
        super(context);
        configureWebView();
    }
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureWebView();
    }
    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureWebView();
    }
    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        configureWebView();
    }
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void configureWebView() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Multiple-window support is what makes WebView call WebChromeClient.onCreateWindow when a
        // page opens a new window.
        settings.setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(true);
        }
        if (Settings.getInstance().getWebViewDebuggingEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setWebContentsDebuggingEnabled(true);
        }
        // Page scripts see this object as window.MobileAppListener. Only its methods annotated
        // with JavascriptInterface are callable from the page.
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onAjaxComplete() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ajaxCompleteListener != null) {
                            ajaxCompleteListener.onAjaxComplete();
                        }
                    }
                });
            }
            @JavascriptInterface @SuppressWarnings("unused")
            public void onContentHeightCalculated(final String heightInCssPixels) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // getScale converts CSS pixels to device pixels. For example, "600" at
                            // scale 2.0 gives 1200. A string that is not an integer, such as
                            // "600.5", makes parseInt throw, and the exception is logged.
                            float scale = getScale();
                            int heightInPixels = (int) (Integer.parseInt(heightInCssPixels) * scale);
                            // The view is resized only when the reported height is positive and
                            // the view has already been laid out with a nonzero height. An
                            // unchanged height skips setLayoutParams, which avoids a needless
                            // layout pass.
                            if (heightInPixels > 0) {
                                int height = getHeight();
                                if (height > 0) {
                                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                                    if (layoutParams.height != heightInPixels) {
                                        layoutParams.height = heightInPixels;
                                        setLayoutParams(layoutParams);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logs.logException(e, false);
                        }
                    }
                });
            }
        }, "MobileAppListener");
    }
    public void appendHtml(String html) {
        if (html != null) {
            // Escape the HTML for use inside a single-quoted JavaScript string.
            StringBuilder sb = new StringBuilder();
            // Each character is escaped so the content cannot end the string literal or break it
            // across lines. For example, it's becomes it\'s, and a newline becomes backslash-n.
            for (int i = 0, length = html.length(); i < length; i++) {
                char c = html.charAt(i);
                switch (c) {
                    case '\t':
                        sb.append("\\t");
                        break;
                    case '\n':
                        sb.append("\\n");
                        break;
                    case '\r':
                        sb.append("\\r");
                        break;
                    case '\'':
                        sb.append("\\'");
                        break;
                    case '\\':
                        sb.append("\\\\");
                        break;
                    default:
                        sb.append(c);
                        break;
                }
            }
            // The content is appended to .mobile-app-footer inside $(document).ready, so it waits
            // for the DOM. Nothing happens on pages without jQuery, and a null html sends no
            // script at all.
            loadUrl("javascript:" +
                        "if (window.jQuery) {" + '\n' +
                        "  $(document).ready(function() {" + '\n' +
                        "    $('.mobile-app-footer')" +
                                                ".append('<div style=\"padding: 0px 10px 10px 10px;\">" +
                                                sb +
                                                "</div>');" + '\n' +
                        "  });" + '\n' +
                        "}");
        }
    }
    public void cancelJsResult() {
        // With no pending result this only resets the field, so repeated calls are harmless.
        if (jsResult != null) {
            jsResult.cancel();
        }
        jsResult = null;
    }
    public void cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable);
    }
    public void confirmJsResult(String input) {
        // A JsPromptResult receives the entered text. A plain JsResult's confirm takes no value,
        // so the input is dropped for alerts and confirms.
        if (jsResult instanceof JsPromptResult) {
            ((JsPromptResult)jsResult).confirm(input);
        } else if (jsResult != null) {
            jsResult.confirm();
        }
        jsResult = null;
    }
    @Override
    public void destroy() {
        // Any pending dialog result is cancelled before teardown so the page's script is not left
        // without an answer.
        cancelJsResult();
        try {
            stopLoading();
        } catch (Exception e) {
            // Ignore.
        }
        try {
            // Loading about:blank clears the page before destroy. If it fails, the failure is
            // reported with the current URL and destroy still runs.
            super.loadUrl("about:blank");
        } catch (Exception e) {
            MyApplication.trackThrowable(e, false, Uri.parse(getUrl()));
        }
        super.destroy();
    }
    public void fireMobileAppScreenVisible() {
        // Triggers the custom jQuery event mobile-app:webview-visible on the document, for page
        // scripts that listen for it.
        loadUrl("javascript:" +
                    "if (window.jQuery) {" + '\n' +
                    "  $(document).trigger('mobile-app:webview-visible');" + '\n' +
                    "}");
    }
    public boolean isErrorReceived() {
        return errorReceived;
    }
    public boolean isPageLoadingFinished() {
        return pageLoadingFinished;
    }
    public void listenAjaxCalls() {
        // Each call registers one more ajaxComplete handler, so calling it twice reports every
        // request twice to the listener.
        loadUrl("javascript:" +
                "if (window.jQuery) {" + '\n' +
                "  $(document).ajaxComplete(function(event, xhr, settings) {" + '\n' +
                "    MobileAppListener.onAjaxComplete();" + '\n' +
                "  });" + '\n' +
                "}");
    }
    public void reportContentHeightChanges() {
        // The resize handler is guarded by window.jQuery; the final immediate report is outside
        // that guard.
        loadUrl("javascript:" +
                "if (window.jQuery) {" + '\n' +
                "  $(window).resize(function() {" + '\n' +
                "    MobileAppListener.onContentHeightCalculated($(document).innerHeight());" + '\n' +
                "  });" + '\n' +
                "}" + '\n' +
                // Report immediately.
                "MobileAppListener.onContentHeightCalculated($(document).innerHeight())");
    }
    public void scheduleTimeout() {
        // Removing any queued timeout first keeps at most one pending. A new page load therefore
        // restarts the 30-second window instead of adding a second timer.
        cancelTimeout();
        handler.postDelayed(timeoutRunnable, TIMEOUT_MILLIS);
    }
    public void setErrorReceived(boolean value) {
        errorReceived = value;
    }
    public void setJsResult(JsResult value) {
        jsResult = value;
    }
    public void setOnAjaxCompleteListener(OnAjaxCompleteListener listener) {
        ajaxCompleteListener = listener;
    }
    public void setOnTimeoutListener(OnTimeoutListener listener) {
        // A stored timeout is delivered once, to the first non-null listener, and then cleared.
        // Passing null keeps it stored.
        if (listener != null && timedOut) {
            timedOut = false;
            listener.onTimeout();
        }
        timeoutListener = listener;
    }
    public void setPageLoadingFinished(boolean pageLoadingFinished) {
        this.pageLoadingFinished = pageLoadingFinished;
    }
    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
    }

    @Override
    public String toString() {
        // The string is built from hashCode, so separate instances can be told apart in logs.
        return "webView " + hashCode();
    }

    public interface OnAjaxCompleteListener {
        void onAjaxComplete();
    }
    public interface OnTimeoutListener {
        void onTimeout();
    }
}
