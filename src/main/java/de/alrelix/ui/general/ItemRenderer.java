package de.alrelix.ui.general;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base interface for item renderers.
 *
 * @param <T> The item type
 */
public interface ItemRenderer<T> {
	/**
	 * Fills a view from getView with the item's data; the item may be null for padded grid cells.
	 */
	void render(T item, View view);
	View getView(T item, View convertView, ViewGroup parent);
	Context getContext();
}
