/*
 * Shows the leaflet's product list and reacts to the callbacks of its view model. The content view
 * creates a LeafletViewModel with this fragment as its callback target, binds it to the layout and
 * fills the list from the view model's products. The view model also acts as the navigator that
 * rows use to remove or buy items. Load, delete and add-to-cart results come back through the
 * interface methods, which rebuild or reattach the adapter, update the count text or the cart
 * badge, or show an error dialog.
 */
package de.alrelix.ui.leaflet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.alrelix.R;
import de.alrelix.api.ApiConstants;
import de.alrelix.api.models.LeafletProduct;
import de.alrelix.databinding.FragmentLeafletBinding;
import de.alrelix.ui.main.Destroyable;
import de.alrelix.ui.main.UriLoaderFragment;
import de.alrelix.viewmodels.LeafletViewModel;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class LeafletFragment extends UriLoaderFragment implements LeafletViewModel.ViewModelInterface {

    private LeafletViewModel viewModel;
    private FragmentLeafletBinding binding;
    private LeafletListViewAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       Destroyable retainedData) {
        super.finishLoading();
        viewModel = new LeafletViewModel(this);
        binding = FragmentLeafletBinding.inflate(inflater, container, false);
        binding.setViewModel(viewModel);
        adapter = new LeafletListViewAdapter(getContext(), viewModel.products, viewModel);
        binding.productsListView.setAdapter(adapter);

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning to the screen fetches the list again instead of
        // keeping the earlier one.
        viewModel.loadProducts();
    }

    @Override
    public void onProductsLoaded(ArrayList<LeafletProduct> products) {
        // The products argument is not read; the new adapter wraps viewModel.products, so the list
        // shows whatever the view model currently holds.
        adapter = new LeafletListViewAdapter(getContext(), viewModel.products, viewModel);
        binding.productsListView.setAdapter(adapter);
        // The count text is taken from the view model with the current context and written
        // straight into the view.
        binding.txtProductsCount.setText(binding.getViewModel().getProductsCount(getContext()));
        binding.notifyChange();
        binding.notifyPropertyChanged(R.id.txt_products_count);
    }


    @Override
    public void onRetry() {

    }

    /**
     * @see de.alrelix.viewmodels.LeafletViewModel.ViewModelInterface#onProductsLoadFailed(int)
     */
    @Override
    public void onProductsLoadFailed(int responseStatus) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.error));

        // A status equal to the API's not-available code gives the no-internet message, 401 or 403
        // gives the unauthorized message, and any other status, such as 500, gives the generic
        // network-problem message.
        if (responseStatus == ApiConstants.STATUS_CODE_NOT_AVAILABLE)
            builder.setMessage(getContext().getString(R.string.error_no_internet));
        else if (responseStatus == HttpURLConnection.HTTP_UNAUTHORIZED
                || responseStatus == HttpURLConnection.HTTP_FORBIDDEN)
            builder.setMessage(getContext().getString(R.string.error_unauthorized));
        else
            builder.setMessage(getContext().getString(R.string.error_network_problem));

        // OK only cancels the dialog; no new load is started.
        builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Called once a product has been deleted; rebuilds the list.
     */
    @Override
    public void onProductDelete(final LeafletProduct deletedProduct) {
        // The list and count are rebuilt the same way as after a load, so they show the view
        // model's list after the deletion.
        adapter = new LeafletListViewAdapter(getContext(), viewModel.products, viewModel);
        binding.productsListView.setAdapter(adapter);
        binding.txtProductsCount.setText(binding.getViewModel().getProductsCount(getContext()));
        binding.notifyChange();
        binding.notifyPropertyChanged(R.id.txt_products_count);
    }

    @Override
    public void onProductDeleteFailed() {

    }

    @Override
    public void onAddToCartFinished(LeafletProduct product, Integer quantity) {

        increaseOrDecreaseCartBadge(quantity);
        // Setting the same adapter again makes the list redraw its rows, and getView puts each
        // redrawn row's stepper back to one.
        binding.productsListView.setAdapter(adapter);
    }

    @Override
    public void onAddToCartFailed() {

    }


}
