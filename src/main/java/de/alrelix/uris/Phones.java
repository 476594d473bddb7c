/*
 * Starts the dialer prefilled with a tel URI, and returns false without starting anything for any
 * other scheme, so callers can try other handlers.
 */
package de.alrelix.uris;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class Phones {
    private Phones() {}

    public static boolean dial(Context context, Uri uri) {
        if (!"tel".equals(uri.getScheme())) {
            return false;
        }

        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(uri);
        context.startActivity(dialIntent);

        return true;
    }
}
