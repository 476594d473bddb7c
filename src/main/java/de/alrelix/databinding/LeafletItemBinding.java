/*
 * Binds the leaflet_item layout to a LeafletItemViewModel: seven text views, the delete button's
 * label among them, show strings read from the model, and the delete and buy buttons pass clicks
 * on to the model. The model is the only observable tracked, in slot 0. setItemViewModel, a
 * whole-model change notification or invalidateAll sets dirty bits and asks for a rebind;
 * executeBindings then copies and clears them, reads every string again when either bit is set,
 * and attaches the click listeners only on full invalidation. Clicks go through
 * _internalCallbackOnClick, which reads whichever model is set at the moment of the click.
 */
package de.alrelix.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.alrelix.R;
import de.alrelix.ui.general.AkzenteButton;
import de.alrelix.ui.general.BaseTextView;
import de.alrelix.ui.views.StepperMiddleCounter;
import de.alrelix.viewmodels.LeafletItemViewModel;

public class LeafletItemBinding extends ViewDataBinding implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 9 to 13 hold views that have an id but no binding expression; slots 0 to 8 hold
        // bound views, for example 7 the delete button and 8 the buy button.
        sViewsWithIds.put(R.id.rl_product_image, 9);
        sViewsWithIds.put(R.id.iv_product, 10);
        sViewsWithIds.put(R.id.rl_price_counter_container, 11);
        sViewsWithIds.put(R.id.stepper, 12);
        sViewsWithIds.put(R.id.rl_delete_buy_container, 13);
    }
    // views
    public final ImageView ivProduct;
    public final LinearLayout leafletItemView;
    private final AkzenteButton deleteButton;
    private final AkzenteButton buyButton;
    public final RelativeLayout rlDeleteBuyContainer;
    public final RelativeLayout rlPriceCounterContainer;
    public final RelativeLayout rlProductImage;
    public final StepperMiddleCounter stepper;
    public final TextView tvPrice;
    public final BaseTextView txtAmount;
    public final BaseTextView txtArticleDescription;
    public final BaseTextView txtArtnr;
    public final TextView txtGroundPrice;
    public final BaseTextView txtProductName;
    // variables
    private LeafletItemViewModel itemViewModel;
    // listeners
    private final View.OnClickListener buyClickListener;
    private final View.OnClickListener deleteClickListener;

    public LeafletItemBinding(DataBindingComponent bindingComponent, View root) {
        // One observable slot, 0, for the item view model, matching updateRegistration(0, ...) in
        // setItemViewModel.
        super(bindingComponent, root, 1);
        // 14 view slots, numbered 0 to 13, which the casts below read by index.
        Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.ivProduct = (ImageView) bindings[10];
        this.leafletItemView = (LinearLayout) bindings[0];
        this.leafletItemView.setTag(null);
        this.deleteButton = (AkzenteButton) bindings[7];
        this.deleteButton.setTag(null);
        this.buyButton = (AkzenteButton) bindings[8];
        this.buyButton.setTag(null);
        this.rlDeleteBuyContainer = (RelativeLayout) bindings[13];
        this.rlPriceCounterContainer = (RelativeLayout) bindings[11];
        this.rlProductImage = (RelativeLayout) bindings[9];
        this.stepper = (StepperMiddleCounter) bindings[12];
        this.tvPrice = (TextView) bindings[6];
        this.tvPrice.setTag(null);
        this.txtAmount = (BaseTextView) bindings[3];
        this.txtAmount.setTag(null);
        this.txtArticleDescription = (BaseTextView) bindings[2];
        this.txtArticleDescription.setTag(null);
        this.txtArtnr = (BaseTextView) bindings[4];
        this.txtArtnr.setTag(null);
        this.txtGroundPrice = (TextView) bindings[5];
        this.txtGroundPrice.setTag(null);
        this.txtProductName = (BaseTextView) bindings[1];
        this.txtProductName.setTag(null);
        setRootTag(root);
        // listeners
        buyClickListener = new OnClickListener(this, 2);
        // The numbers given to the listeners come back as sourceId in _internalCallbackOnClick,
        // where 2 leads to onBuyClicked and 1 to onDeleteClicked; both listeners are created once
        // and reused for every model.
        deleteClickListener = new OnClickListener(this, 1);
        // Sets bit 0x2 and schedules the first pass, which is what attaches both click listeners.
        invalidateAll();
    }

    public static LeafletItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LeafletItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a view whose tag equals the leaflet_item root tag string; any other tag,
        // including null, throws.
        if (!"layout/leaflet_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LeafletItemBinding(bindingComponent, view);
    }

    public static LeafletItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static LeafletItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent and without attaching, then runs the tag check in bind.
        return bind(inflater.inflate(R.layout.leaflet_item, null, false), bindingComponent);
    }

    public static LeafletItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LeafletItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
            DataBindingComponent bindingComponent) {
        // With a parent, DataBindingUtil does the inflating and chooses the binding class from the
        // layout id.
        return DataBindingUtil.inflate(inflater, R.layout.leaflet_item, root, attachToRoot,
                bindingComponent);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Assigns bit 0x2 alone; it lies inside mask 0x3, so every text is refreshed, and
                // it is the only bit that attaches the click listeners.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // 4 is the id of the itemViewModel variable, the same id passed to notifyPropertyChanged
        // below; other ids return false.
        if (4 == variableId) {
            setItemViewModel((LeafletItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItemViewModel(LeafletItemViewModel itemViewModel) {
        // Registers the model in slot 0, so its change notifications reach onChangeItemViewModel
        // through onFieldChange.
        updateRegistration(0, itemViewModel);
        this.itemViewModel = itemViewModel;
        synchronized (this) {
            // Bit 0x1 refreshes the texts but not the listeners; those need no update because the
            // callback reads this.itemViewModel when a click happens.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    public LeafletItemViewModel getItemViewModel() {
        return itemViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 exists here; any other localFieldId returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeItemViewModel((LeafletItemViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemViewModel(LeafletItemViewModel itemViewModel, int fieldId) {
        // Only field id 0 marks the model dirty; a notification that names one specific property
        // id returns false, and the texts stay as they were.
        switch (fieldId) {
            // field id 0: any property of the view model changed
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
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
            // Copying and clearing inside the lock means a change made during this pass sets a bit
            // for another pass rather than being wiped out.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String itemViewModelGroundPrice = null;
        String itemViewModelDeleteText = null;
        String itemViewModelPackingAndMeasure = null;
        String itemViewModelArticleDescription = null;
        String itemViewModelRetailPrice = null;
        LeafletItemViewModel itemViewModel = this.itemViewModel;
        String itemViewModelArticleNumber = null;
        String itemViewModelProductName = null;

        // Either bit, 0x1 or 0x2, causes all seven strings to be read again; there is no tracking
        // per property.
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null model, every string stays null and each view below is given null
                // text; getDeleteText alone takes a Context, which comes from the root view.
                if (itemViewModel != null) {
                    // read itemViewModel.articleDescription
                    itemViewModelArticleDescription = itemViewModel.getArticleDescription();
                    // read itemViewModel.groundPrice
                    itemViewModelGroundPrice = itemViewModel.getGroundPrice();
                    // read itemViewModel.articleNumber
                    itemViewModelArticleNumber = itemViewModel.getArticleNumber();
                    // read itemViewModel.packingAndMeasure
                    itemViewModelPackingAndMeasure = itemViewModel.getPackingAndMeasure();
                    // read itemViewModel.retailPrice
                    itemViewModelRetailPrice = itemViewModel.getRetailPrice();
                    // read itemViewModel.productName
                    itemViewModelProductName = itemViewModel.getProductName();
                    // read itemViewModel.getDeleteText(getRoot().getContext())
                    itemViewModelDeleteText = itemViewModel.getDeleteText(getRoot().getContext());
                }
        }
        // Uses the same mask as the read step above, so each setText gets the value just read, and
        // the delete button's label comes from getDeleteText.
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.deleteButton, itemViewModelDeleteText);
            TextViewBindingAdapter.setText(this.tvPrice, itemViewModelRetailPrice);
            TextViewBindingAdapter.setText(this.txtAmount, itemViewModelPackingAndMeasure);
            TextViewBindingAdapter.setText(this.txtArticleDescription, itemViewModelArticleDescription);
            TextViewBindingAdapter.setText(this.txtArtnr, itemViewModelArticleNumber);
            TextViewBindingAdapter.setText(this.txtGroundPrice, itemViewModelGroundPrice);
            TextViewBindingAdapter.setText(this.txtProductName, itemViewModelProductName);
        }
        // Only full invalidation (0x2) sets the listeners; for example, setItemViewModel after
        // construction leaves only 0x1 set, so this step is skipped and the listeners attached
        // earlier stay in place.
        if ((dirtyFlags & 0x2L) != 0) {

            this.deleteButton.setOnClickListener(deleteClickListener);
            this.buyButton.setOnClickListener(buyClickListener);
        }
    }
    // callback ids: 1 = delete button, 2 = buy button
    @Override
    public final void _internalCallbackOnClick(int sourceId , View view) {
        // sourceId is the number given to each OnClickListener in the constructor; any other id
        // does nothing.
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                LeafletItemViewModel itemViewModel = this.itemViewModel;
                // A delete click that comes while no model is set is dropped without effect.
                if (itemViewModel != null) {
                    itemViewModel.onDeleteClicked();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                LeafletItemViewModel itemViewModel = this.itemViewModel;
                // The same as the delete case: a buy click with no model set is ignored.
                if (itemViewModel != null) {
                    itemViewModel.onBuyClicked();
                }
                break;
            }
        }
    }
    // dirty flags: 0x1 itemViewModel, 0x2 invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;
}
