/*
 * Holds the leaflet product list for a screen and sits between the view, the leaflet and cart
 * providers, and a listener. Load and delete requests raise dataIsLoading before calling a
 * provider. Every provider callback, success or failure, lowers the flag and then forwards the
 * outcome to the listener. The products list is refilled on load and shrunk on delete.
 */
package de.alrelix.viewmodels;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableBoolean;

import de.alrelix.R;
import de.alrelix.api.models.LeafletProduct;
import de.alrelix.api.providers.CartProvider;
import de.alrelix.api.providers.LeafletProvider;
import de.alrelix.ui.leaflet.LeafletNavigator;

import java.util.ArrayList;

public class LeafletViewModel extends BaseObservable implements CartProvider.ProviderCallbacks, LeafletProvider.ProviderCallbacks, LeafletNavigator, LeafletViewModelInterface {

    public final ObservableBoolean dataIsLoading = new ObservableBoolean(false);
    private LeafletProvider leafletProvider;
    private CartProvider cartProvider;
    @Bindable public ObservableArrayList<LeafletProduct> products = new ObservableArrayList<>();

    public interface ViewModelInterface {
        void onProductsLoaded(ArrayList<LeafletProduct> products);
        void onProductsLoadFailed(int errorCode);
        void onProductDelete(LeafletProduct leafletProduct);
        void onProductDeleteFailed();
        void onAddToCartFinished(LeafletProduct leafletProduct, Integer quantity);
        void onAddToCartFailed();
    }

    private ViewModelInterface listener;

    public LeafletViewModel(ViewModelInterface listener) {
        // Both providers get this object as their callback target, so their results arrive at the
        // callback methods below.
        leafletProvider = new LeafletProvider(this);
        cartProvider = new CartProvider(this);
        this.listener = listener;
    }

    @Override
    public void buyProduct(LeafletProduct product, Integer quantity) {
        cartProvider.addToCart(product, quantity);
    }

    @Override
    public void loadProducts() {
        dataIsLoading.set(true);
        leafletProvider.getProducts();
    }

    @Override
    public void onProductsLoaded(ArrayList<LeafletProduct> products) {
        // Clears and refills the same observable list instead of replacing it, so views bound to
        // this instance receive change events.
        this.products.clear();
        this.products.addAll(products);
        dataIsLoading.set(false);
        listener.onProductsLoaded(products);
    }

    @Override
    public void onProductsLoadFailed(Throwable t, int errorCode) {
        dataIsLoading.set(false);
        // The Throwable is dropped; only the error code reaches the listener.
        listener.onProductsLoadFailed(errorCode);
    }

    @Override
    public void removeProduct(LeafletProduct product) {
        dataIsLoading.set(true);
        leafletProvider.deleteProduct(product);
    }

    @Override
    public void onDeleteProduct(LeafletProduct leafletProduct) {
        dataIsLoading.set(false);
        // Removing the item from the observable list is left to the product itself.
        leafletProduct.removeThisProductFromArray(products);
        listener.onProductDelete(leafletProduct);
    }

    @Override
    public void onDeleteProductFailed(Throwable t, int errorCode) {
        dataIsLoading.set(false);
        listener.onProductDeleteFailed();
    }

    @Override
    public void onAddToCartFinished(LeafletProduct leafletProduct, Integer quantity) {
        dataIsLoading.set(false);
        listener.onAddToCartFinished(leafletProduct, quantity);
    }

    @Override
    public void onAddToCartFailed(Throwable t, int errorCode) {
        dataIsLoading.set(false);
        listener.onAddToCartFailed();
    }

    /**
     * With 3 products this gives " - 3 " followed by the suggest_products string.
     */
    public String getProductsCount(Context context) {
        return " - " + products.size() + " " + context.getResources().getString(R.string.suggest_products);
    }
}
