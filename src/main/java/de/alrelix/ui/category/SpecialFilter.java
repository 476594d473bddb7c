/*
 * FilterItem that wraps one TreeData and hands it back through getFilterTree.
 */
package de.alrelix.ui.category;

import de.alrelix.data.category.TreeData;

public class SpecialFilter implements FilterItem {
  private TreeData tree;

  public SpecialFilter(TreeData tree) {
    this.tree = tree;
  }

  public TreeData getFilterTree() {
    return tree;
  }
}
