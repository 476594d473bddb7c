/*
 * Saves one cookie through SessionHandler's saveFromResponse and checks that loadForRequest then
 * offers it for the same URL. It then checks that removeAllCookies leaves an empty list for that
 * URL.
 */
package de.alrelix.api;

import static org.junit.Assert.assertEquals;

import de.alrelix.AppTestRunner;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SessionHandlerTest {

  @Test
  public void removingTheSessionStopsSendingItsCookie() {
    HttpUrl url = HttpUrl.parse("https://en.shop.example/MobileAppService/Leaflets");
    SessionHandler session = SessionHandler.getInstance();
    session.saveFromResponse(url, List.of(Cookie.parse(url, "JSESSIONID=abc")));
    assertEquals(1, session.loadForRequest(url).size());
    session.removeAllCookies();
    assertEquals(List.of(), session.loadForRequest(url));
  }
}
