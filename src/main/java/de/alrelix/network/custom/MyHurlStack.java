/*
 * Post-processes HurlStack's executeRequest so its result always carries content: a response with
 * a content stream passes through untouched, and one without is rebuilt with the same status code
 * and headers around an empty byte array.
 */
package de.alrelix.network.custom;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.util.Map;

/**
 * HttpURLConnection stack for MyBasicNetwork. Each value of a repeated response header, such as
 * Set-Cookie, becomes its own header, and HTTPS uses the HttpsURLConnection defaults that SslUtils
 * switches.
 */
public class MyHurlStack extends HurlStack {

	/**
	 * A response without a body, such as a 204, gets an empty one, since MyBasicNetwork reads the
	 * body of every response that is not a 304.
	 */
	@Override
	public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError {
		HttpResponse response = super.executeRequest(request, additionalHeaders);
		// Only a null stream is replaced; a present but empty one goes back as is.
		if (response.getContent() != null) {
			return response;
		}
		return new HttpResponse(response.getStatusCode(), response.getHeaders(), new byte[0]);
	}
}
