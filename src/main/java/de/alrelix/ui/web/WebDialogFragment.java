/*
 * Hosts a MyWebView in a retained dialog with a loading overlay and a close button, keeping the
 * web view alive across configuration changes. newInstance injects an existing web view, as used
 * when a page opens a new window; otherwise onAttach creates one, and on re-attach it rebinds the
 * context. Listeners are attached in onViewCreated and detached in onDestroyView, where the web
 * view also leaves its parent so a recreated view tree can add it again. The web view is destroyed
 * only in onDestroy. The WebViewClient drives the LoadingView and the timeout, and errors, SSL
 * failures and timeouts show a localized error.
 */
package de.alrelix.ui.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import de.alrelix.R;
import de.alrelix.ui.general.BaseDialogFragment;
import de.alrelix.ui.general.LoadingView;
import de.alrelix.ui.main.UriActivity;
import de.alrelix.util.LocalizedError;

public class WebDialogFragment extends BaseDialogFragment {
    private LoadingView loadingView;
    @SuppressWarnings("NullableProblems") private MyWebView webView;

    private void showError(int webErrorCode, String description, String failingUrl) {
        // Setting the error flag first makes a later onPageFinished leave the error on screen
        // instead of finishing loading.
        webView.setErrorReceived(true);
        LocalizedError error = LocalizedError.fromWeb(webErrorCode, description, failingUrl);
        loadingView.displayError(error);
    }

    public WebDialogFragment() {
        // Retaining the instance keeps the webView field across activity recreation, so the page
        // survives rotation without reloading.
        setRetainInstance(true);
    }

    private void setWebView(MyWebView webView) {
        // The field is set only through newInstance. An instance created without it gets a fresh
        // web view in onAttach.
        this.webView = webView;
    }

    public static WebDialogFragment newInstance(MyWebView webView) {
        WebDialogFragment dialog = new WebDialogFragment();
        dialog.setWebView(webView);
        // Not full screen, so onCreateView wraps the content in dialog_frame.
        dialog.setFullScreen(false);
        return dialog;
    }

    private void detachListeners() {
        // Clearing the clients and listener stops callbacks into a loadingView whose view tree is
        // being torn down, while the retained web view may keep loading.
        webView.setOnTimeoutListener(null);
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
    }

    private void attachListeners() {
        webView.setOnTimeoutListener(new MyWebView.OnTimeoutListener() {
            @Override
            public void onTimeout() {
                showError(WebViewClient.ERROR_TIMEOUT, null, webView.getUrl());
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // Finish events with no original URL are ignored. A page counts as finished only
                // when no error was flagged for it.
                if (webView.getOriginalUrl() != null) {
                    if (!WebDialogFragment.this.webView.isErrorReceived()) {
                        WebDialogFragment.this.webView.cancelTimeout();
                        WebDialogFragment.this.webView.fireMobileAppScreenVisible();
                        WebDialogFragment.this.webView.setPageLoadingFinished(true);
                        loadingView.finishLoading();
                    }
                }
            }
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                loadingView.startLoading();
                WebDialogFragment.this.webView.scheduleTimeout();
            }
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Only errors for the main page's URL show an error and stop the timeout; failures
                // of other resources are ignored.
                if (failingUrl.equals(webView.getUrl())) {
                    WebDialogFragment.this.webView.cancelTimeout();
                    showError(errorCode, description, failingUrl);
                }
            }
            @Override
            public void onReceivedSslError(WebView webView, @NonNull SslErrorHandler handler, SslError error) {
                WebDialogFragment.this.webView.cancelTimeout();
                // The default WebViewClient handling cancels the load, so the page with the
                // certificate problem is not shown.
                super.onReceivedSslError(webView, handler, error);
                WebDialogFragment.this.webView.setErrorReceived(true);
                loadingView.displayError(LocalizedError.fromWeb(WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, error.toString(), error.getUrl()));
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Uri uri = Uri.parse(url);
                // Returning true tells WebView the URL was handled elsewhere and must not load
                // here. Returning false lets it load in this web view.
                boolean uriHandled = ((UriActivity)getActivity()).handleExternalUri(uri);
                if (uriHandled) {
                    if (WebDialogFragment.this.webView.getUrl() == null) {
                        // Nothing was loaded in this dialog. Close the empty dialog.
                        dismissAllowingStateLoss();
                    }
                }
                return uriHandled;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView webView) {
                closeDialog();
            }
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, final Message resultMsg) {
                // Open the new window in a dialog of its own.
                final MyWebView newWebView = new MyWebView(getActivity());
                WebDialogFragment newDialog = WebDialogFragment.newInstance(newWebView);
                showModal(WebDialogFragment.this.getActivity(), newDialog);
                newWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Hand the new web view over to the requesting window.
                        ((WebView.WebViewTransport)resultMsg.obj).setWebView(newWebView);
                        resultMsg.sendToTarget();
                    }
                });
                // Returning true tells WebView that a new window is being created and that
                // resultMsg will be sent for it.
                return true;
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                loadingView.advanceProgressInPercent(newProgress);
            }
        });
    }

    private void closeDialog() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies a fade animation to this dialog's window.
        getDialog().getWindow().setWindowAnimations(R.style.FadeDialogAnimation);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The field is null when the fragment was not created through newInstance. On re-attach
        // after a configuration change, the retained web view gets the new activity through
        // setContext.
        if (webView == null) {
            webView = new MyWebView(activity);
        } else {
            webView.setContext(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_dialog, container, false);
        View closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                closeDialog();
            }
        });
        loadingView = new LoadingView(getActivity());

        // The window was probably displayed before.
        if (webView.getUrl() != null && webView.isPageLoadingFinished()) {
            // A retained web view that already finished loading gets no further onPageFinished, so
            // without this the new overlay would stay in its loading state.
            loadingView.finishLoading();
        }

        FrameLayout layout = (FrameLayout)view.findViewById(R.id.layout);
        layout.addView(webView);
        // The loading view is added after the web view, so it draws on top of it in the
        // FrameLayout.
        layout.addView(loadingView);

        View rootView;
        if (!isFullScreen()) {
            rootView = inflater.inflate(R.layout.dialog_frame, null, false);
            FrameLayout frameLayout = (FrameLayout)rootView.findViewById(R.id.layout);
            frameLayout.addView(view);
        } else {
            rootView = view;
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The retained web view outlives configuration changes and is destroyed with the dialog.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        detachListeners();
        super.onDestroyView();
        ViewGroup parent = (ViewGroup)webView.getParent();
        // A view that still has a parent cannot be added to another one, so the retained web view
        // must leave this tree before the next onCreateView adds it again.
        parent.removeView(webView);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachListeners();
    }

    @Override
    protected void handleBackPressed() {
        // Back first walks the web history and closes the dialog only when there is no page to go
        // back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            closeDialog();
        }
    }
}
