/*
 * Opens VoucherActivity for one shop path after loading the current user. showCampaign stores the
 * fragment, starts its loading indicator, then requests the user with this object as callback.
 * Either callback stops the indicator. Only a loaded non-null user, with a context present, starts
 * the activity, passing credential extras, a gender mapped to Metadata.Gender and the zip code.
 */
package de.alrelix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.dordefen.android.VoucherActivity;
import de.dordefen.android.data.Metadata;
import de.alrelix.api.models.User;
import de.alrelix.api.providers.UserProvider;
import de.alrelix.ui.main.UriLoaderFragment;

public class NetScaleNowUtil implements UserProvider.ProviderCallbacks {

    Context context;
    UriLoaderFragment uriLoaderFragment;

    public NetScaleNowUtil(Context context) {
        this.context = context;
    }

    public static boolean isNetScaleNowUri(Uri uri) {
        boolean isNetScaleNowUri = false;
        String path = uri.getPath();
        // Case-insensitive exact match on the path only; host and query are ignored, and a null
        // path gives false.
        if ("/Dankeschoen-waehlen".equalsIgnoreCase(path)) {
            isNetScaleNowUri = true;
        }
        return isNetScaleNowUri;
    }

    @Override
    public void onUserLoaded(User user) {
        if (uriLoaderFragment != null) {
            uriLoaderFragment.stopLoading();
        }
        if (user != null && context != null) {
            Intent intent = new Intent(context, VoucherActivity.class);
            intent.putExtra("api_key", "YOUR_API_KEY");
            intent.putExtra("api_secret", "YOUR_API_SECRET");
            // Genders other than male or female add no gender extra.
            if(user.getGender() != null) {
                if (user.getGender().equalsIgnoreCase("male")) {
                    intent.putExtra("gender", Metadata.Gender.MALE);
                } else if (user.getGender().equalsIgnoreCase("female")) {
                    intent.putExtra("gender", Metadata.Gender.FEMALE);
                }
            }
            intent.putExtra("zip_code", user.getZipCode());
            context.startActivity(intent);
        }

    }

    @Override
    public void onUserLoadFailed(Throwable error, int status) {
        if (uriLoaderFragment != null) {
            uriLoaderFragment.stopLoading();
        }
    }

    public void showCampaign(UriLoaderFragment uriLoaderFragment) {
        // Stored before the request so the callbacks can stop this fragment's loading; a null
        // fragment skips both start and stop.
        this.uriLoaderFragment = uriLoaderFragment;
        if (uriLoaderFragment != null) {
            uriLoaderFragment.startLoading();
        }
        new UserProvider(this).getUser();
    }
}
