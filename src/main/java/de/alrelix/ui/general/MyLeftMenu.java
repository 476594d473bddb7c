/*
 * Renders a tree of MenuData as a flat list of indented rows in a LinearLayout, showing the
 * children of each node on the expanded path. Each row carries a ViewHolder tag that records its
 * MenuPath. rebuild walks the tree depth-first, reuses rows whose path matches, inserts new rows
 * and queues stale ranges as Removals. When rows were inserted, removals wait until the
 * container's layout transition ends, and clicks are ignored while any remain queued. Clicks
 * toggle expansion, set the selection and notify the listener.
 */
package de.alrelix.ui.general;

import android.animation.LayoutTransition;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import de.alrelix.R;
import de.alrelix.data.meta.MenuData;
import de.alrelix.network.VolleySingleton;

import java.util.Deque;
import java.util.LinkedList;

public class MyLeftMenu extends FrameLayout {
    private ImageLoader imageLoader;
    private MenuData menuRoot;
    private LinearLayout container;
    /**
     * Ranges of rows to remove, applied from the end of the deque. Ranges are queued in increasing
     * start order, so removing the latest one first keeps the start indices of earlier ranges
     * valid.
     */
    final Deque<Removal> pendingRemovals = new LinkedList<>();
    private LayoutInflater inflater;

    /**
     * Menu selections and expansions use paths through the menu tree.
     */
    private MenuPath expandedPath = MenuPath.create();
    /**
     * The empty path means no row is selected or expanded, since every row's path has at least one
     * node.
     */
    private MenuPath selectedPath = MenuPath.create();
    private OnUriSelectedListener uriSelectedListener;
    /**
     * Left indent in pixels added per menu level below the top level.
     */
    private int indentWidth;

    public MyLeftMenu(Context context) {
        super(context);
        init(context);
    }

    public MyLeftMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyLeftMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Counts the existing rows from childIndex whose path sorts before itemPath and queues them as
     * one Removal without removing them yet. Example: rows [0],[0,0],[0,1],[1] after [0]
     * collapses. Building [1] at index 1 skips [0,0] and [0,1], queues Removal(1,2) and returns 3,
     * where [1] is reused.
     */
    private int skipStaleItems(int childIndex, MenuPath itemPath, Deque<Removal> trash) {
        int length = 0;
        for (; ; ) {
            final View child = container.getChildAt(childIndex + length);
            // Past the last row; rows left after the final item are handled by rebuild as a tail
            // removal.
            if (child == null) {
                break;
            }
            final ViewHolder viewHolder = (ViewHolder) child.getTag();
            if (viewHolder.path.compareTo(itemPath) >= 0) {
                break;
            }
            length++;
        }
        if (length > 0) {
            trash.add(new Removal(childIndex, length));
        }
        return childIndex + length;
    }

    /**
     * The selected row shows a check mark even if it has children. Otherwise a parent shows the
     * open icon when it lies on the expanded path and the closed icon if not. A leaf gets resource
     * 0, so it shows no right icon.
     */
    private int iconFor(MenuData item, MenuPath path) {
        return path.equals(selectedPath) ? R.drawable.ic_check_mark
                : item.getChildren().length > 0 ?
                (path.isOnPath(expandedPath) ? R.drawable.ic_menu_children_open : R.drawable.ic_menu_children_closed)
                : 0;
    }

    /**
     * Depth-first traversal of menu nodes, attempting to update items in place rather than removing and re-creating them.
     */
    private int buildItems(final MenuData item, final MenuPath path, int childIndex, Deque<Removal> trash) {
        // With no root set, no rows are built, and rebuild then queues every existing row for
        // removal.
        if (item != null) {
            final MenuData[] children = item.getChildren();
            for (int i = 0; i < children.length; i++) {
                final MenuData menuData = children[i];
                final MenuPath itemPath = path.withAppendedNode(i);
                // Skipping stale rows first makes reuseOrCreateHolder compare itemPath with the
                // row that should now stand at this index.
                childIndex = skipStaleItems(childIndex, itemPath, trash);
                bindItem(menuData, reuseOrCreateHolder(childIndex, itemPath));
                childIndex++;

                // Only nodes on the expanded path are descended into. With [2,1] expanded, the
                // children of [2] and of [2,1] are shown.
                if (itemPath.isOnPath(this.expandedPath)) {
                    childIndex = buildItems(menuData, itemPath, childIndex, trash);
                }
            }
        }
        // The number of rows the current menu needs, which is also the index where leftover tail
        // rows begin.
        return childIndex;
    }

