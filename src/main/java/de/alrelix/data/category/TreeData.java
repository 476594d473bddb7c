/*
 * Node of a navigation tree with text, secondary text, picture, link and child nodes. toString
 * returns the text, so a node shows as its text wherever a string is needed.
 * Category.getSpecialTree subclasses it to supply children, text and url on demand.
 */
package de.alrelix.data.category;

import android.net.Uri;

/**
 * Baumstruktur mit Unterkategorien.
 */
public class TreeData
{
	private TreeData[] children;
	private Uri picture;
	private String text;
	private String text2;
	private Uri url;

	public TreeData[] getChildren()
	{
		return children;
	}

	public Uri getPicture()
	{
		return picture;
	}

	public String getText()
	{
		return text;
	}

	public String getText2()
	{
		return text2;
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
