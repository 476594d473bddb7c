/*
 * Specialises the generic item grid to FilterItem entries; each of the three constructors only
 * passes the standard Android view construction arguments through to ItemGridLayout.
 */
package de.alrelix.ui.category;

import android.content.Context;
import android.util.AttributeSet;

import de.alrelix.ui.general.ItemGridLayout;

public class CategoryFilterGridView extends ItemGridLayout<FilterItem> {

    public CategoryFilterGridView(Context context) {
        super(context);
    }

    public CategoryFilterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryFilterGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
