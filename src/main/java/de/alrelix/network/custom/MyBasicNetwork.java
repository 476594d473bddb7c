/*
 * Executes a Volley request over an HttpStack and wraps the result in MyNetworkResponse, which
 * keeps the raw header array beside the name-to-value map. Before sending, it adds conditional
 * cache headers from the request's cache entry, and it reads the body through a shared
 * ByteArrayPool. performRequest loops until it returns a response or throws. Timeouts and 401/403
 * answers go through attemptRetryOnException, which either returns so the loop sends again, or
 * rethrows once the request's RetryPolicy gives up. A 304 reuses the cached body, and any status
 * other than 200 or 204 becomes an error.
 */
package de.alrelix.network.custom;

import android.os.SystemClock;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.PoolingByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.cookie.DateUtils;

public class MyBasicNetwork implements Network {

	/**
	 * When Volley's debug logging is on, every response is logged, not only slow ones.
	 */
	protected static final boolean DEBUG = VolleyLog.DEBUG;
	/**
	 * Responses whose time since the first attempt, retries included, exceeds this many
	 * milliseconds are logged.
	 */
	private static int SLOW_REQUEST_THRESHOLD_MS = 3000;
	/**
	 * Byte limit of the default ByteArrayPool that the one-argument constructor builds.
	 */
	private static int DEFAULT_POOL_SIZE = 4096;

	protected final HttpStack mHttpStack;

	protected final ByteArrayPool mPool;

	/**
	 * @param httpStack
	 *            HTTP stack to be used
	 */
	public MyBasicNetwork(HttpStack httpStack) {
		// If a pool isn't passed in, then build a small default pool.
		this(httpStack, new ByteArrayPool(DEFAULT_POOL_SIZE));
	}

	/**
	 * @param httpStack
	 *            HTTP stack to be used
	 * @param pool
	 *            a buffer pool used in copy operations
	 */
	public MyBasicNetwork(HttpStack httpStack, ByteArrayPool pool) {
		mHttpStack = httpStack;
		mPool = pool;
	}

	/**
	 * Adds cache headers from previous interaction with external entities.
	 * 
	 * @param headers
	 *            Headers to add to an outgoing request.
	 * @param entry
	 *            The latest cache entry from previous interaction.
	 */
	private void addCacheHeaders(Map<String, String> headers, Cache.Entry entry) {
		// If there's no cache entry, we're done.
		if (entry == null) {
			return;
		}

		// The ETag lets the server answer 304 Not Modified when the resource is unchanged.
		if (entry.etag != null) {
			headers.put("If-None-Match", entry.etag);
		}

		// serverDate is in milliseconds since the epoch, and zero or less means unknown, so no
		// If-Modified-Since header is sent; DateUtils formats the value as an HTTP date.
		if (entry.serverDate > 0) {
			Date refTime = new Date(entry.serverDate);
			headers.put("If-Modified-Since", DateUtils.formatDate(refTime));
		}
	}

	private static void attemptRetryOnException(String logPrefix,
			Request<?> request, VolleyError exception) throws VolleyError {
		RetryPolicy retryPolicy = request.getRetryPolicy();
		// Captured before retry() so the marker names the timeout of the attempt that just failed.
		int oldTimeout = request.getTimeoutMs();

		try {
			// Throws the given error once the policy has no retries left; returning normally lets
			// the caller's loop send the request again.
			retryPolicy.retry(exception);
		} catch (VolleyError e) {
			request.addMarker(String.format("%s-timeout-giveup [timeout=%s]",
					logPrefix, oldTimeout));
			throw e;
		}
		request.addMarker(String.format("%s-retry [timeout=%s]", logPrefix,
				oldTimeout));
	}

	private static Map<String, String> convertHeaders(Header[] headers) {
		// A repeated header name keeps only its last value here; the full array survives in
		// MyNetworkResponse.apacheHeaders.
		Map<String, String> result = new HashMap<String, String>();
		for (int i = 0; i < headers.length; i++) {
			result.put(headers[i].getName(), headers[i].getValue());
		}
		return result;
	}

	/**
	 * Reads the contents of HttpEntity into a byte[].
	 */
	private byte[] entityToBytes(HttpEntity entity) throws IOException,
			ServerError {
		// Content-Length is only the starting size; the stream grows as bytes are written.
		PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(
				mPool, (int) entity.getContentLength());
		byte[] buffer = null;
		try {
			InputStream in = entity.getContent();
			if (in == null) {
				throw new ServerError();
			}
			// Copy buffer borrowed from the pool; the finally block hands it back whether reading
			// succeeds or throws.
			buffer = mPool.getBuf(1024);
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			return bytes.toByteArray();
		} finally {
			try {
				// Close the InputStream and release the resources by
				// "consuming the content".
				entity.consumeContent();
			} catch (IOException e) {
				VolleyLog
						.v("Error occured when calling consumingContent");
			}
			// Runs on success and on failure, so pooled buffers go back to mPool even when reading
			// throws.
			mPool.returnBuf(buffer);
			bytes.close();
		}
	}

