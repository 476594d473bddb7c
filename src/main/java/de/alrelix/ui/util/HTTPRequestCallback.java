package de.alrelix.ui.util;

/**
 * Callback Interface for server requests
 */
interface HTTPRequestCallback {
	/**
	 * Returns server response string
	 * @param response
	 */
	void standartCallback(String response);

	/**
	 * Returns error response
	 * @param response
	 */
	void standartErrorCallback(String response);
}
