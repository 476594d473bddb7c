/*
 * ItemGridLayout bound to CategoryItem; the three constructors pass straight to the superclass for
 * creation in code, from XML and with a default style.
 */
package de.alrelix.ui.category;

import android.content.Context;
import android.util.AttributeSet;

import de.alrelix.data.category.CategoryItem;
import de.alrelix.ui.general.ItemGridLayout;

public class CategoryItemGridLayout extends ItemGridLayout<CategoryItem> {

    public CategoryItemGridLayout(Context context) {
        super(context);
    }

    public CategoryItemGridLayout(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }

    public CategoryItemGridLayout(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
    }

}
