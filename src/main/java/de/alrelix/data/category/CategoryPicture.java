/*
 * Wraps a picture's default Uri, which CategoryItem.getPrimaryPicture returns directly.
 */
package de.alrelix.data.category;

import android.net.Uri;

import de.alrelix.network.validation.Required;

public class CategoryPicture
{
	@Required
	private Uri defaultUrl;

	public Uri getDefaultUrl()
	{
		return defaultUrl;
	}
}
