package de.alrelix.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import de.alrelix.AppTestRunner;
import de.alrelix.R;
import de.alrelix.Wait;
import de.alrelix.shop.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class MainActivityStartTest {

  @Test
  public void launcherIntentWithoutShopShowsErrorWithRetry() {
    Shop.start().stop();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    assertNotNull(activity.findViewById(R.id.drawer_layout));
    assertNotNull(activity.findViewById(R.id.left_drawer));
    assertNotNull(activity.findViewById(R.id.logo));
    assertNotNull(activity.findViewById(R.id.search));
    assertNotNull(activity.findViewById(R.id.cart));
    View error = activity.findViewById(R.id.layout_error);
    Wait.until(() -> error.getVisibility() == View.VISIBLE);
    TextView message = (TextView) activity.findViewById(R.id.text_message);
    assertTrue(message.getText().length() > 0);
    View retry = activity.findViewById(R.id.button_retry);
    assertEquals(View.VISIBLE, retry.getVisibility());
    retry.performClick();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_indicator).getVisibility());
    Wait.until(() -> error.getVisibility() == View.VISIBLE);
  }
}
