package de.alrelix.ui.general;

import android.content.Context;

/** Base class for item renderers that allows for a context. */
public abstract class BaseItemRenderer<T> implements ItemRenderer<T> {
	private final Context context;
	
	/**
	 * ItemArrayRenderer takes its inflater context from this.
	 */
	public BaseItemRenderer(Context context) {
		this.context = context;
	}

	@Override
	public Context getContext() {
		return context;
	}
}
