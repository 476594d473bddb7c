package de.alrelix.data.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.google.gson.JsonSyntaxException;

import de.alrelix.AppTestRunner;
import de.alrelix.network.ApiJsonParser;
import de.alrelix.network.ObjectValidationFailedException;
import de.alrelix.shop.Shop;
import de.alrelix.ui.web.Pages;
import de.alrelix.util.LocalizeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class OrderInfoParsingTest {

  private final String base = LocalizeUtil.getBaseUrl();

  @Test
  public void theShopsOrderInfoParsesIntoTheOrderAndItsPositions() throws Exception {
    Shop.Product product = Shop.start().catalogue().products[1];
    Pages.request("GET", base + "/");
    Pages.request("POST", base + "/MobileAppService/AddToCart?variationId=" + product.variationId + "&amount=3");
    String thanks = Pages.request("GET", base + "/Checkout/Order");

    OrderInfo order = parse(Uri.parse(thanks).getQueryParameter("MobileAppOrderInfo"));
    assertTrue(order.getRunningNumber() > 0);
    assertEquals(1, order.getPositions().length);
    OrderPosition position = order.getPositions()[0];
    assertEquals(product.id, position.getArticleId());
    assertEquals(3, position.getAmount());
    assertEquals(product.price, position.getPrice(), 0);
    assertEquals("EUR", position.getCurrency());
    assertTrue(position.getFullDescription().contains(product.description));
    assertEquals(3 * product.price + order.getShipping(), order.getTotal(), 0.005);
    assertTrue(order.getTax() > 0 && order.getTax() < order.getTotal());
  }

  @Test
  public void aMissingNumberOrBrokenJsonFailsMissingPositionsBecomeNone() throws Exception {
    String info = "{\"RunningNumber\":7,\"Shipping\":0,\"Tax\":1.6,\"Total\":10}";
    assertEquals(0, parse(info).getPositions().length);
    for (String broken : new String[] {info.replace(",\"Total\":10", ""), info.replace("}", "")}) {
      try {
        parse(broken);
        fail(broken);
      } catch (ObjectValidationFailedException | JsonSyntaxException expected) {
        // not an order
      }
    }
  }

  private OrderInfo parse(String json) throws ObjectValidationFailedException {
    return new ApiJsonParser(base).parse(json, OrderInfo.class, base + "/Checkout/Thanks");
  }
}
