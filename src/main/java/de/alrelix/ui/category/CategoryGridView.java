/*
 * Shows category items as a grid inside a ListView by wrapping a flat adapter so that each list
 * row holds numColumns items, with one header view before the rows and one footer view after them.
 * The column count is worked out in onMeasure from the width inside the padding divided by
 * columnWidth, and a change to it tells the wrapper to rebuild its rows. Data observers added to
 * the wrapper are also added to the wrapped adapter, so changes to the flat data reach the list.
 * Over-scroll distances go to an optional listener, and scrollBarOffset shifts the reported
 * scroll-bar position.
 */
package de.alrelix.ui.category;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.alrelix.R;
import de.alrelix.data.category.CategoryItem;
import de.alrelix.ui.general.ItemArrayRenderer;
import de.alrelix.util.Objects;

/**
 * The adapter must be set through setAdapterWithHeaderAndFooter before
 * setOnCategoryItemClickListener is called, because that method casts getAdapter() to the wrapper
 * type.
 */
public class CategoryGridView extends ListView {

    /**
     * Receives the scrollY value passed to onOverScrolled.
     */
    public interface OnOverScrollListener {
        public void onOverScroll(int overScroll);
    }

    /**
     * Maps list positions to views: position 0 is the header, positions 1 to rowCount are rows of
     * items, and position rowCount + 1 is the footer.
     */
    private class CategoryGridViewAdapter extends BaseAdapter {

        private final View footerView;
        private final View headerView;
        private final CategoryItemRenderer itemRenderer;
        private final ListAdapter wrappedAdapter;
        private final ItemArrayRenderer<CategoryItem> rowRenderer;

        public CategoryGridViewAdapter(ListAdapter adapter, View headerView, View footerView) {
            wrappedAdapter = adapter;
            this.headerView = headerView;
            this.footerView = footerView;
            itemRenderer = new CategoryItemRenderer(getContext());
            rowRenderer = new ItemArrayRenderer<CategoryItem>(itemRenderer,
                    0, R.layout.view_item_array_with_line);
        }

        /**
         * Rounds up so that a partial last row still counts, e.g. 7 items in 3 columns gives (6 /
         * 3) + 1 = 3 rows; zero columns or zero items give 0 rows.
         */
        private int getRowCount() {
            if (numColumns == 0 || wrappedAdapter.getCount() == 0) {
                return 0;
            }

            return ((wrappedAdapter.getCount() - 1) / numColumns) + 1;
        }

        private View requireView(View view) {
            return Objects.assertNotNull(view);
        }

        /**
         * Returns row view for given {@code items}.
         */
        private View getRowView(CategoryItem[] items, View convertView,
                ViewGroup parent) {
            // Passes the outer view's columnWidth to the row renderer along with the row's items.
            return rowRenderer.getView(items, convertView, parent, columnWidth);
        }

        private View getHeaderView() {
            return requireView(headerView);
        }

        private View getFooterView() {
            return requireView(footerView);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public int getCount() {
            // Header plus rows plus footer, so the count is at least 2 even when the wrapped
            // adapter is empty.
            return 1 + getRowCount() + 1;
        }

        /**
         * Header and footer positions return null. A partial last row is padded with nulls, e.g. 7
         * items in 3 columns at position 3 gives firstIndex 6 and the row [item 6, null, null].
         */
        @Override
        public CategoryItem[] getItem(int position) {
            CategoryItem[] row = null;
            if (1 <= position && position < 1 + getRowCount()) {
                int firstIndex = numColumns * (position - 1);
                row = new CategoryItem[numColumns];
                int itemCount = wrappedAdapter.getCount();
                for (int i = 0; i < numColumns; i++) {
                    row[i] = (firstIndex < itemCount) ? (CategoryItem) wrappedAdapter.getItem(firstIndex++) : null;
                }
            }
            return row;
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the id, so ids are not stable across data changes.
            return position;
        }

        /**
         * Type 0 is the header, 1 a row and 2 the footer, which matches getViewTypeCount; negative
         * positions and positions past the footer get IGNORE_ITEM_VIEW_TYPE.
         */
        @Override
        public int getItemViewType(int position) {
            int itemViewType = Adapter.IGNORE_ITEM_VIEW_TYPE;
            if (position >= 0) {
                if (position < 1) {
                    itemViewType = 0;
                } else {
                    if (position < 1 + getRowCount()) {
                        itemViewType = 1;
                    } else {
                        if (position < 1 + (1 + getRowCount())) {
                            itemViewType = 2;
                        }
                    }
                }
            }
            return itemViewType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The header and footer return the same view instances each time and ignore
            // convertView; only rows are recycled.
            switch (getItemViewType(position)) {
            case 0:
                return getHeaderView();
            case 1:
                return getRowView(getItem(position), convertView, parent);
            case 2:
                return getFooterView();
            }
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are added to both adapters, so notifyDataSetChanged on the wrapped adapter
            // reaches the ListView directly.
            super.registerDataSetObserver(observer);
            wrappedAdapter.registerDataSetObserver(observer);
        }

        public void setOnCategoryItemClickListener(OnCategoryItemClickListener onCategoryItemClickListener) {
            itemRenderer.setOnCategoryItemClickListener(onCategoryItemClickListener);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            wrappedAdapter.unregisterDataSetObserver(observer);
        }

    }

