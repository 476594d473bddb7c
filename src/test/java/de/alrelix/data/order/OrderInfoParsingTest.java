/*
 * Parses OrderInfo JSON through ApiJsonParser with the checkout-thanks URL as source and checks
 * three inputs: a complete object without Positions, one missing two numbers, and one cut short.
 */
package de.alrelix.data.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.JsonSyntaxException;

import de.alrelix.AppTestRunner;
import de.alrelix.network.ApiJsonParser;
import de.alrelix.network.ObjectValidationFailedException;
import de.alrelix.util.LocalizeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class OrderInfoParsingTest {

  private final String base = LocalizeUtil.getBaseUrl();

  @Test
  public void brokenJsonFailsMissingNumbersBecomeZeroMissingPositionsNone() throws Exception {
    String info = "{\"RunningNumber\":7,\"Shipping\":0,\"Tax\":1.6,\"Total\":10}";
    // No Positions key still yields an empty array, not null.
    assertEquals(0, parse(info).getPositions().length);
    OrderInfo missing = parse(info.replace("\"RunningNumber\":7,", "").replace(",\"Total\":10", ""));
    // Removing RunningNumber and Total leaves 0 and 0.0, with no validation error.
    assertEquals(0, missing.getRunningNumber());
    assertEquals(0.0, missing.getTotal(), 0);
    try {
      // Dropping the closing brace surfaces Gson's JsonSyntaxException itself, not
      // ObjectValidationFailedException.
      parse(info.replace("}", ""));
      fail();
    } catch (JsonSyntaxException expected) {
      // not an order
    }
  }

  private OrderInfo parse(String json) throws ObjectValidationFailedException {
    return new ApiJsonParser(base).parse(json, OrderInfo.class, base + "/Checkout/Thanks");
  }
}
