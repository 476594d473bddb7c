package de.alrelix.ui.util;

/**
 * Callback Interface for UserUtil
 */
public interface UserRequestCallback {
	/**
	 * Method will return a token string
	 * @param token
	 */
	public void getToken(String token);

	/**
	 * Method will return a newColor string
	 * @param newColor
	 */
	public void getColor(String newColor);
	/**
	 * UserUtil's own implementation leaves this empty.
	 */
	public void relogin();
}
