/*
 * Binds real inflated layouts. One test hands the row built for position 0 back to the adapter as
 * convertView for position 1, then checks that text, stepper and both buttons act for the second
 * product. The other binds a LeafletViewModel to the fragment layout and toggles dataIsLoading.
 */
package de.alrelix.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import de.alrelix.AppTestRunner;
import de.alrelix.R;
import de.alrelix.api.models.LeafletProduct;
import de.alrelix.ui.leaflet.LeafletListViewAdapter;
import de.alrelix.ui.leaflet.LeafletNavigator;
import de.alrelix.viewmodels.LeafletViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class LeafletBindingTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void recycledRowShowsAndActsForItsOwnProduct() {
    // Navigator calls are recorded as strings so their order and arguments can be compared at the
    // end.
    List<String> calls = new ArrayList<>();
    LeafletListViewAdapter adapter = new LeafletListViewAdapter(context,
        new ArrayList<>(Arrays.asList(product(2001, "Sunfield"), product(2007, "Choco Mondo"))),
        new LeafletNavigator() {
          @Override
          public void removeProduct(LeafletProduct product) {
            calls.add("remove " + product.getVariationId());
          }

          @Override
          public void buyProduct(LeafletProduct product, Integer quantity) {
            calls.add("buy " + product.getVariationId() + " x" + quantity);
          }
        });
    FrameLayout parent = new FrameLayout(context);
    View row = adapter.getView(0, null, parent);
    LeafletItemBinding binding = DataBindingUtil.getBinding(row);
    // Tapping the first product's stepper before reuse makes any count carried over to the second
    // product show up below.
    binding.stepper.findViewById(R.id.rl_increase).performClick();

    assertSame(row, adapter.getView(1, row, parent));
    // Bindings normally apply on the next frame; executePendingBindings applies them now so the
    // views can be read.
    binding.executePendingBindings();
    // The name text joins manufacturer and line with " - ".
    assertEquals("Choco Mondo - Line", binding.txtProductName.getText().toString());
    assertEquals(Integer.valueOf(1), binding.stepper.getValue());
    // From the shown 1, one tap makes the buy call x2.
    binding.stepper.findViewById(R.id.rl_increase).performClick();
    // Child 1 is the buy action and child 0 the remove action, matching the recorded order.
    binding.rlDeleteBuyContainer.getChildAt(1).performClick();
    binding.rlDeleteBuyContainer.getChildAt(0).performClick();
    assertEquals(Arrays.asList("buy 2007 x2", "remove 2007"), calls);
  }

  @Test
  public void progressBarFollowsLoading() {
    FragmentLeafletBinding binding = FragmentLeafletBinding.inflate(LayoutInflater.from(context), null, false);
    LeafletViewModel viewModel = new LeafletViewModel(null);
    binding.setViewModel(viewModel);
    viewModel.dataIsLoading.set(true);
    binding.executePendingBindings();
    assertEquals(View.VISIBLE, binding.progressBar.getVisibility());
    viewModel.dataIsLoading.set(false);
    binding.executePendingBindings();
    // Not loading means INVISIBLE, not GONE, so the bar keeps its space in the layout.
    assertEquals(View.INVISIBLE, binding.progressBar.getVisibility());
  }

  private static LeafletProduct product(int variationId, String manufacturer) {
    LeafletProduct product = new LeafletProduct();
    product.setVariationId(variationId);
    product.setManufacturer(manufacturer);
    product.setLine("Line");
    return product;
  }
}