    private int indentFor(MenuPath path) {
        // Top-level rows have no indent; a path of length 3 gets 2 × indentWidth.
        return path.getLength() > 1 ? (path.getLength() - 1) * this.indentWidth : 0;
    }

    private ViewHolder reuseOrCreateHolder(int childIndex, MenuPath itemPath) {
        final View old = container.getChildAt(childIndex);
        // A row is reused only on an exact path match. Otherwise a new row is inserted here,
        // pushing the old row down, where a later item may reuse it or it is skipped as stale.
        return old != null && ((ViewHolder) old.getTag()).path.equals(itemPath) ? (ViewHolder) old.getTag() : createItem(itemPath, childIndex);
    }

    private ViewHolder createItem(MenuPath path, int childIndex) {
        final View view = inflater.inflate(R.layout.view_left_menu_item, container, false);
        final ViewHolder viewHolder = new ViewHolder(path, view, (UriImageView) view.findViewById(R.id.icon_left),
                (TextView) view.findViewById(R.id.text), (ImageView) view.findViewById(R.id.icon_right));
        view.setTag(viewHolder);
        // Adding to the container starts its layout transition, whose end flushes pendingRemovals.
        container.addView(view, childIndex);
        return viewHolder;
    }

    private void rebuild() {
        // Removals still waiting for a layout transition are applied first, so no row is queued twice.
        applyRemovals(pendingRemovals);
        // Taken before buildItems, which only ever inserts rows, so an unchanged count after it
        // means nothing was added.
        final int childCountBefore = container.getChildCount();
        final int itemsCount = buildItems(menuRoot, MenuPath.create(), 0, pendingRemovals);
        updateBackgrounds();
        // Rows beyond itemsCount are leftovers; with 6 rows and 4 items this queues Removal(4,2).
        final int tailRemovals = container.getChildCount() - itemsCount;
        if (tailRemovals > 0) {
            pendingRemovals.add(new Removal(itemsCount, tailRemovals));
        }
        if (container.getChildCount() == childCountBefore) {
            // Removals are applied right away only if no views were added; otherwise they wait
            // until the layout transition has ended.
            applyRemovals(pendingRemovals);
        }
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_my_left_menu, this);
        container = (LinearLayout) findViewById(R.id.layout);
        indentWidth = context.getResources().getDimensionPixelSize(R.dimen.spacing_larger);
        imageLoader = VolleySingleton.getInstance().getImageLoader();

