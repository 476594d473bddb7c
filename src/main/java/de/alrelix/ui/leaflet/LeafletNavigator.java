package de.alrelix.ui.leaflet;

import de.alrelix.api.models.LeafletProduct;

/**
 * Actions triggered from a leaflet list item.
 */
public interface LeafletNavigator {
    void removeProduct(LeafletProduct product);

    /**
     * Adds the product to the cart in the given quantity.
     */
    void buyProduct(LeafletProduct product, Integer quantity);
}
