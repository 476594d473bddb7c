/*
 * Has the same shape as SuggestLine: a Required text and a Required Android Uri, with no setters
 * in this class.
 */
package de.alrelix.data.suggest;

import android.net.Uri;

import de.alrelix.network.validation.Required;

public class SuggestManufacturer {

    @Required
    private String text;

    @Required
    private Uri url;

    public String getText() {
        return text;
    }

    public Uri getUrl() {
        return url;
    }
}
