package de.alrelix.api;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * CookieJar backed by the WebView CookieManager, so OkHttp requests and web views see the same
 * cookies.
 */
public class SessionHandler implements CookieJar {
    private List<Cookie> cookies;
    private CookieManager cookieManager;
    private static SessionHandler instance;

    public SessionHandler() {
        this.cookieManager = CookieManager.getInstance();
    }

    public static synchronized SessionHandler getInstance() {
        if (instance == null) {
            instance = new SessionHandler();
        }
        return instance;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // The list is kept only when it holds a JSESSIONID cookie.
        for(int i=0; i < cookies.size(); i++){
            if(cookies.get(i).name().equalsIgnoreCase("JSESSIONID")){
                this.cookies = cookies;
            }
        }
        String urlString = url.toString();
        for (Cookie cookie : cookies) {
            // Every cookie is stored in CookieManager under the full request URL, whether or not
            // it is a session cookie.
            cookieManager.setCookie(urlString, cookie.toString());
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        String urlString = url.toString();
        String cookiesString = cookieManager.getCookie(urlString);

        if (cookiesString != null && !cookiesString.isEmpty()) {
            //We can split on the ; char as the cookie manager only returns cookies
            //that match the url and haven't expired, so the cookie attributes aren't included
            String[] cookieHeaders = cookiesString.split(";");
            List<Cookie> cookies = new ArrayList<>(cookieHeaders.length);

            for (String header : cookieHeaders) {
                cookies.add(Cookie.parse(url, header));
            }

            return cookies;
        }

        // A fresh empty list is returned when CookieManager has nothing for this URL.
        return new ArrayList<>();
    }

	/**
	 * Remove all session cookies.
	 */
    public void removeAllCookies() {
        // Clears the held list and the CookieManager entries that loadForRequest reads.
        if(cookies != null) {
            this.cookies = null;
            cookieManager.removeAllCookies(null);
        }
    }

}
