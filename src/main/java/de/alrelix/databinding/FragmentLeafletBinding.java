/*
 * Binds the fragment_leaflet layout to a LeafletViewModel: a progress bar follows the model's
 * dataIsLoading observable, and a text view shows the model's product count string. setViewModel,
 * the two change callbacks and invalidateAll each set bits in mDirtyFlags and ask for a rebind.
 * executeBindings then copies and clears those bits under the instance lock and updates only the
 * views whose inputs are marked dirty. The loading observable is registered again on every pass,
 * so after the model is swapped, listening follows the new model's observable.
 */
package de.alrelix.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import de.alrelix.R;
import de.alrelix.ui.general.BaseTextView;
import de.alrelix.viewmodels.LeafletViewModel;

public class FragmentLeafletBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Views that have an id but no binding expression get fixed slots 3 and 4 in the array
        // that mapBindings returns; slots 0 to 2 hold the bound root, count text and progress bar.
        sViewsWithIds.put(R.id.txt_my_leaflet, 3);
        sViewsWithIds.put(R.id.products_list_view, 4);
    }
    // views
    private final RelativeLayout rootLayout;
    public final ListView productsListView;
    public final ProgressBar progressBar;
    public final BaseTextView txtMyLeaflet;
    public final BaseTextView txtProductsCount;
    // variables
    private LeafletViewModel viewModel;

    public FragmentLeafletBinding(DataBindingComponent bindingComponent, View root) {
        // The 2 is the number of observable slots: slot 0 for viewModel.dataIsLoading and slot 1
        // for the view model itself, matching the updateRegistration calls and onFieldChange.
        super(bindingComponent, root, 2);
        // 5 is the total number of view slots, 0 to 4, which the casts below read by index.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.productsListView = (ListView) bindings[4];
        this.progressBar = (ProgressBar) bindings[2];
        this.progressBar.setTag(null);
        this.txtMyLeaflet = (BaseTextView) bindings[3];
        this.txtProductsCount = (BaseTextView) bindings[1];
        this.txtProductsCount.setTag(null);
        setRootTag(root);
        // Marks everything dirty and schedules the first executeBindings, so the views get values
        // even before any model is set.
        invalidateAll();
    }

    public static FragmentLeafletBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentLeafletBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view whose tag equals the layout's root tag string is accepted; any other tag,
        // including null, throws.
        if (!"layout/fragment_leaflet_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentLeafletBinding(bindingComponent, view);
    }

    public static FragmentLeafletBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentLeafletBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_leaflet, null, false), bindingComponent);
    }

    public static FragmentLeafletBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentLeafletBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        // With a parent, the work passes to DataBindingUtil, which inflates the layout and chooses
        // the binding class from the layout id.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_leaflet, root,
                attachToRoot, bindingComponent);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Assigns only bit 0x4, which lies inside both masks 0x7 and 0x6, so the next pass
                // refreshes the progress bar and the count text.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means executeBindings still has views to update.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // 11 is the id of the viewModel variable, the same id passed to notifyPropertyChanged in
        // setViewModel; any other id returns false and changes nothing.
        if (11 == variableId) {
            setViewModel((LeafletViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(LeafletViewModel viewModel) {
        // Registers the new model in slot 1, so its change notifications reach onChangeViewModel
        // through onFieldChange.
        updateRegistration(1, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x2 falls inside masks 0x7 and 0x6, so a new model refreshes both the visibility
            // and the count text.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    public LeafletViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration (0 for the loading observable, 1
        // for the model); returning true asks for a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelDataIsLoading((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModel((LeafletViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelDataIsLoading(ObservableBoolean viewModelDataIsLoading, int fieldId) {
        // Only field id 0 sets the bit; any other id returns false and triggers nothing.
        switch (fieldId) {
            // field id 0: any property of the observable changed
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewModel(LeafletViewModel viewModel, int fieldId) {
        // Only field id 0 counts, so a notification that names a single property id of the model
        // returns false and leaves the views unchanged.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared inside the lock, so a change that arrives during
            // this pass sets fresh bits for a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelDataIsLoadingViewVISIBLEViewINVISIBLE = 0;
        String viewModelGetProductsCount = null;
        ObservableBoolean viewModelDataIsLoading = null;
        boolean viewModelDataIsLoadingGet = false;
        LeafletViewModel viewModel = this.viewModel;

        // Mask 0x7 covers every bit, so any change at all recomputes the loading visibility.
        if ((dirtyFlags & 0x7L) != 0) {

                // The count string is read only when the model changed or everything is invalid
                // (0x6); a change to the loading flag alone (0x1) skips this call to
                // getProductsCount.
                if ((dirtyFlags & 0x6L) != 0) {

                        // read viewModel != null ? viewModel.getProductsCount(getRoot().getContext()) : null
                    viewModelGetProductsCount = ((viewModel) != null) ? viewModel.getProductsCount(getRoot().getContext()) : null;
                }

                // read viewModel.dataIsLoading
                viewModelDataIsLoading = ((viewModel) != null) ? viewModel.dataIsLoading : null;
            // Registering on every pass keeps slot 0 tied to the current model's observable; with
            // a null model, slot 0 is given null.
            updateRegistration(0, viewModelDataIsLoading);

            // With no model or no observable, viewModelDataIsLoadingGet stays false, so the bar
            // ends up INVISIBLE.
            if (viewModelDataIsLoading != null) {
                // read viewModel.dataIsLoading.get()
                viewModelDataIsLoadingGet = viewModelDataIsLoading.get();
            }
            // The branch bits 0x10 and 0x8 go only into the local copy; mDirtyFlags was already
            // cleared above.
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelDataIsLoadingGet) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }

                // read viewModel.dataIsLoading.get() ? View.VISIBLE : View.INVISIBLE
                viewModelDataIsLoadingViewVISIBLEViewINVISIBLE = ((viewModelDataIsLoadingGet) ? (View.VISIBLE) : (View.INVISIBLE));
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Example: loading true gives View.VISIBLE, and loading false gives View.INVISIBLE,
            // which hides the bar but keeps its space in the layout.
            this.progressBar.setVisibility(viewModelDataIsLoadingViewVISIBLEViewINVISIBLE);
        }
        // After a change to the loading flag alone, dirtyFlags is 0x1 and 0x1 & 0x6 is 0, so the
        // text keeps its earlier value.
        if ((dirtyFlags & 0x6L) != 0) {

            TextViewBindingAdapter.setText(this.txtProductsCount, viewModelGetProductsCount);
        }
    }
    // dirty flags: 0x1 viewModel.dataIsLoading, 0x2 viewModel, 0x4 invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;
}
