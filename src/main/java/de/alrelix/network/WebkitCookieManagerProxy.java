/*
 * Routes java.net cookie traffic through the WebView's process-wide cookie jar. put copies
 * Set-Cookie and Set-Cookie2 values from a response into it under the request URL, and get reads
 * the jar's cookie string for a URL back as one Cookie request header.
 */
package de.alrelix.network;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CookieHandler that keeps cookies in the WebView CookieManager, so HttpURLConnection requests and
 * web views share them. The given store is not used for cookies.
 */
public class WebkitCookieManagerProxy extends CookieManager {

    private final android.webkit.CookieManager webkitCookieManager;

    public WebkitCookieManagerProxy(CookieStore store, CookiePolicy cookiePolicy) {
        super(store, cookiePolicy);
        this.webkitCookieManager = android.webkit.CookieManager.getInstance();
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        // Unlike get, a null URI or header map is ignored here rather than rejected.
        if (uri == null || responseHeaders == null) {
            return;
        }
        String url = uri.toString();
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            String name = header.getKey();
            // The status line comes with a null name.
            if (name == null || !(name.equalsIgnoreCase("Set-Cookie") || name.equalsIgnoreCase("Set-Cookie2"))) {
                continue;
            }
            // Header names match case-insensitively, so a lower-case set-cookie is stored too, and
            // every value of a repeated header is set separately.
            for (String value : header.getValue()) {
                webkitCookieManager.setCookie(url, value);
            }
        }
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        if (uri == null || requestHeaders == null) {
            throw new IllegalArgumentException("Argument is null");
        }
        Map<String, List<String>> result = new HashMap<>();
        // getCookie answers null when the jar has nothing for the URL; the result map then stays
        // empty and no Cookie header is sent.
        String cookie = webkitCookieManager.getCookie(uri.toString());
        if (cookie != null) {
            result.put("Cookie", Collections.singletonList(cookie));
        }
        return result;
    }
}
