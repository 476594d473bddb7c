/*
 * Array-backed adapter of category items that draws each entry with a CategoryItemRenderer and can
 * copy its contents out into an array.
 */
package de.alrelix.ui.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.alrelix.R;
import de.alrelix.data.category.CategoryItem;

public class CategoryItemAdapter extends ArrayAdapter<CategoryItem> {

    private final CategoryItemRenderer renderer;

    public CategoryItemAdapter(Context context) {
        super(context, R.layout.article_preview_item);

        renderer = new CategoryItemRenderer(context);
    }

    /**
     * Copies the entries in adapter order; an empty adapter gives an empty array.
     */
    public CategoryItem[] getData() {
        final CategoryItem[] items = new CategoryItem[getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = super.getItem(i);
        }
        return items;
    }

    /**
     * Recycling of convertView is left to the renderer, which inflates a new view only when
     * convertView has no tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryItem item = getItem(position);
        return renderer.getView(item, convertView, parent);
    }

}
