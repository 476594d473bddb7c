/*
 * Wraps a single required text value, which getText returns unchanged.
 */
package de.alrelix.data.meta;

import de.alrelix.network.validation.Required;

/**
 * Meta field: cartChangedCookie (nested)
 */
public class CartChangedCookieData
{
	@Required
	private String text;

	public String getText()
	{
		return text;
	}
}
