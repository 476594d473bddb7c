/*
 * A recursive menu entry with text, icon, link and child entries. toString yields the text, so an
 * entry can be shown directly as a string.
 */
package de.alrelix.data.meta;

import android.net.Uri;

/**
 * Baumstruktur mit Menüeinträgen.
 */
public class MenuData
{
	private MenuData[] children;
	private Uri icon;
	private String text;
	private Uri url;

	public MenuData[] getChildren()
	{
		return children;
	}

	public Uri getIcon()
	{
		return icon;
	}

	public String getText()
	{
		return text;
	}

	public Uri getUrl()
	{
		return url;
	}

	@Override
	public String toString()
	{
		return text;
	}
}
