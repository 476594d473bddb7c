package de.alrelix.ui.leaflet;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.squareup.picasso.Picasso;

import de.alrelix.R;
import de.alrelix.api.models.LeafletProduct;
import de.alrelix.databinding.LeafletItemBinding;
import de.alrelix.viewmodels.LeafletItemViewModel;

import java.util.ArrayList;

/**
 * Holds the caller's product list by reference, so changes to that list show on the next getCount
 * or getView.
 */
public class LeafletListViewAdapter extends BaseAdapter {

    Context context;
    ArrayList<LeafletProduct> products;
    LayoutInflater inflater;
    LeafletNavigator navigator;

    public LeafletListViewAdapter(Context context, ArrayList<LeafletProduct> products, LeafletNavigator navigator) {
        this.context = context;
        this.products = products;
        this.navigator = navigator;
        this.inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        return this.products.size();
    }

    /**
     * Items are not exposed; always returns null.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Stable ids are not used; always returns 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is inflated, the
     * parent View (GridView, ListView...) will apply layout parameters defined in the layout drawable
     * resource file.
     *
     * @param position
     *         The position of the item within the adapter's data set of the item whose view
     *         we want.
     * @param convertView
     *         The old view to reuse, if possible. Note: You should check
     *         that this view is non-null and of an appropriate type before
     *         using. If it is not possible to convert this view to display
     *         the correct data, this method can create a new view.
     * @param parent
     *         The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses the binding of a recycled row; null when there is no recycled view or it carries
        // no binding.
        LeafletItemBinding binding = DataBindingUtil.getBinding(convertView);

        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.leaflet_item, parent, false);
        }

        if (binding != null) {
            LeafletProduct item = products.get(position);

            // A fresh item view model on every bind keeps the stepper listener and the binding
            // pointed at this position's product, not at a recycled row's old one.
            LeafletItemViewModel viewModel = new LeafletItemViewModel(item, navigator);

            // A recycled row's stepper still shows the old product's quantity; the fresh view
            // model orders one unit, so the stepper starts over at one too.
            binding.stepper.changeValue(1, false);
            binding.stepper.setStepperListener(viewModel);

            binding.setItemViewModel(viewModel);

            // create transparent placeholder
            Drawable placeholder = context.getResources().getDrawable(R.drawable.product_placeholder_transparent);
            // 51 of 255 is 20% opacity, so the placeholder shows faintly.
            placeholder.setAlpha(51);
            // Picasso is used only when the whole chain down to the thumbnail url is non-null; the
            // faint placeholder also stands in while loading and on load errors.
            if (item != null && item.getPrimaryPicture() != null && item.getPrimaryPicture().getThumbnailUrl() != null) {
                String url = item.getPrimaryPicture().getThumbnailUrl();
                Picasso.with(context).
                        load(url)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .into(binding.ivProduct);
            } else {
                binding.ivProduct.setImageDrawable(placeholder);
            }
            return binding.getRoot();
        }

        // Fallback when inflation yields no binding: a plain row with no data bound.
        return inflater.inflate(R.layout.leaflet_item, parent, false);
    }
}
