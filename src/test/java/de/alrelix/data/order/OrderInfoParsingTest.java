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
