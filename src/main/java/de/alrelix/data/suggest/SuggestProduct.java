/*
 * Holds one suggested product as three strings (description, line, manufacturer) and two Android
 * Uri values (imageUrl and link), each marked Required and only readable, since the class has no
 * setters.
 */
package de.alrelix.data.suggest;

import android.net.Uri;

import de.alrelix.network.validation.Required;

public class SuggestProduct {

    @Required
    private String description;

    @Required
    private Uri imageUrl;

    @Required
    private String line;

    @Required
    private Uri link;

    @Required
    private String manufacturer;

    public String getDescription() {
        return description;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public String getLine() {
        return line;
    }

    public Uri getLink() {
        return link;
    }

    public String getManufacturer() {
        return manufacturer;
    }
}
