/*
 * Renders a two-level list of TreeData as a vertical column of TextViews, with each top-level
 * entry followed directly by its children in a separate child layout. setTopLevelItems stores the
 * array and rebuilds every row. Each row's click handler captures its own TreeData and passes that
 * entry's URL to dispatchUriSelected. The listener is read only at click time, so it may be
 * registered before or after the items.
 */
package de.alrelix.ui.category;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.alrelix.R;
import de.alrelix.data.category.TreeData;

public class LineTree extends LinearLayout {
  private LayoutInflater inflater;
  private OnUriSelectedListener listener;
  private TreeData[] topLevelItems;

  public LineTree(Context context) {
    super(context);
    initialize(context);
  }

  public LineTree(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  public LineTree(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize(context);
  }

  private void addAllItems() {
    // Clears the previous rows so that repeated calls replace the list rather than append to it.
    removeAllViews();
    // The array must not be null, because the enhanced for loop throws a NullPointerException on
    // null. Only children one level deep are shown; grandchildren are ignored.
    for (final TreeData treeData : topLevelItems) {
      addItem(treeData, R.layout.view_line_tree_top_level_item);
      TreeData[] children = treeData.getChildren();
      if (children != null) {
        for (TreeData child : children) {
          addItem(child, R.layout.view_line_tree_child_item);
        }
      }
    }
  }

  private void addItem(final TreeData treeData, int viewResId) {
    TextView textView = (TextView) inflater.inflate(viewResId, this, false);
    textView.setText(treeData.getText());
    textView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dispatchUriSelected(treeData.getUrl());
      }
    });
    addView(textView);
  }

  private void dispatchUriSelected(Uri uri) {
    if (listener != null) {
      listener.onUriSelected(uri);
    }
  }

  private void initialize(Context context) {
    inflater = LayoutInflater.from(context);
    setOrientation(LinearLayout.VERTICAL);
  }

  public void setOnUriSelectedListener(OnUriSelectedListener listener) {
    this.listener = listener;
  }

  public void setTopLevelItems(TreeData[] topLevelItems) {
    this.topLevelItems = topLevelItems;
    addAllItems();
  }
}
