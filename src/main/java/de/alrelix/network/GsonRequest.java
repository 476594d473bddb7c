/*
 * A Volley request that decodes a JSON response into an object of a given class.
 * parseNetworkResponse stores every Set-Cookie header in the WebView CookieManager, decodes the
 * body with the charset from the headers, and passes it to ApiJsonParser with the request URL as
 * the base. getHeaders sends the CookieManager's cookies for that URL, so cookies are shared with
 * WebViews. Encoding, syntax and validation failures all become a ParseError.
 */
package de.alrelix.network;

import android.webkit.CookieManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import de.alrelix.network.custom.MyNetworkResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class GsonRequest<T> extends Request<T> {
    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    public GsonRequest(Class<T> clazz, int method, String url, Response.ErrorListener errorListener) {
        // Without a listener, deliverResponse drops the result, so callers using this constructor
        // override deliverResponse.
        this(clazz, method, url, null, errorListener);
    }

    public GsonRequest(Class<T> clazz, int method, String url, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;

        // This sets a 15000 ms timeout and zero retries, so a failed attempt is reported at once.
        this.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            // The network stack must produce MyNetworkResponse, whose apacheHeaders acceptCookies
            // reads; any other response type throws ClassCastException, which none of the catches
            // below handle.
            MyNetworkResponse response = (MyNetworkResponse) networkResponse;
            acceptCookies(response);

            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers)
            );

            Cache.Entry cacheHeaders = HttpHeaderParser.parseCacheHeaders(response);
            // The request URL serves both as the base for resolving relative links and as the URL
            // recorded when validation fails.
            T parsedJson = new ApiJsonParser(getUrl()).parse(json, clazz, getUrl());
            return Response.success(parsedJson, cacheHeaders);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (ObjectValidationFailedException e) {
            return Response.error(new ParseError(e));
        }
    }

    private void acceptCookies(MyNetworkResponse response) {
        String url = this.getUrl();
        CookieManager cookieManager = CookieManager.getInstance();

        for (Header header : response.apacheHeaders) {
            // Header names are compared ignoring case, as HTTP/2 sends them in lower case.
            if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                cookieManager.setCookie(url, header.getValue());
            }
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        String url = this.getUrl();
        CookieManager cookieManager = CookieManager.getInstance();
        String currentCookies = cookieManager.getCookie(url);

        Map<String, String> headers = new HashMap<>();
        // getCookie returns null when no cookie is stored for the URL, and that null is put as the
        // header value.
        headers.put("Cookie", currentCookies);

        return headers;
    }

    @Override
    protected void deliverResponse(T value) {
        if (listener != null) {
            listener.onResponse(value);
        }
    }
}
