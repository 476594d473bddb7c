/*
 * One product entry in a category listing: descriptions, preformatted price strings, manufacturer,
 * link, picture, rating and flags for incentive, new and top 10. Offer status is derived rather
 * than stored: isOffer is true exactly when offerDiscount is present.
 */
package de.alrelix.data.category;

import android.net.Uri;

import de.alrelix.network.validation.Required;

public class CategoryItem
{
	private String additionalDescription;
	@Required
	private String articleDescription;
	@Required
	private String formattedRetailPrice;
	private boolean isIncentive;
	private boolean isNew;
	private boolean isTop10;
	@Required
	private String line;
	@Required
	private Uri link;
	@Required
	private String manufacturer;
	/**
	 * Its presence alone decides isOffer; the text content is not checked.
	 */
	private String offerDiscount;
	@Required
	private String offerPackingUnitAndMeasure;
	private String offerRecommendRetailPrice;
	@Required
	private String pricePerUnit;
	@Required
	private CategoryPicture primaryPicture;
	/**
	 * Nullable, so an item without a rating yields null rather than zero.
	 */
	private Double rating;

	public String getAdditionalDescription()
	{
		return additionalDescription;
	}

	public String getArticleDescription()
	{
		return articleDescription;
	}

	public String getFormattedRetailPrice()
	{
		return formattedRetailPrice;
	}

	public String getLine()
	{
		return line;
	}

	public Uri getLink()
	{
		return link;
	}

	public String getManufacturer()
	{
		return manufacturer;
	}

	public String getOfferDiscount()
	{
		return offerDiscount;
	}

	public String getOfferPackingUnitAndMeasure()
	{
		return offerPackingUnitAndMeasure;
	}

	public String getOfferRecommendRetailPrice()
	{
		return offerRecommendRetailPrice;
	}

	public String getPricePerUnit()
	{
		return pricePerUnit;
	}

	/**
	 * Returns the picture's default Uri instead of the picture object, so primaryPicture must be
	 * non-null.
	 */
	public Uri getPrimaryPicture()
	{
		return primaryPicture.getDefaultUrl();
	}

	public Double getRating()
	{
		return rating;
	}

	public boolean isIncentive()
	{
		return isIncentive;
	}

	public boolean isNew()
	{
		return isNew;
	}

	public boolean isOffer()
	{
		return offerDiscount != null;
	}

	public boolean isTop10()
	{
		return isTop10;
	}
}
