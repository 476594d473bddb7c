/*
 * Decides which fragment shows a uri. A uri is shown natively only when its MobileAppScreen query
 * value names a known screen that the settings have not disabled, and it is not marked
 * MobileAppForceHTML=true. Otherwise a WebFragment shows it. The screen names come from string
 * resources, read through the application context when the lazily created singleton is built.
 */
package de.alrelix.ui.main;

import android.content.Context;
import android.net.Uri;

import de.alrelix.R;
import de.alrelix.ui.category.CategoryFragment;
import de.alrelix.ui.leaflet.LeafletFragment;
import de.alrelix.ui.preferences.Settings;
import de.alrelix.ui.web.WebFragment;

import java.util.HashMap;
import java.util.Map;

public final class FragmentMapping {

    public static final String MOBILE_APP_SCREEN = "MobileAppScreen";

    public static final String MOBILE_APP_FORCE_HTML = "MobileAppForceHTML";

    public static final String TRUE = "true";


    public static Uri forceHtml(Uri uri) {
        return uri.buildUpon().appendQueryParameter(MOBILE_APP_FORCE_HTML, TRUE).build();
    }


    private static FragmentMapping instance;

    private final Map<String, Class<? extends UriLoaderFragment>> fragmentClasses;


    public static FragmentMapping getInstance() {
        if (instance == null) {
            instance = new FragmentMapping();
        }

        return instance;
    }


    private FragmentMapping() {
        // don't instantiate, construct via singleton
        this.fragmentClasses = new HashMap<String, Class<? extends UriLoaderFragment>>();

        Context context = MyApplication.getAppContext();

        this.fragmentClasses.put(context.getString(R.string.screen_category), CategoryFragment.class);
        // The category and search screens share one fragment class.
        this.fragmentClasses.put(context.getString(R.string.screen_search), CategoryFragment.class);
        this.fragmentClasses.put(context.getString(R.string.screen_leaflet), LeafletFragment.class);
    }


    public Result get(Uri uri) {
        String mobileAppScreen = uri.getQueryParameter(MOBILE_APP_SCREEN);

        // For example, a uri with no MobileAppScreen, or one that carries MobileAppForceHTML=true,
        // goes to the web view unchanged.
        if (mobileAppScreen == null || TRUE.equals(uri.getQueryParameter(MOBILE_APP_FORCE_HTML))) {
            return new Result(WebFragment.class, uri);
        } else {

            Class<? extends UriLoaderFragment> fragmentClass = this.fragmentClasses.get(mobileAppScreen);



            if (fragmentClass != null && !Settings.getInstance().getAppDisabledNativeScreens().contains(mobileAppScreen)) {
                return new Result(fragmentClass, uri);
            } else {
                // Unknown or disabled screens get MobileAppForceHTML=true appended, so mapping the
                // returned uri again also gives the web view.
                return new Result(WebFragment.class, forceHtml(uri));
            }
        }
    }


    /**
     * Pairs the fragment class to create with the uri it should load; the uri may differ from the
     * input by the added force flag.
     */
    public static class Result {

        private final Class<? extends UriLoaderFragment> fragmentClass;

        private final Uri uri;


        public Result(Class<? extends UriLoaderFragment> fragmentClass, Uri uri) {
            this.fragmentClass = fragmentClass;
            this.uri = uri;
        }


        public Class<? extends UriLoaderFragment> getFragmentClass() {
            return this.fragmentClass;
        }


        public Uri getUri() {
            return this.uri;
        }
    }

}
