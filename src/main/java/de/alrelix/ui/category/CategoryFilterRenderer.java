/*
 * Turns FilterItem entries into views. When nothing is recycled, getView picks a layout by item
 * type, then render binds the item. Attribute filters fill a FlexibleListSelection with name, tag
 * position and value data; the other items fill a CategoryTree with a tree, the constructor's uri,
 * the listener and a fixed position. The target fragment and uri listener are only passed on
 * during render, so views rendered before a setter call keep the earlier values.
 */
package de.alrelix.ui.category;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.alrelix.R;
import de.alrelix.data.category.AttributeFilter;
import de.alrelix.data.category.AttributeFilterValue;
import de.alrelix.data.category.TreeData;
import de.alrelix.ui.general.BaseItemRenderer;

public class CategoryFilterRenderer extends BaseItemRenderer<FilterItem> {
    private final LayoutInflater layoutInflater;
    private Fragment targetFragment;
    private OnUriSelectedListener uriSelectedListener;
    private Uri uri;

    public CategoryFilterRenderer(final Context context, final Uri uri) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
        this.uri = uri;
    }

    @Override
    public View getView(final FilterItem item, View convertView, final ViewGroup parent) {
        // The layout is chosen only when no view is recycled; a recycled view is bound as whatever
        // class it already is.
        if (convertView == null) {
            if (item instanceof AttributeFilter) {
                convertView = layoutInflater.inflate(R.layout.article_preview_filter, parent, false);
            } else if (item instanceof SecondCategoryFilter) {
                convertView = layoutInflater.inflate(R.layout.article_preview_filter_tree, parent, false);
            } else {
                // Any item that is neither AttributeFilter nor SecondCategoryFilter gets the
                // special layout.
                convertView = layoutInflater.inflate(R.layout.article_preview_filter_special, parent, false);
            }
        }
        render(item, convertView);
        return convertView;
    }

    @Override
    public void render(final FilterItem item, final View convertView) {
        if (item == null) {
            return;
        }
        // The branch follows the view class, not the item type, so the inflated layout decides how
        // binding proceeds.
        if (convertView instanceof FlexibleListSelection) {
            final FlexibleListSelection view = (FlexibleListSelection) convertView;
            view.setTargetFragment(targetFragment);
            if(item instanceof AttributeFilter){
                final AttributeFilter attributeFilter = (AttributeFilter) item;
                final AttributeFilterValue[] values = attributeFilter.getValues();
                final String[] valueStrings = new String[values.length];
                final boolean[] selectedStates = new boolean[values.length];
                // The two arrays run in parallel, e.g. values Red (selected) and Blue give
                // captions ["Red","Blue"] and flags [true,false].
                for (int i = 0; i < values.length; i++) {
                    final AttributeFilterValue value = values[i];
                    valueStrings[i] = value.getCaption();
                    selectedStates[i] = value.isSelected();
                }
                view.setName(attributeFilter.getName());
                // The tag is cast and unboxed to Integer, so a null or non-Integer tag throws
                // here.
                view.setPosition((Integer) attributeFilter.getTag());
                view.setValues(valueStrings,selectedStates);
            }
        } else {
            // tree views use negative positions: -2 for the category tree, -3 for the special filter tree
            final int position;
            final TreeData tree;
            if(item instanceof SecondCategoryFilter) {
                position = CategoryFragment.POSITION_CATEGORY;
                tree = ((SecondCategoryFilter) item).getSecondCategoryTree();
            } else {
                position = CategoryFragment.POSITION_SPECIAL;
                tree = ((SpecialFilter) item).getFilterTree();
            }
            final CategoryTree treeDisplay = (CategoryTree) convertView;
            treeDisplay.setTargetFragment(targetFragment);
            treeDisplay.setOnUriSelectedListener(uriSelectedListener);
            // Every tree view gets the same uri, the one given to the constructor.
            treeDisplay.setTreeAndUri(tree,uri);
            treeDisplay.setPosition(position);
        }
    }

    public void setOnUriSelectedListener(final OnUriSelectedListener onUriSelectedListener) {
        uriSelectedListener = onUriSelectedListener;
    }

    public void setTargetFragment(final Fragment targetFragment) {
        this.targetFragment = targetFragment;
    }
}
