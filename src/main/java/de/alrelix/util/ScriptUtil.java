/*
 * Loads a trackable object's script URL into a newly created web view after logging it, and does
 * nothing when the object has no script URL.
 */
package de.alrelix.util;

import android.app.Activity;

import de.alrelix.data.meta.TrackableObject;
import de.alrelix.ui.log.Logs;
import de.alrelix.ui.util.Cookies;
import de.alrelix.ui.web.MyWebView;

public class ScriptUtil {

    public static void loadScript(Activity activity, TrackableObject trackableObject) {
        String trackingScript = trackableObject.getScriptUrl();
        if (trackingScript != null) {
            Logs.d("TRACKING SCRIPT: " + trackingScript);
            MyWebView webView = new MyWebView(activity);
            // Cookie setup runs after the view exists and before loadUrl, so it precedes the page
            // request.
            Cookies.init(activity);
            webView.loadUrl(trackingScript);
        }
    }
}
