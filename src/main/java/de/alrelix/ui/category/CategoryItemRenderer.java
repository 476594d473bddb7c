/*
 * Renders a CategoryItem into the article preview item layout. getView inflates a layout only when
 * convertView has no tag, caches its child views in a ViewHolder kept as the tag, and attaches one
 * click listener per view; render then fills in or clears the fields. A null item leaves the view
 * invisible with all fields emptied. Each view's click listener holds the item from its most
 * recent render and reports it to the renderer's shared OnCategoryItemClickListener, so a listener
 * set later applies to views that already exist.
 */
package de.alrelix.ui.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import de.alrelix.R;
import de.alrelix.data.category.CategoryItem;
import de.alrelix.network.VolleySingleton;
import de.alrelix.ui.general.BaseItemRenderer;
import de.alrelix.ui.general.MyRatingBar;
import de.alrelix.ui.general.UriImageView;

public class CategoryItemRenderer extends BaseItemRenderer<CategoryItem> {

    /**
     * Caches the findViewById results for one inflated view, so recycled views skip the lookups.
     */
    static class ViewHolder  {
        UriImageView picture;
        View discountLayout;
        TextView discountPercent;
        TextView discountPrice;
        TextView discountUnit;
        View labelNew;
        View labelTop;
        View labelOffer;
        View labelIncentive;
        TextView manufacturer;
        TextView line;
        TextView additionalDescription;
        TextView description;
        MyRatingBar rating;
        TextView price;
        TextView unit;
        TextView pricePerUnit;
        CategoryClickListener clickListener;
    }

    /**
     * The item is replaced on every render, so a click on a recycled view reports the item
     * currently shown; an empty cell (null item) or a missing listener causes no callback.
     */
    private class CategoryClickListener implements View.OnClickListener {

        private CategoryItem item;

        @Override
        public void onClick(View view) {
            if (onCategoryItemClickListener != null && item != null) {
                onCategoryItemClickListener.onCategoryItemClick(item);
            }
        }

        public void setItem(CategoryItem item) {
            this.item = item;
        }

    }

    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;
    /**
     * Read at click time by every view's listener; may be null.
     */
    private OnCategoryItemClickListener onCategoryItemClickListener;

    public CategoryItemRenderer(Context context) {
        super(context);

        inflater = LayoutInflater.from(context);
        // One image loader is taken at construction and shared by every picture this renderer
        // loads.
        imageLoader = VolleySingleton.getInstance().getImageLoader();
    }

    @Override
    public View getView(CategoryItem item, View convertView, ViewGroup parent) {
        // Any convertView that has a tag is taken to be a view built here with a ViewHolder tag,
        // because render casts the tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.article_preview_item, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.picture = (UriImageView)convertView.findViewById(R.id.picture);
            holder.discountLayout = convertView.findViewById(R.id.discount_layout);
            holder.discountPercent = (TextView)convertView.findViewById(R.id.discount_percent);
            holder.discountPrice = (TextView)convertView.findViewById(R.id.discount_price);
            holder.discountUnit = (TextView)convertView.findViewById(R.id.discount_unit);
            holder.labelNew = convertView.findViewById(R.id.label_new);
            holder.labelTop = convertView.findViewById(R.id.label_top);
            holder.labelOffer = convertView.findViewById(R.id.label_offer);
            holder.labelIncentive = convertView.findViewById(R.id.label_incentive);
            holder.manufacturer = (TextView)convertView.findViewById(R.id.manufacturer);
            holder.line = (TextView)convertView.findViewById(R.id.line);
            holder.additionalDescription = (TextView)convertView.findViewById(R.id.additional_description);
            holder.description = (TextView)convertView.findViewById(R.id.description);
            holder.rating = (MyRatingBar)convertView.findViewById(R.id.rating);
            holder.price = (TextView)convertView.findViewById(R.id.price);
            holder.unit = (TextView)convertView.findViewById(R.id.unit);
            holder.pricePerUnit = (TextView)convertView.findViewById(R.id.price_per_unit);

            holder.clickListener = new CategoryClickListener();
            // The listener covers the whole preview view, not a single child.
            convertView.setOnClickListener(holder.clickListener);
            convertView.setTag(holder);
        }

