/*
 * Fetches MetaData from the URL set in Settings with a Volley request, caches it and passes it to
 * the host activity through MetaDataReceiver. loadMetaData chooses one of three paths: deliver the
 * cached object, wait for a request already in flight, or start a new request. The callbacks of
 * that request clear requestPending and then deliver either data or an error. onAttach casts the
 * host activity to MetaDataReceiver, so the activity must implement it. Because the instance is
 * retained, the cache and the pending flag survive configuration changes.
 */
package de.alrelix.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.alrelix.data.meta.MetaData;
import de.alrelix.network.GsonRequest;
import de.alrelix.network.VolleySingleton;
import de.alrelix.ui.log.Logs;
import de.alrelix.ui.preferences.Settings;
import de.alrelix.ui.util.Cookies;
import de.alrelix.util.ScriptUtil;
import de.alrelix.util.SslUtils;

import java.util.HashMap;
import java.util.Map;

public class MetaDataFragment extends Fragment {
	private GsonRequest<MetaData> request;
	private MetaDataReceiver receiver;

	private MetaData metaData;
	private boolean requestPending;
	private Uri loadedUrl;

	/**
	 * Reads the stored email and password and removes them, together with cartState, on every
	 * call, so the credentials go out with at most one request. If either value is missing, params
	 * comes back unchanged, and loadMetaData then sends a GET.
	 */
	private Map<String, String> addSessionParameters(Map<String, String> params) {
		SharedPreferences sharedPref = MyApplication.getAppContext().getSharedPreferences(
				"class de.alrelix.Session", Context.MODE_PRIVATE);
		String email = sharedPref.getString("email", null);
		String password = sharedPref.getString("password", null);
		sharedPref.edit().remove("email").remove("password").remove("cartState").apply();

		if (email == null || password == null) {
			return params;
		}

		params.put("MobileAppEmail", email);
		params.put("MobileAppPassword", password);
		return params;
	}

	private void cancelRequests() {
		VolleySingleton.getInstance().cancelAll("metaDataRequest");
	}

	/**
	 * Returns false when cached data was already delivered synchronously. Returns true when the
	 * result will arrive later through the receiver, whether from a request already pending or
	 * from one started here.
	 */
	public boolean loadMetaData() {
		Settings settings = Settings.getInstance();
		SslUtils.setTrustAllSslCertificates(settings.isTrustAllSslCertificates());
		Uri uri = settings.getMetaInfoUrl();
		// A new URL makes the cache and any in-flight request stale, so both are dropped before
		// deciding what to do.
		if (!uri.equals(loadedUrl)) {
			cancelRequests();
			metaData = null;
			requestPending = false;
		}
		if (metaData != null && !metaData.isOutdated()) {
			receiver.onData(metaData);
			return false;
		}
		// A second call while a request is outstanding returns true without queuing a duplicate
		// request.
		if (requestPending) {
			return true;
		}
		requestPending = true;

		loadedUrl = uri;
		// The session parameters go in a POST body, so the URL never carries them.
		final Map<String, String> params = addSessionParameters(new HashMap<String, String>());
		final String url = loadedUrl.toString();
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Clearing both fields lets the next loadMetaData call start a fresh request.
				metaData = null;
				requestPending = false;
				if (receiver != null) {
					receiver.onError(error, url);
				}
			}
		};
		// log without the session parameters
		Logs.d(loadedUrl.toString());
		// POST is used only when credentials were found; an empty map gives a GET.
		request = new GsonRequest<MetaData>(MetaData.class, params.isEmpty() ? Request.Method.GET : Request.Method.POST,
				url, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}

			protected void handleResponse(MetaData response) {
				requestPending = false;
				// The script is loaded before the previous object is replaced, and the old
				// object's transient fields are carried over to the new response.
				ScriptUtil.loadScript(getActivity(), response);
				if (metaData != null) {
					response.copyTransientFieldsFrom(metaData);
				}
				metaData = response;
				if (receiver != null) {
					receiver.onData(metaData);
				}
			}

			@Override
			protected void deliverResponse(MetaData response) {
				handleResponse(response);
			}
		};
		// The tag lets cancelRequests remove this request from the shared queue.
		request.setTag("metaDataRequest");

		// Cookies are set up for the activity before the request enters the queue.
		Cookies.init(getActivity());
		VolleySingleton.getInstance().add(request);

		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement MetaDataReceiver.
		receiver = (MetaDataReceiver) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelRequests();
		metaData = null;
		request = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		receiver = null;
	}

	/**
	 * Re-queues the request built by the last loadMetaData call, so loadMetaData must have run
	 * first.
	 */
	public void retryRequest() {
		VolleySingleton.getInstance().add(request);
	}

	interface MetaDataReceiver {
		abstract void onData(MetaData metaData);

		abstract void onError(VolleyError error, String url);
	}
}
