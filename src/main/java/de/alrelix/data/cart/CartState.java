/*
 * Holds the number of cart positions; the getter unboxes the stored Integer, so it must be set
 * before the call.
 */
package de.alrelix.data.cart;

public class CartState
{
	/**
	 * Anzahl an Cart-Positionen.
	 */
	private Integer positionCount;

	public int getPositionCount()
	{
		return positionCount;
	}
}