	/**
	 * Logs requests that took over SLOW_REQUEST_THRESHOLD_MS to complete, or
	 * every request when debugging.
	 */
	private void logSlowRequests(long requestLifetime, Request<?> request,
			byte[] responseContents, StatusLine statusLine) {
		if (DEBUG || requestLifetime > SLOW_REQUEST_THRESHOLD_MS) {
			VolleyLog
					.d("HTTP response for request=<%s> [lifetime=%d], [size=%s], "
							+ "[rc=%d], [retryCount=%s]", request,
							requestLifetime,
							responseContents != null ? responseContents.length
									: "null", statusLine.getStatusCode(),
							request.getRetryPolicy().getCurrentRetryCount());
		}
	}

	protected void logError(String what, String url, long start) {
		long now = SystemClock.elapsedRealtime();
		VolleyLog.v("HTTP ERROR(%s) %d ms to fetch %s", what, now - start, url);
	}

	@Override
	public NetworkResponse performRequest(Request<?> request)
			throws VolleyError {
		// Taken once, before the loop, so the logged lifetime spans all retries.
		long requestStart = SystemClock.elapsedRealtime();
		// Each pass is one attempt, and it ends by returning, by throwing, or, when
		// attemptRetryOnException returns, by looping to retry.
		while (true) {
			HttpResponse httpResponse = null;
			byte[] responseContents = null;
			Map<String, String> responseHeaders = new HashMap<String, String>();
			try {
				// Gather headers.
				Map<String, String> headers = new HashMap<String, String>();
				// Headers are rebuilt on each pass from the current cache entry.
				addCacheHeaders(headers, request.getCacheEntry());
				httpResponse = mHttpStack.performRequest(request, headers);
				StatusLine statusLine = httpResponse.getStatusLine();
				int statusCode = statusLine.getStatusCode();

				responseHeaders = convertHeaders(httpResponse.getAllHeaders());
				// Handle cache validation.
				if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
					// On 304 the body comes from the request's cache entry and notModified is
					// true; no entity is read.
					return new MyNetworkResponse(
							HttpStatus.SC_NOT_MODIFIED,
							request.getCacheEntry().data, responseHeaders,
							true, httpResponse.getAllHeaders());
				}

				// Read before the status check so that error statuses still carry their body into
				// the IOException handler below.
				responseContents = entityToBytes(httpResponse.getEntity());

				// if the request is slow, log it.
				long requestLifetime = SystemClock.elapsedRealtime()
						- requestStart;
				logSlowRequests(requestLifetime, request, responseContents,
						statusLine);

				if (statusCode == HttpStatus.SC_OK
						|| statusCode == HttpStatus.SC_NO_CONTENT) {
					return new MyNetworkResponse(statusCode,
							responseContents, responseHeaders, false,
							httpResponse.getAllHeaders());
				} else {
					// Sends every other status, such as 404 or 500, into the IOException branch.
					// There the already-read body becomes a ServerError, or an auth retry for 401
					// and 403.
					throw new IOException();
				}
			} catch (SocketTimeoutException e) {
				// Both timeout exception types are IOException subclasses, so these catches must
				// stay ahead of the generic IOException catch.
				attemptRetryOnException("socket", request,
						new TimeoutError());
			} catch (ConnectTimeoutException e) {
				attemptRetryOnException("connection", request,
						new TimeoutError());
			} catch (MalformedURLException e) {
				// Bad URLs are not retried; MalformedURLException is also an IOException, so this
				// catch must precede the generic one.
				throw new RuntimeException("Bad URL " + request.getUrl(), e);
			} catch (IOException e) {
				int statusCode;
				if (httpResponse != null) {
					statusCode = httpResponse.getStatusLine().getStatusCode();
				} else {
					// No response arrived at all, for example because the connection failed, so
					// there is no status to report.
					throw new NoConnectionError(e);
				}
				VolleyLog.e("Unexpected response code %d for %s",
						statusCode, request.getUrl());
				NetworkResponse networkResponse;
				// Contents are null when entityToBytes itself failed; in that case only a
				// NetworkError without a response is thrown.
				if (responseContents != null) {
					networkResponse = new MyNetworkResponse(statusCode,
							responseContents, responseHeaders, false,
							httpResponse.getAllHeaders());
					if (statusCode == HttpStatus.SC_UNAUTHORIZED
							|| statusCode == HttpStatus.SC_FORBIDDEN) {
						// Credentials were rejected, so the request is retried through the policy,
						// which throws this AuthFailureError with the response once retries are
						// exhausted.
						attemptRetryOnException("auth",
								request, new AuthFailureError(
										networkResponse));
					} else {
						throw new ServerError(networkResponse);
					}
				} else {
					throw new NetworkError((NetworkResponse) null);
				}
			}
		}
	}
}
