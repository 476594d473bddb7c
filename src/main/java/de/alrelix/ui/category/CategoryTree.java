/*
 * Builds the category tree as a vertical list of child views, rebuilding them all each time
 * setTreeAndUri is called. In compact form it holds one SingleSelectionList whose labels and
 * selection come from getCategoryList; in expanded form it shows the root, each first-level
 * category, and the second-level categories of the first-level entry whose URL is a prefix of the
 * current URI. Clicks on entries that have a URL go to the OnUriSelectedListener. The position and
 * target fragment are read while the compact list is built, so they must be set before
 * setTreeAndUri.
 */
package de.alrelix.ui.category;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import de.alrelix.R;
import de.alrelix.data.category.TreeData;
import de.alrelix.ui.general.SingleSelectionList;
import de.alrelix.util.UriUtils;

/**
 * Layout showing the category tree.
 */
public class CategoryTree extends LinearLayout  {

    /**
     * Whether this category tree is shown in compact form.
     */
    private boolean compact;

    private LayoutInflater inflater;
    /**
     * Passed to the compact selection list when it is built.
     */
    private int position;
    private OnUriSelectedListener uriListener;
    Uri uri;
    private Fragment targetFragment;
    /**
     * Extra left padding in pixels for second-level entries, taken from the medium spacing
     * dimension.
     */
    private int spacing;
    TreeData tree;

    public CategoryTree(Context context) {
        super(context);

        readAttributes(context, null);
    }

    public CategoryTree(Context context, AttributeSet attrSet) {
        super(context, attrSet);

        readAttributes(context, attrSet);
    }

    public CategoryTree(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);

        readAttributes(context, attrSet);
    }

    /**
     * The name and values come from the protected getCompactLabel and getCategoryList, which
     * subclasses can override.
     */
    private void addCompactSelection() {
        SingleSelectionList singleSelectionList = (SingleSelectionList)inflater.inflate(
                R.layout.view_category_tree_compact_item, this, false);
        singleSelectionList.setPosition(position);
        singleSelectionList.setName(getCompactLabel());
        singleSelectionList.setTargetFragment(targetFragment);
        CategoryList categoryList = getCategoryList();
        singleSelectionList.setValues(categoryList.getLabels());
        singleSelectionList.setSelectedLabelIndex(categoryList.getSelectedIndex());
        addView(singleSelectionList);
    }

    private void addExpandedTree() {
        if (tree != null) {
            addTreeItem(tree, R.layout.view_category_tree_root_item, false, 0);

            // Becomes true once a second-level row has been added, so a small spacer separates the
            // expanded children from the next first-level row; e.g. root, X, X1, X2, spacer, Y.
            boolean previousRow = false;
            for (TreeData firstLevelItem : tree.getChildren()) {
                if (previousRow) {
                    Space space = new Space(getContext());
                    LayoutParams spaceLayoutParams = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelOffset(R.dimen.spacing_small));
                    space.setLayoutParams(spaceLayoutParams);
                    addView(space);
                    previousRow = false;
                }

                // First-level entries can be highlighted and get no extra indent; their children
                // are indented by spacing.
                addTreeItem(firstLevelItem, R.layout.view_category_tree_child_item, true, 0);

                if (UriUtils.startsWith(uri, firstLevelItem.getUrl())) {
                    for (TreeData secondLevelItem : firstLevelItem.getChildren()) {
                        addTreeItem(secondLevelItem,
                                R.layout.view_category_tree_child_item, true, spacing);
                        previousRow = true;
                    }
                }
            }
        }
    }

    /**
     * The indent is added to the layout's own left padding rather than set as a margin.
     */
    private void addTreeItem(TreeData item, int layout, boolean isSelectable, int marginLeft) {
        final Uri url = item.getUrl();

        TextView itemLayout = (TextView)inflater.inflate(layout, this, false);
        itemLayout.setPadding(itemLayout.getPaddingLeft() + marginLeft, itemLayout.getPaddingTop(),
                itemLayout.getPaddingRight(), itemLayout.getPaddingBottom());

        itemLayout.setText(item.getText());
        // An entry is drawn pink when the current URI starts with its URL; the root is passed as
        // not selectable, so it is never highlighted.
        if (isSelectable && UriUtils.startsWith(uri, url)) {
            itemLayout.setTextColor(getResources().getColor(R.color.pink));
        }
        // Entries without a URL get no click listener.
        if (url != null) {
            itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyUriSelected(url);
                }
            });
        }
        addView(itemLayout);
    }

    /**
     * Rebuilds the child views in compact or expanded form.
     */
    private void refreshViews() {
        // Clearing first keeps repeated calls from adding duplicate rows.
        removeAllViews();

        if (tree != null) {
            if (compact) {
                addCompactSelection();
            } else {
                addExpandedTree();
            }
        }
    }

    private void readAttributes(Context context, AttributeSet attrSet) {
        inflater = LayoutInflater.from(context);

        spacing = (int)getResources().getDimension(R.dimen.spacing_medium);

        setOrientation(LinearLayout.VERTICAL);

        TypedArray a = context.obtainStyledAttributes(attrSet, R.styleable.CategoryTree, 0, 0);
        // The compact flag is read only from the attributes, so the form is fixed once the view is
        // constructed.
        compact = a.getBoolean(R.styleable.CategoryTree_compact, false);
        a.recycle();
    }

    private void notifyUriSelected(Uri uri) {
        if (uriListener != null) {
            uriListener.onUriSelected(uri);
        }
    }

    /**
     * Uses the localized "all" string as the label for index 0.
     */
    protected CategoryList getCategoryList() {
        return CategoryList.createFromSecondCategory(tree, uri,
                getResources().getString(R.string.all));
    }

    protected String getCompactLabel() {
        return getContext().getString(R.string.label_category);
    }

    public void setOnUriSelectedListener(OnUriSelectedListener uriListener) {
        this.uriListener = uriListener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTargetFragment(Fragment targetFragment) {
        this.targetFragment = targetFragment;
    }

    /**
     * A null tree leaves the layout empty after the rebuild.
     */
    public void setTreeAndUri(TreeData tree, Uri uri) {
        this.tree = tree;
        this.uri = uri;

        refreshViews();
    }

}
