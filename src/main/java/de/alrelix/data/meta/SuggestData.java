/*
 * Holds a required text and Uri, both returned unchanged; MetaData exposes the instance through
 * getSuggest.
 */
package de.alrelix.data.meta;

import android.net.Uri;

import de.alrelix.network.validation.Required;

/**
 * Meta field: suggest (nested)
 */
public class SuggestData
{
	@Required
	private String text;
	@Required
	private Uri url;

	public String getText()
	{
		return text;
	}

	public Uri getUrl()
	{
		return url;
	}
}
