/*
 * Declares the product-loading request that LeafletViewModel implements.
 */
package de.alrelix.viewmodels;

interface LeafletViewModelInterface {
    void loadProducts();
}
