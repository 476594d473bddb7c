/*
 * An attribute filter: a name and its selectable values, usable wherever a FilterItem is expected.
 * The tag field is transient, so it stays out of the serialized data and only carries whatever a
 * caller attaches through setTag.
 */
package de.alrelix.data.category;

import de.alrelix.network.validation.Required;
import de.alrelix.ui.category.FilterItem;

public class AttributeFilter implements FilterItem
{
	@Required
	private String name;
	private transient Object tag;
	@Required
	private AttributeFilterValue[] values;

	public String getName()
	{
		return name;
	}

	public Object getTag()
	{
		return tag;
	}

	public AttributeFilterValue[] getValues()
	{
		return values;
	}

	public void setTag(Object tag)
	{
		this.tag = tag;
	}
}
