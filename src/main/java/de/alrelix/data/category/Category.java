/*
 * Data model of one category page: items, recommendations, paging, sort options, attribute filters
 * and several navigation trees. Most members are plain getters. getSpecialTree is the only one
 * with logic: it turns the flat special-category list into a two-level tree whose labels come from
 * Android string resources. Current page and sort order are the only fields that can be changed,
 * through their setters.
 */
package de.alrelix.data.category;

import android.content.Context;
import android.net.Uri;

import de.alrelix.R;
import de.alrelix.data.meta.TrackableObject;
import de.alrelix.network.validation.Required;

import java.util.ArrayList;

public class Category extends TrackableObject
{
	private AttributeFilter[] attributeFilters;
	private String boxesHtml;

	@Required
	private Integer currentPage;
	private CategoryItem[] items;
	private TreeData manufacturerTree;

	@Required
	private String name;
	private String pageParameterName;
	private CategoryItem[] recommendations;
	private TreeData secondCategoryTree;

	@Required
	private Integer sortOrder;

	@Required
	private CategorySortOrderValue[] sortOrderNameValues;

	@Required
	private String sortOrderParameterName;
	private TreeData[] specialCategoryList;

	@Required
	private Integer totalItemsCount;

	public AttributeFilter[] getAttributeFilters()
	{
		return attributeFilters;
	}

	public String getBoxesHtml()
	{
		return boxesHtml;
	}

	/**
	 * Unboxes currentPage, so the field must be non-null; getSortOrder, by contrast, returns the
	 * Integer as stored.
	 */
	public int getCurrentPage()
	{
		return currentPage;
	}

	public CategoryItem[] getItems()
	{
		return items;
	}

	public TreeData getManufacturerTree()
	{
		return manufacturerTree;
	}

	public String getName()
	{
		return name;
	}

	public String getPageParameterName()
	{
		return pageParameterName;
	}

	public CategoryItem[] getRecommendations()
	{
		return recommendations;
	}

	public TreeData getSecondCategoryTree()
	{
		return secondCategoryTree;
	}

	public Integer getSortOrder()
	{
		return sortOrder;
	}

	public CategorySortOrderValue[] getSortOrderNameValues()
	{
		return sortOrderNameValues;
	}

	public String getSortOrderParameterName()
	{
		return sortOrderParameterName;
	}

	/**
	 * Collects all entries whose second text is not "All" and uses them as children of a header built from the "All"
	 * entry. Returns null if there is no "All" entry or no other entry.
	 */
	public TreeData getSpecialTree(final Context context)
	{
		final ArrayList<TreeData> specialTrees = new ArrayList<TreeData>();
		TreeData specialHeader = null;
		// specialCategoryList is iterated without a null check, so it must be present when this is
		// called.
		for (final TreeData tree : specialCategoryList)
		{
			// If several entries carry "All", the last one wins as the header and the earlier ones
			// are dropped. An entry whose text2 is null makes equals throw here.
			if (tree.getText2().equals("All"))
			{
				specialHeader = tree;
			}
			else
			{
				specialTrees.add(tree);
			}
		}
		if ((specialHeader == null) || (specialTrees.size() == 0))
		{
			return null;
		}

		// A final copy is needed because specialHeader is reassigned in the loop and the anonymous
		// class can only capture effectively final locals.
		final TreeData header = specialHeader;
		// The returned node computes its values on demand: every getChildren call builds new child
		// nodes, and its texts are resolved through the captured Context whenever they are read.
		return new TreeData() {
			@Override
			public TreeData[] getChildren()
			{
				final TreeData[] children = new TreeData[specialTrees.size()];
				int i = 0;
				for (final TreeData specialTree : specialTrees)
				{
					int labelRes;
					// Any text2 other than "Top10" or "Offers" falls through to the news label,
					// whatever its value.
					switch (specialTree.getText2())
					{
						case "Top10":
							labelRes = R.string.special_label_top10;
							break;
						case "Offers":
							labelRes = R.string.special_label_offers;
							break;
						default:
							labelRes = R.string.special_label_news;
							break;
					}
					// labelRes is assigned in several branches, so it is copied to a final local
					// for capture by the child node below.
					final int labelResId = labelRes;
					children[i++] = new TreeData() {
						@Override
						public TreeData[] getChildren()
						{
							// Children are leaves, so this returns an empty array rather than
							// null.
							return new TreeData[0];
						}

						@Override
						public String getText()
						{
							// The entry's own text fills the format argument. For example, an
							// entry with text "Shoes" and text2 "Offers" yields the offers label
							// with "Shoes" inserted.
							return context.getString(labelResId, specialTree.getText());
						}

						@Override
						public Uri getUrl()
						{
							return specialTree.getUrl();
						}
					};
				}
				return children;
			}

			@Override
			public String getText()
			{
				// The header text is formatted the same way, using the "All" entry's text.
				return context.getString(R.string.special_header, header.getText());
			}

			@Override
			public Uri getUrl()
			{
				return header.getUrl();
			}
		};
	}

	public int getTotalItemsCount()
	{
		return totalItemsCount;
	}

	public void setCurrentPage(final int currentPage)
	{
		this.currentPage = currentPage;
	}

	public void setSortOrder(final Integer sortOrder)
	{
		this.sortOrder = sortOrder;
	}
}
