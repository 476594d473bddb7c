/*
 * Maps between layout ids, view tags and BR ids for the data-binding library: getLayoutId turns a
 * root view's tag into a layout id, getDataBinder turns that id and the inflated view into the
 * matching binding through its static bind, and convertBrIdToString looks a BR id up in BR_KEYS.
 * Each lookup answers null or 0 for anything it does not know instead of throwing.
 */
package android.databinding;

import de.alrelix.R;
import de.alrelix.databinding.FragmentLeafletBinding;
import de.alrelix.databinding.LeafletItemBinding;

/**
 * This project's own data-binding class, as the data-binding compiler would generate it: maps the
 * app's binding layouts to their binding classes and BR ids to names.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        if (layoutId == R.layout.fragment_leaflet) {
            return FragmentLeafletBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.leaflet_item) {
            return LeafletItemBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        // Only layouts with a merge root bind several views; the app has none.
        return null;
    }

    /**
     * Tags are compared exactly, so a null tag or one with another suffix gives 0.
     */
    int getLayoutId(String tag) {
        if ("layout/fragment_leaflet_0".equals(tag)) {
            return R.layout.fragment_leaflet;
        }
        if ("layout/leaflet_item_0".equals(tag)) {
            return R.layout.leaflet_item;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        // An id outside 0 to 11 returns null instead of throwing; e.g. 9 gives products.
        if (id < 0 || id >= BR_KEYS.length) {
            return null;
        }
        return BR_KEYS[id];
    }

    /**
     * BR ids in order: _all, then the @Bindable properties and layout variables sorted by name,
     * so itemViewModel is 4 and viewModel is 11.
     */
    private static final String[] BR_KEYS = new String[] {
            "_all", "articleDescription", "articleNumber", "groundPrice", "itemViewModel", "line",
            "manufacturer", "packingAndMeasure", "productName", "products", "retailPrice", "viewModel"
    };
}
