/*
 * One sort option, pairing an integer value with a name; Category keeps a list of these next to
 * its sortOrder.
 */
package de.alrelix.data.category;

import de.alrelix.network.validation.Required;

public class CategorySortOrderValue
{
	@Required
	private Integer intValue;

	@Required
	private String name;

	public Integer getIntValue()
	{
		return intValue;
	}

	public String getName()
	{
		return name;
	}
}
