/*
 * Holds a single private text value and declares no methods.
 */
package de.alrelix.data.meta;

public class MetaColor
{
	private String text;
}
