/*
 * Gson-mapped model of one leaflet entry, where each field is filled from the JSON key named in
 * its annotation and prices stay the strings the server sent. A nested class holds the entry's
 * image URLs. The variationId is the identity used across the API layer: providers send it when
 * adding to the cart or deleting, and removeThisProductFromArray matches on it to drop a local
 * copy.
 */
package de.alrelix.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LeafletProduct
{

	@SerializedName("Manufacturer")
	private String manufacturer;

	@SerializedName("Line")
	private String line;

	@SerializedName("Description")
	private String description;

	@SerializedName("ArticleDescription")
	private String articleDescription;

	@SerializedName("PackingUnit")
	private int packingUnit;

	@SerializedName("Quantity")
	private int quantity;

	@SerializedName("OfferPackingUnitAndMeasure")
	private String packingUnitAndMeasure;

	/**
	 * Filled from the JSON key PricePerUnit, although the field is named groundPrice.
	 */
	@SerializedName("PricePerUnit")
	private String groundPrice;

	@SerializedName("FormattedRetailPrice")
	private String retailPrice;

	@SerializedName("ArticleId")
	private int articleId;

	/**
	 * Filled from the JSON key ItemNumber.
	 */
	@SerializedName("ItemNumber")
	private String articleNumber;

	@SerializedName("PrimaryPicture")
	private LeafletProductPrimaryPicture primaryPicture;

	/**
	 * If the JSON lacks this key, the field keeps Java's default of 0, and entries with 0 would
	 * then all match each other in removeThisProductFromArray.
	 */
	@SerializedName("VariationId")
	private int variationId;

	/**
	 * Four image URLs kept as strings. Each one stays null when its key is missing from the JSON.
	 */
	public class LeafletProductPrimaryPicture
	{
		@SerializedName("ThumbnailUrl")
		String thumbnailUrl;

		@SerializedName("DefaultUrl")
		String defaultUrl;

		@SerializedName("ZoomUrl")
		String zoomUrl;

		@SerializedName("MagnifierUrl")
		String magnifierUrl;

		public String getDefaultUrl()
		{
			return defaultUrl;
		}

		public String getMagnifierUrl()
		{
			return magnifierUrl;
		}

		public String getThumbnailUrl()
		{
			return thumbnailUrl;
		}

		public String getZoomUrl()
		{
			return zoomUrl;
		}

		public void setDefaultUrl(String defaultUrl_)
		{
			defaultUrl = defaultUrl_;
		}

		public void setMagnifierUrl(String magnifierUrl_)
		{
			magnifierUrl = magnifierUrl_;
		}

		public void setThumbnailUrl(String thumbnailUrl_)
		{
			thumbnailUrl = thumbnailUrl_;
		}

		public void setZoomUrl(String zoomUrl_)
		{
			zoomUrl = zoomUrl_;
		}
	};

	public String getArticleDescription()
	{
		return articleDescription;
	}

	public int getArticleId()
	{
		return articleId;
	}

	public String getArticleNumber()
	{
		return articleNumber;
	}

	public String getDescription()
	{
		return description;
	}

	public String getGroundPrice()
	{
		return groundPrice;
	}

	public String getLine()
	{
		return line;
	}

	public String getManufacturer()
	{
		return manufacturer;
	}

	public int getPackingUnit()
	{
		return packingUnit;
	}

	public String getPackingUnitAndMeasure()
	{
		return packingUnitAndMeasure;
	}

	public LeafletProductPrimaryPicture getPrimaryPicture()
	{
		return primaryPicture;
	}

	public int getQuantity()
	{
		return quantity;
	}

	public String getRetailPrice()
	{
		return retailPrice;
	}

	public int getVariationId() { return variationId; }

	/**
	 * Matches by variationId, not by reference, so the entry removed can be another instance with
	 * the same id. Only the first match goes: with ids [5, 7, 7] and this id 7, the list becomes
	 * [5, 7]. With no match, the list is left unchanged.
	 */
	public void removeThisProductFromArray(ArrayList<LeafletProduct> products)
	{
		for (LeafletProduct product: products)
		{
			if(product.getVariationId() == variationId)
			{
				products.remove(product);
				// Stopping here is required, because advancing the for-each iterator after a
				// structural removal makes the ArrayList iterator throw
				// ConcurrentModificationException.
				break;
			}
		}
	}

	public void setArticleDescription(String articleDescription_)
	{
		articleDescription = articleDescription_;
	}

	public void setArticleId(int articleId_)
	{
		articleId = articleId_;
	}

	public void setArticleNumber(String articleNumber_)
	{
		articleNumber = articleNumber_;
	}

	public void setDescription(String description_)
	{
		description = description_;
	}

	public void setGroundPrice(String groundPrice_)
	{
		groundPrice = groundPrice_;
	}

	public void setLine(String line_)
	{
		line = line_;
	}

	public void setManufacturer(String manufacturer_)
	{
		manufacturer = manufacturer_;
	}

	public void setPackingUnit(int packingUnit_)
	{
		packingUnit = packingUnit_;
	}

	public void setPackingUnitAndMeasure(String packingUnitAndMeasure_)
	{
		packingUnitAndMeasure = packingUnitAndMeasure_;
	}

	public void setPrimaryPicture(LeafletProductPrimaryPicture primaryPicture_)
	{
		primaryPicture = primaryPicture_;
	}

	public void setQuantity(int quantity_)
	{
		quantity = quantity_;
	}

	public void setRetailPrice(String retailPrice_)
	{
		retailPrice = retailPrice_;
	}

	public void setVariationId(int variationId_) { variationId = variationId_; }

}
