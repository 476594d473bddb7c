/*
 * A WebView whose own context is a MutableContextWrapper around the application context, with the
 * wrapper's base then switched to the given activity. setContext can later point the wrapper at
 * another activity.
 */
package de.alrelix.ui.general;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.util.AttributeSet;
import android.webkit.WebView;

public class NonLeakingWebView extends WebView {
    public NonLeakingWebView(Context context) {
        // The wrapper must exist before super runs, so it is built by a static method. setContext
        // then sets its base to the activity.
        super(wrapContext(context));
        setContext(context);
    }

    public NonLeakingWebView(Context context, AttributeSet attrs) {
        super(wrapContext(context), attrs);
        setContext(context);
    }

    public NonLeakingWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(wrapContext(context), attrs, defStyleAttr);
        setContext(context);
    }

    public NonLeakingWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(wrapContext(context), attrs, defStyleAttr, privateBrowsing);
        setContext(context);
    }

    private static MutableContextWrapper wrapContext(Context context) {
        return new MutableContextWrapper(context.getApplicationContext());
    }

    /**
     * Throws IllegalArgumentException for anything but an Activity. The cast works because
     * getContext returns the wrapper passed to super.
     */
    public void setContext(Context context) {
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("context must be an activity");
        }
        ((MutableContextWrapper) getContext()).setBaseContext(context);
    }
}
