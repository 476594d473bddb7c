/*
 * Feeds a hand-built MyNetworkResponse straight to parseNetworkResponse, without any network, and
 * checks that a lower-case set-cookie header reaches the WebView CookieManager for the request
 * URL.
 */
package de.alrelix.network;

import static org.junit.Assert.assertEquals;

import android.webkit.CookieManager;

import com.android.volley.Request;

import de.alrelix.AppTestRunner;
import de.alrelix.network.custom.MyNetworkResponse;

import java.util.Collections;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class GsonRequestTest {

  @Test
  public void aLowerCaseSetCookieHeaderIsStoredToo() {
    String url = "https://en.shop.example/MobileAppService/MetaData";
    GsonRequest<Object> request = new GsonRequest<>(Object.class, Request.Method.GET, url, null);
    request.parseNetworkResponse(new MyNetworkResponse(200, "{}".getBytes(), Collections.emptyMap(), false,
        new Header[] {new BasicHeader("set-cookie", "JSESSIONID=abc")}));
    // getCookie returns name=value pairs only, so the stored cookie reads back exactly as sent.
    assertEquals("JSESSIONID=abc", CookieManager.getInstance().getCookie(url));
  }
}
