/*
 * CategoryTree variant that builds its list from the inherited tree and uri through
 * CategoryList.createFromSpecial, passing the localized all string, and that uses the special
 * label string as its compact label.
 */
package de.alrelix.ui.category;

import android.content.Context;
import android.util.AttributeSet;

import de.alrelix.R;

public class SpecialTree extends CategoryTree {

  public SpecialTree(Context context) {
    super(context);
  }

  public SpecialTree(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SpecialTree(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected CategoryList getCategoryList() {
    return CategoryList.createFromSpecial(tree, uri, getResources().getString(R.string.all));
  }

  @Override
  protected String getCompactLabel() {
    return getContext().getString(R.string.special_label);
  }
}
