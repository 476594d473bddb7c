/*
 * Searches each given view in order for the id and returns the first match, or null.
 */
package de.alrelix.util;

import android.view.View;

public final class Views {

    private Views() {
    }

    public static View findViewById(int id, View... views) {
        for (View view : views) {
            view = view.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
