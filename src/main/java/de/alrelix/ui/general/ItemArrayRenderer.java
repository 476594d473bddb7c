package de.alrelix.ui.general;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import de.alrelix.R;

/**
 * Base class for item array renderers.
 *
 * @param <T> The item type
 */
public class ItemArrayRenderer<T> {
  private final Context context;
  private final ItemRenderer<T> itemRenderer;
  private final LayoutInflater inflater;
  private int margin;
  private final int layoutResId;

  /**
   * One view per item index, kept as the row's tag so reused rows skip inflating.
   */
  static class ViewHolder {
    View[] views;
  }

  public ItemArrayRenderer(ItemRenderer<T> itemRenderer, int margin) {
    this(itemRenderer, margin, R.layout.view_item_array);
  }

  /** Creates a new ItemArrayRenderer instance that features the given layout. For this layout,
   * the layout id must point to R.layout.view_item_array or another layout that has the same
   * structure. */
  public ItemArrayRenderer(ItemRenderer<T> itemRenderer, int margin, int layoutResId) {
    this.itemRenderer = itemRenderer;
    this.context = itemRenderer.getContext();
    inflater = LayoutInflater.from(context);
    this.margin = margin;
    this.layoutResId = layoutResId;
  }

  private void addSpacer(LinearLayout layout) {
    Space space = new Space(context);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
    layoutParams.weight = 1.0f;
    layout.addView(space, layoutParams);
  }

  private void addItemView(T item, ViewHolder viewHolder, LinearLayout layout, int index, int columnWidth) {
    // A null convertView makes the renderer create a fresh view for every item.
    View itemView = itemRenderer.getView(item, null, layout);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        columnWidth, // columnWidth == -1 means Layout.LayoutParams.MATCH_PARENT
        LinearLayout.LayoutParams.MATCH_PARENT
    );
    // The margin is applied on all four sides, so adjacent items are at least 2 × margin apart.
    params.setMargins(margin, margin, margin, margin);
    layout.addView(itemView, params);
    viewHolder.views[index] = itemView;
  }

  /**
   * Renders a view for a given array of items.
   * @param items Array of items to render
   * @param convertView Previous view to reuse
   * @param parent Parent view
   * @param columnWidth Width of each item view if more than one item is rendered
   * @return The rendered row view
   */
  public View getView(T[] items, View convertView, ViewGroup parent, int columnWidth) {
    View view;
    ViewHolder viewHolder;
    // A tagged convertView is reused as is; it must have been built for the same number of items.
    if (convertView == null || convertView.getTag() == null) {
      viewHolder = new ViewHolder();
      viewHolder.views = new View[items.length];
      view = inflater.inflate(layoutResId, parent, false);
      // The layout must contain a LinearLayout with id R.id.layout.
      LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
      // A single item fills the row. Otherwise equal-weight spacers spread the items, e.g. 3 items
      // give spacer, item, spacer, item, spacer, item, spacer.
      if (items.length == 1) {
        addItemView(items[0], viewHolder, layout, 0, ViewGroup.LayoutParams.MATCH_PARENT);
      } else {
        addSpacer(layout);
        for (int i = 0; i < items.length; ++i) {
          addItemView(items[i], viewHolder, layout, i, columnWidth);
          addSpacer(layout);
        }
      }
      view.setTag(viewHolder);
    } else {
      view = convertView;
      viewHolder = (ViewHolder) view.getTag();
    }

    // Renders on every call, reused rows included, so each view shows the current items.
    for (int i = items.length - 1; i >= 0; --i) {
      T item = items[i];
      itemRenderer.render(item, viewHolder.views[i]);
    }

    return view;
  }
}
