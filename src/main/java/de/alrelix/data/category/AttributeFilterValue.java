/*
 * One choice within an attribute filter: its caption, whether it is currently selected, and the
 * Uri it links to.
 */
package de.alrelix.data.category;

import android.net.Uri;

public class AttributeFilterValue
{
	private String caption;
	private boolean selected;
	private Uri url;

	public String getCaption()
	{
		return caption;
	}

	public Uri getUrl()
	{
		return url;
	}

	public boolean isSelected()
	{
		return selected;
	}
}