        // Runs for both new and recycled views, so every field is set again on each call.
        render(item, convertView);

        return convertView;
    }

    @Override
    public void render(CategoryItem item, View view) {
        // The view must have been built by getView, since its tag is cast to ViewHolder.
        ViewHolder holder = (ViewHolder)view.getTag();

        if (item != null) {
            // Set visible again because a recycled view may have been hidden by an earlier render
            // of a null item.
            view.setVisibility(View.VISIBLE);

            holder.picture.setImageUri(item.getPrimaryPicture(), imageLoader);
            // The discount block and the offer label both depend on isOffer.
            holder.discountLayout.setVisibility(item.isOffer() ? View.VISIBLE : View.GONE);
            holder.discountPercent.setText(item.getOfferDiscount());
            holder.discountPrice.setText(item.getOfferRecommendRetailPrice());
            // The leading "/ " makes the discount price read as price per packing unit.
            holder.discountUnit.setText("/ " + item.getOfferPackingUnitAndMeasure());
            holder.labelNew.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
            holder.labelTop.setVisibility(item.isTop10() ? View.VISIBLE : View.GONE);
            holder.labelOffer.setVisibility(item.isOffer() ? View.VISIBLE : View.GONE);
            holder.labelIncentive.setVisibility(item.isIncentive() ? View.VISIBLE : View.GONE);
            holder.manufacturer.setText(item.getManufacturer());
            holder.line.setText(item.getLine());

            Double rating = item.getRating();
            // A null rating hides the rating bar instead of showing zero stars.
            if (rating == null) {
                holder.rating.setVisibility(View.GONE);
            } else {
                holder.rating.setVisibility(View.VISIBLE);
                holder.rating.setRating(rating.floatValue());
            }

            String additionalDescription = item.getAdditionalDescription();
            // A null additional description hides that line; other text fields are set even when
            // empty.
            if (additionalDescription != null) {
                holder.additionalDescription.setVisibility(View.VISIBLE);
                holder.additionalDescription.setText(additionalDescription);
            } else {
                holder.additionalDescription.setVisibility(View.GONE);
            }

            holder.description.setText(item.getArticleDescription());
            // The price text ends in " / " so that it reads together with the unit view that
            // follows.
            holder.price.setText(item.getFormattedRetailPrice() + " / ");
            holder.unit.setText(item.getOfferPackingUnitAndMeasure());
            holder.pricePerUnit.setText(item.getPricePerUnit());
        } else {
            // INVISIBLE rather than GONE keeps the cell's space, so an empty slot in a partial
            // grid row still takes up room.
            view.setVisibility(View.INVISIBLE);

            // Every field is reset so a recycled view shows none of the item it displayed before.
            holder.picture.setImageUri(null, imageLoader);
            holder.discountLayout.setVisibility(View.GONE);
            holder.discountPercent.setText("");
            holder.discountPrice.setText("");
            holder.discountUnit.setText("");
            holder.labelNew.setVisibility(View.GONE);
            holder.labelTop.setVisibility(View.GONE);
            holder.labelOffer.setVisibility(View.GONE);
            holder.labelIncentive.setVisibility(View.GONE);
            holder.manufacturer.setText("");
            holder.line.setText("");
            holder.additionalDescription.setVisibility(View.GONE);
            holder.description.setText("");
            holder.price.setText("");
            holder.unit.setText("");
            holder.pricePerUnit.setText("");
        }
        // Set in both branches; a null item makes clicks do nothing.
        holder.clickListener.setItem(item);
    }

    /**
     * Takes effect at once for views already built, because each listener reads this field when
     * clicked.
     */
    public void setOnCategoryItemClickListener(OnCategoryItemClickListener onCategoryItemClickListener) {
        this.onCategoryItemClickListener = onCategoryItemClickListener;
    }

}
