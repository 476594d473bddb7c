package de.alrelix.network.custom;

import com.android.volley.NetworkResponse;

import java.util.Map;

import org.apache.http.Header;

/**
 * Volley response that also keeps the unconverted header array, where repeated header names are
 * not merged.
 */
public class MyNetworkResponse extends NetworkResponse {

	public final Header[] apacheHeaders;
	
	/**
	 * Creates a new response with the given parameters.
	 * 
	 * @param statusCode
	 *            the HTTP status code
	 * @param data
	 *            the response body
	 * @param headers
	 *            headers returned with this response, or null for none
	 * @param notModified
	 *            True if the server returned a 304 and the data was already in
	 *            cache
	 */
	public MyNetworkResponse(int statusCode, byte[] data,
			Map<String, String> headers, boolean notModified,
			Header[] apacheHeaders) {
		super(statusCode, data, headers, notModified);
		this.apacheHeaders = apacheHeaders;
	}
}
