/*
 * Builds the labels and URIs for a category choice list: index 0 is the "all" entry pointing at
 * the parent category, the parent's children follow in order, and selectedIndex marks the child
 * matching the current URI, or 0 if none matches.
 */
package de.alrelix.ui.category;

import android.net.Uri;

import de.alrelix.data.category.TreeData;
import de.alrelix.util.UriUtils;

/**
 * Labels and URIs of a category selection list together with the selected index.
 */
public final class CategoryList {

    /**
     * Display labels; index 0 holds the allKey text and index i + 1 holds the text of child i.
     */
    private String[] labels;

	/**
	 * List of URIs corresponding to {@link #labels}.
	 */
	private Uri[] uris;

	/**
	 * Index in {@link #labels} of current selection.
	 */
	private int selectedIndex;

	public CategoryList(String[] labels, Uri[] uris, int selectedIndex) {
		this.labels = labels;
		this.uris = uris;
		this.selectedIndex = selectedIndex;
	}

	/**
	 * First moves down to the second-level child whose URL is a prefix of currentUri, or stays at
	 * the root if none is; since the selection loop doesn't stop at a match, the last matching
	 * child wins, e.g. a match on the second child gives index 2.
	 */
	public static CategoryList createFromSecondCategory(TreeData categoryTree,
			Uri currentUri, String allKey) {

		// Select second-level category corresponding to currentUri.
		for (TreeData second : categoryTree.getChildren()) {
			if (UriUtils.startsWith(currentUri, second.getUrl())) {
				categoryTree = second;
				break;
			}
		}

		TreeData[] children = categoryTree.getChildren();
		String[] labels = new String[children.length + 1];
		Uri[] uris = new Uri[children.length + 1];
		labels[0] = allKey;
		uris[0] = categoryTree.getUrl();
		int selectedIndex = 0;
		for (int i = 0; i < children.length; i++) {
			labels[i + 1] = children[i].getText();
			Uri uri = children[i].getUrl();
			uris[i + 1] = uri;
			if (UriUtils.hasEqualHostAndSchemeAndPath(currentUri, uri)) {
				selectedIndex = i + 1;
			}
		}

		return new CategoryList(labels, uris, selectedIndex);
	}

	/**
	 * Lists the given node's children without moving down the tree; a child is selected only when
	 * host, scheme, path and parameters all equal those of currentUri.
	 */
	public static CategoryList createFromSpecial(TreeData special,
			Uri currentUri, String allKey) {

		TreeData[] children = special.getChildren();
		String[] labels = new String[children.length + 1];
		Uri[] uris = new Uri[children.length + 1];
		labels[0] = allKey;
		uris[0] = special.getUrl();
		int selectedIndex = 0;
		for (int i = 0; i < children.length; i++) {
			labels[i + 1] = children[i].getText();
			Uri uri = children[i].getUrl();
			uris[i + 1] = uri;
			if (UriUtils.hasEqualHostAndSchemeAndPath(currentUri, uri)
					&& UriUtils.hasEqualParameters(currentUri, uri)) {
				selectedIndex = i + 1;
			}
		}
		return new CategoryList(labels, uris, selectedIndex);
	}

    public String[] getLabels() {
        return labels;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public Uri[] getUris() {
        return uris;
    }

}
