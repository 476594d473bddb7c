/*
 * Groups three suggestion arrays (lines, manufacturers, products) on top of the TrackableObject
 * base; none is marked Required, so any getter returns null while its array is unset.
 */
package de.alrelix.data.suggest;

import de.alrelix.data.meta.TrackableObject;

public class SuggestResult extends TrackableObject {

    private SuggestLine[] lines;

    private SuggestManufacturer[] manufacturers;

    private SuggestProduct[] products;

    public SuggestLine[] getLines() {
        return lines;
    }

    public SuggestManufacturer[] getManufacturers() {
        return manufacturers;
    }

    public SuggestProduct[] getProducts() {
        return products;
    }
}
