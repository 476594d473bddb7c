package de.alrelix.data.meta;

import android.net.Uri;

import de.alrelix.network.validation.Required;

/**
 * Meta field: cartUrl (nested)
 */
public class CartUrlData
{
	/**
	 * No setter, so url comes only from deserialization.
	 */
	@Required
	private Uri url;

	/**
	 * Uri zum Aufruf des Warenkorbes
	 */
	public Uri getUrl()
	{
		return url;
	}
}
