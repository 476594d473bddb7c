/*
 * Transition style for a flow, mapped by Gson from JSON strings such as slideBottom.
 */
package de.alrelix.data.flow;

import com.google.gson.annotations.SerializedName;

public enum FlowTransition
{
	@SerializedName("cart")
	CART,
	@SerializedName("slideBottom")
	SLIDE_BOTTOM,
	@SerializedName("zoom")
	ZOOM;
}