        // The layout must give the container a LayoutTransition, since this call dereferences it.
        // endTransition can fire once per animated view, but after the first flush the queue is
        // empty and later calls do nothing.
        container.getLayoutTransition().addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            }

            @Override
            public void endTransition(LayoutTransition layoutTransition, ViewGroup container, View view, int transitionType) {
                applyRemovals(pendingRemovals);
            }
        });
    }

    private void bindItem(final MenuData data, final ViewHolder holder) {
        // The click listener is replaced on every bind, so a reused row always acts on the data of
        // its current binding.
        holder.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pendingRemovals.isEmpty()) {
                    // Ignore clicks while removals are pending

                    if (data.getChildren().length > 0) {
                        // Tapping a node on the expanded path collapses it by moving expandedPath
                        // to that node's parent; with [1,2] expanded, tapping [1] gives [] and
                        // tapping [1,2] gives [1]. Tapping any other parent expands it and closes
                        // the previous branch, since only one path is expanded at a time.
                        if (holder.path.isOnPath(expandedPath)) {
                            expandedPath = holder.path.getParent();
                        } else {
                            expandedPath = holder.path;
                        }
                    }

                    // Only items with a uri become selected and are reported; a parent without one
                    // only toggles. isLeaf is true when the item has no children.
                    final Uri uri = data.getUrl();
                    if (uri != null) {
                        selectedPath = holder.path;
                        if (uriSelectedListener != null) {
                            uriSelectedListener.onUriSelected(uri, data.getChildren().length == 0);
                        }
                    }
                    // Runs even when only the selection changed, so the check mark and branch
                    // icons are refreshed.
                    rebuild();
                }
            }
        });
        holder.leftIcon.setImageUri(data.getIcon(), imageLoader);
        holder.text.setText(data.getText());
        holder.text.setPadding(indentFor(holder.path), 0, 0, 0);
        holder.rightIcon.setImageResource(iconFor(data, holder.path));
    }

    /**
     * Removes ranges newest first, which keeps earlier start indices valid. Backgrounds are
     * refreshed only when something was actually removed.
     */
    private void applyRemovals(Deque<Removal> trash) {
        if (!trash.isEmpty()) {
            while (!trash.isEmpty()) {
                final Removal removal = trash.removeLast();
                container.removeViews(removal.start, removal.count);
            }
            updateBackgrounds();
        }
    }

    /**
     * Walks the rows from the bottom up, so each row knows whether the row below it belongs to the
     * expanded top-level branch. With [1,0] expanded and rows [0],[1],[1,0],[1,1],[2], row [1,1]
     * gets the "last" background, [1,0] and [1] the expanded one, and [0] and [2] the collapsed
     * one.
     */
    private void updateBackgrounds() {
        boolean precedingItemIsExpanded = false;
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            final ViewHolder holder = (ViewHolder) container.getChildAt(i).getTag();
            if (holder.path.hasEqualFirstNode(MyLeftMenu.this.expandedPath)) {
                holder.view.setBackgroundResource(precedingItemIsExpanded ? R.drawable.bg_expanded_item : R.drawable.bg_expanded_item_last);
                precedingItemIsExpanded = true;
            } else {
                holder.view.setBackgroundResource(R.drawable.bg_collapsed_item);
                precedingItemIsExpanded = false;
            }
        }
    }

    public OnUriSelectedListener getOnUriSelectedListener() {
        return this.uriSelectedListener;
    }

    public void restoreState(Bundle state) {
        // Keys match saveState. No rebuild happens here, so the rows reflect the restored paths
        // only after the next rebuild, for example from setMenuRoot.
        selectedPath = state.getParcelable("stateSelectedPath");
        expandedPath = state.getParcelable("stateExpandedPath");
    }

    public Bundle saveState() {
        final Bundle state = new Bundle();
        state.putParcelable("stateSelectedPath", selectedPath);
        state.putParcelable("stateExpandedPath", expandedPath);
        return state;
    }

    public void setMenuRoot(MenuData menuRoot) {
        this.menuRoot = menuRoot;
        // Every call rebuilds the rows against the current expanded and selected paths.
        rebuild();
    }

    public void setOnUriSelectedListener(final OnUriSelectedListener uriSelectedListener) {
        this.uriSelectedListener = uriSelectedListener;
    }

    /**
     * Collapses the menu, clears the selection and returns the uri of the menu root.
     *
     * @return the root page uri or null if no menu root is defined
     */
    public Uri showRoot() {
        // Resets both paths to empty, so only the top level is shown and nothing is checked; the
        // listener is not notified.
        expandedPath = MenuPath.create();
        selectedPath = MenuPath.create();
        rebuild();
        return menuRoot == null ? null : menuRoot.getUrl();
    }

    /**
     * A range of child views to remove, given by start index and count.
     */
    static class Removal {
        /**
         * Removes count rows starting at start, using container indices as they stood when the
         * range was queued.
         */
        final int count;
        final int start;

        Removal(int start, int count) {
            this.start = start;
            this.count = count;
        }
    }

    /**
     * Set as each row's tag; path identifies the row's node and decides whether the row is reused.
     */
    static class ViewHolder {
        final UriImageView leftIcon;
        final MenuPath path;
        final TextView text;
        final View view;
        final ImageView rightIcon;

        ViewHolder(MenuPath path, View view, UriImageView leftIcon, TextView text, ImageView rightIcon) {
            this.path = path;
            this.view = view;
            this.leftIcon = leftIcon;
            this.text = text;
            this.rightIcon = rightIcon;
        }
    }

    public interface OnUriSelectedListener {
        /**
         * Called when a menu item with a uri attribute is selected.
         *
         * @param uri    the uri of the selected menu item
         * @param isLeaf whether the selected {@link MenuData} relates to a leaf in the menu tree
         */
        void onUriSelected(Uri uri, boolean isLeaf);
    }
}
