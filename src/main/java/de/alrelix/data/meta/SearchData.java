/*
 * Builds a search Uri by appending the term to the base url as a query parameter named by text;
 * for example, text "q" and term "shoes" add q=shoes.
 */
package de.alrelix.data.meta;

import android.net.Uri;

import de.alrelix.network.validation.Required;

/**
 * Meta field: search (nested)
 */
public class SearchData
{
	@Required
	private String text;
	@Required
	private Uri url;

	public Uri getSearchUri(String search)
	{
		return url.buildUpon().appendQueryParameter(text, search).build();
	}
}
