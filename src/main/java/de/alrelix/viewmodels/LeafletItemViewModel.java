/*
 * Binds one leaflet product to a list item. Each bindable getter returns the product's field, or
 * an empty string when that field is null, and the product name joins manufacturer and line. A
 * stepper feeds the chosen quantity in through changeValue. The buy and delete handlers pass the
 * product, plus that quantity when buying, to the navigator, which does the cart or removal work.
 */
package de.alrelix.viewmodels;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;

import de.alrelix.R;
import de.alrelix.api.models.LeafletProduct;
import de.alrelix.ui.leaflet.LeafletNavigator;
import de.alrelix.ui.views.StepperMiddleCounter;

public class LeafletItemViewModel extends BaseObservable implements StepperMiddleCounter.StepperListener {
    private LeafletProduct product;
    /**
     * Starts at 1, so buying without touching the stepper adds one unit.
     */
    private Integer quantity = 1;
    private LeafletNavigator navigator;

    public LeafletItemViewModel(LeafletProduct leafletProduct, LeafletNavigator navigator) {
        this.product = leafletProduct;
        this.navigator = navigator;
    }

    public String getDeleteText(Context context) {
        return "x " + context.getString(R.string.remove);
    }

    @Bindable
    public String getArticleDescription() {
        return this.product.getArticleDescription() != null ? this.product.getArticleDescription() : "";
    }

    @Bindable
    public String getLine() {
        return this.product.getLine() != null ? this.product.getLine() : "";
    }

    @Bindable
    public String getGroundPrice() {
        return this.product.getGroundPrice() != null ? this.product.getGroundPrice() : "";
    }

    @Bindable
    public String getArticleNumber() {
        return this.product.getArticleNumber() != null ? this.product.getArticleNumber() : "";
    }

    @Bindable
    public String getRetailPrice() {
        return this.product.getRetailPrice() != null ? this.product.getRetailPrice() : "";
    }

    @Bindable
    public String getManufacturer() {
        return this.product.getManufacturer() != null ? this.product.getManufacturer() : "";
    }

    @Bindable
    public String getPackingAndMeasure() {
        return this.product.getPackingUnitAndMeasure() != null ? this.product.getPackingUnitAndMeasure() : "";
    }

    @Bindable
    public String getProductName() {
        // Uses the null-safe getters, so a product missing both fields gives " - ".
        return getManufacturer() + " - " + getLine();
    }

    @Override
    public void changeValue(Integer newValue) {
        // Stores the value without notifying bindings; it is read only when buy is clicked.
        quantity = newValue;
    }

    public void onBuyClicked() {
        navigator.buyProduct(product, quantity);
    }

    public void onDeleteClicked() {
        navigator.removeProduct(product);
    }
}
