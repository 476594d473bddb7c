/*
 * A whitelist entry that matches a Uri only when both host and path fit its wildcard patterns;
 * MetaData.isWhiteListed checks the entries in order.
 */
package de.alrelix.data.meta;

import android.net.Uri;

import de.alrelix.data.flow.WildcardPattern;
import de.alrelix.network.validation.Required;

public class UrlWhiteListEntry
{
	@Required(value = "")
	private WildcardPattern host;
	@Required(value = "*")
	private WildcardPattern path;

	public boolean matches(Uri uri)
	{
		return host.matches(uri.getHost()) && path.matches(uri.getPath());
	}
}
