/*
 * Lays items out in rows that each hold the same number of columns, with each row built by an
 * ItemArrayRenderer from a slice of the items array. The column count depends on the measured
 * width, so onMeasure posts recalculateColumns until a non-zero count is found. recalculateColumns
 * then calls layoutItems, which does nothing until the items, a renderer and a column count are
 * all present.
 */
package de.alrelix.ui.general;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.alrelix.R;

import java.util.Arrays;

/**
 * Grid layout that for a specified cell layout and a given collection of items renders the maximum number of cells per row.
 * The child space width is the specified cell width plus twice the specified cellPadding. The number of columns is calculated
 * by dividing the parent's width by the total child space width.
 */
public class ItemGridLayout<T> extends LinearLayout {
  private ItemRenderer<T> itemRenderer;
  private ItemArrayRenderer<T> arrayRenderer;
  private int cellPadding;
  private int columnWidth;
  private int columnsPerRow;
  private T[] items;
  private boolean stretchColumns;
  private boolean separatorEnabled;

  public ItemGridLayout(Context context) {
    super(context);

    init(context, null);
  }

  public ItemGridLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    init(context, attrs);
  }

  public ItemGridLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    init(context, attrs);
  }

  public void setCellPadding(int cellPadding) {
    this.cellPadding = cellPadding;
    recalculateColumns();
  }

  public void setColumnWidth(int columnWidth) {
    this.columnWidth = columnWidth;
    recalculateColumns();
  }

  public void setItemRenderer(ItemRenderer<T> itemRenderer) {
    this.itemRenderer = itemRenderer;
    // The array renderer is created lazily in layoutItems. This call only replaces one that
    // already exists and does not trigger a new layout.
    if (arrayRenderer != null) {
      arrayRenderer = new ItemArrayRenderer<T>(itemRenderer, cellPadding, separatorEnabled ? R.layout.view_item_array_with_line : R.layout.view_item_array);
    }
  }

  public void setItems(T[] items) {
    this.items = items;
    layoutItems();
  }

  public void setSeparatorEnabled(boolean separatorEnabled) {
    // Read only when the array renderer is created or replaced, where it selects the layout with a
    // line.
    this.separatorEnabled = separatorEnabled;
  }

  public void setStretchColumns(boolean stretchColumns) {
    this.stretchColumns = stretchColumns;
  }

  private void addRowSpacer() {
    // Adds a gap of cellPadding height between rows; with zero padding nothing is added.
    if (cellPadding > 0) {
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          cellPadding
      );
      addView(new FrameLayout(getContext()), layoutParams);
    }
  }

  private void init(Context context, AttributeSet attrs) {
    setOrientation(VERTICAL);

    TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ItemGridLayout, 0, 0);
    setStretchColumns(styledAttributes.getBoolean(R.styleable.ItemGridLayout_stretchColumns, false));
    // During construction these setters usually change nothing yet, because recalculateColumns
    // returns early while the view is unmeasured.
    setColumnWidth(styledAttributes.getDimensionPixelOffset(R.styleable.ItemGridLayout_columnWidth, 0));
    setCellPadding(styledAttributes.getDimensionPixelOffset(R.styleable.ItemGridLayout_cellPadding, 0));
    setSeparatorEnabled(styledAttributes.getBoolean(R.styleable.ItemGridLayout_separatorEnabled, false));

    styledAttributes.recycle();
  }

  private void layoutItems() {
    if (items == null || itemRenderer == null || columnsPerRow == 0) {
      return;
    }

    if (arrayRenderer == null) {
      arrayRenderer = new ItemArrayRenderer<T>(itemRenderer, cellPadding, separatorEnabled ? R.layout.view_item_array_with_line : R.layout.view_item_array);
    }

    removeAllViews();
    // With stretchColumns the free width is shared out. Example: a measured width of 1000, padding
    // of 20 on each side, 4 columns and a cellPadding of 20 give (960 - 160) / 4 = 200 per column.
    int columnWidth = stretchColumns
        ? (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - columnsPerRow * cellPadding * 2) / columnsPerRow
        : this.columnWidth;
    for (int i = 0; i < items.length; i += columnsPerRow) {
      // Example: 10 items in 4 columns give the slices 0-3, 4-7 and 8-9.
      T[] subItems = Arrays.copyOfRange(items, i, Math.min(columnsPerRow + i, items.length));
      if (subItems.length < columnsPerRow) {
        // A short last row is padded with null entries up to columnsPerRow, so the renderer
        // receives null for each empty cell.
        subItems = Arrays.copyOf(subItems, columnsPerRow);
      }
      if (i > 0) {
        addRowSpacer();
      }
      // convertView is null, so every row is inflated anew.
      View rowView = arrayRenderer.getView(subItems, null, this, columnWidth);
      addView(rowView);
    }
  }

  private void recalculateColumns() {
    if (getMeasuredWidth() <= 0 || columnWidth <= 0) {
      return;
    }

    // Example: a width of 1000 minus 40 of padding, a columnWidth of 200 and a cellPadding of 20
    // give 960 / 240 = 4 columns. When not even one cell fits, the result is 0 and nothing is laid
    // out.
    columnsPerRow = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / (columnWidth + 2 * cellPadding);

    layoutItems();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Retries after each measure pass until a column count is found, because the width is unknown
    // during construction.
    if (columnsPerRow == 0) {
      post(relayoutRunnable);
    }
  }

  private Runnable relayoutRunnable = new Runnable() {
    @Override
    public void run() {
      recalculateColumns();
    }
  };
}
