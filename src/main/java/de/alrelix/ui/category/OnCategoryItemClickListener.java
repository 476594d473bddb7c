/*
 * Callback that receives the CategoryItem a user clicked.
 */
package de.alrelix.ui.category;

import de.alrelix.data.category.CategoryItem;

public interface OnCategoryItemClickListener {
  void onCategoryItemClick(CategoryItem categoryItem);
}
