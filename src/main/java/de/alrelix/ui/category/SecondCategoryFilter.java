/*
 * FilterItem holding one TreeData, which getSecondCategoryTree returns unchanged.
 */
package de.alrelix.ui.category;

import de.alrelix.data.category.TreeData;

public class SecondCategoryFilter implements FilterItem {
  private TreeData tree;

  public SecondCategoryFilter(TreeData tree) {
    this.tree = tree;
  }

  public TreeData getSecondCategoryTree() {
    return tree;
  }
}