    /**
     * Width of one grid cell in pixels, read from the columnWidth attribute; numColumns is derived
     * from it on each measure pass.
     */
    private int columnWidth;
    private int numColumns;
    private OnOverScrollListener overScrollListener;
    /**
     * Pixel amount by which the vertical scroll-bar position is shifted.
     */
    private int scrollBarOffset;

    public CategoryGridView(Context context) {
        super(context);

        readAttributes(context, null);
    }

    public CategoryGridView(Context context, AttributeSet attrSet) {
        super(context, attrSet);

        readAttributes(context, attrSet);
    }

    public CategoryGridView(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);

        readAttributes(context, attrSet);
    }

    @Override
    protected int computeVerticalScrollOffset() {
        // Turns the pixel offset into scroll-range units, e.g. range 1000, height 500 and offset
        // 50 add 50 * 1000 / 500 = 100; the product is formed before the integer division.
        return super.computeVerticalScrollOffset() + scrollBarOffset
                * super.computeVerticalScrollRange() / getHeight();
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public int getNumColumns() {
        return numColumns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // For example, a measured width of 1000 with 20 padding on each side and a column width of
        // 240 gives 960 / 240 = 4 columns.
        int numColumns = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / columnWidth;
        // The adapter is only notified when the count actually changes, so normal measure passes
        // don't rebuild the rows.
        if (this.numColumns != numColumns) {
            this.numColumns = numColumns;

            ListAdapter adapter = getAdapter();
            if (adapter instanceof CategoryGridViewAdapter) {
                ((CategoryGridViewAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (overScrollListener != null) {
            // Forwards only the vertical scroll value; the clamp flags are not passed on.
            overScrollListener.onOverScroll(scrollY);
        }
    }

    private void readAttributes(Context context, AttributeSet attrSet) {
        TypedArray a = context.obtainStyledAttributes(attrSet, R.styleable.CategoryGridView, 0, 0);

        // The column width defaults to 0 when unset.
        setColumnWidth(a.getDimensionPixelOffset(R.styleable.CategoryGridView_columnWidth, 0));

        a.recycle();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Blocked so the list always gets the wrapping adapter with its header and footer.
        throw new UnsupportedOperationException("call setAdapterWithHeaderAndFooter instead");
    }

    public void setAdapterWithHeaderAndFooter(ListAdapter adapter, View headerView, View footerView) {
        super.setAdapter(new CategoryGridViewAdapter(adapter, headerView, footerView));
    }

    /**
     * requestLayout makes onMeasure run again, which recomputes numColumns for the new width.
     */
    public void setColumnWidth(int columnWidth) {
        if (this.columnWidth != columnWidth) {
            this.columnWidth = columnWidth;
            requestLayout();
        }
    }

    public void setOnCategoryItemClickListener(OnCategoryItemClickListener onCategoryItemClickListener) {
        ((CategoryGridViewAdapter)getAdapter()).setOnCategoryItemClickListener(onCategoryItemClickListener);
    }

    public void setOnOverScrollListener(OnOverScrollListener overScrollListener) {
        this.overScrollListener = overScrollListener;
    }

    public void setScrollBarOffset(int scrollBarOffset) {
        // Only stored; it takes effect the next time the scroll-bar offset is computed.
        this.scrollBarOffset = scrollBarOffset;
    }

}
