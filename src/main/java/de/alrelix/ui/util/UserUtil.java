/*
 * Keeps a device UUID and an auth token in the Activity's preferences and fetches a token, a color
 * or a relogin token from MobileAppService endpoints on the base URI's host with Volley POSTs.
 * Each request method calls sendRequest and then assigns httpCallback; Volley posts the reply back
 * later, by which time that assignment is in place. Results go to the public userRequestCallback,
 * which must be set before a reply arrives. relogin chains requestColor into MobileReLogin by
 * swapping that callback for a while.
 */
package de.alrelix.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import de.alrelix.network.WebkitCookieManagerProxy;
import de.alrelix.ui.log.Logs;

import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class UserUtil {
	/**
	 * Preference keys under which the token and the UUID are stored.
	 */
	private final String tokenKey = "E7FHh4^eUR5zDJNpq2g^6Z??^RZ_tLjr";
	private final String uuidKey = "5329dL?!UgDX8+3A^9&t?-Va4ywe6H?u";
	private String host;
	public UserRequestCallback userRequestCallback;
	/**
	 * One slot shared by every request: each new request replaces it, so a reply is handled by
	 * whichever callback was assigned last.
	 */
	private HTTPRequestCallback httpCallback;
	private Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private WebView webView;
	private Uri baseUri;

	public UserUtil(Uri baseUri, Context context, WebView webView) {
		host = baseUri.getHost();
		this.baseUri = baseUri;
		this.context = context;
		this.webView = webView;
		// The cast requires an Activity. getPreferences gives that activity's private preference
		// file, and this one editor is reused by every write below.
		this.preferences = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
		this.preferencesEditor = preferences.edit();
	}

	/**
	 * Each call enables WebView cookies, installs a new WebkitCookieManagerProxy with ACCEPT_ALL
	 * as the default CookieHandler (replacing the previous default) and creates a fresh Volley
	 * queue. The params map is sent as form fields through getParams.
	 */
	private void sendRequest(String url, final Map<String, String> params) {
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieHandler.setDefault(new WebkitCookieManagerProxy(null, CookiePolicy.ACCEPT_ALL));

		RequestQueue queue = Volley.newRequestQueue(context);
		StringRequest requestData = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				// Every double quote is stripped, so a JSON string reply "abc" (quotes included)
				// is passed on as abc.
				String string = s.replace("\"", "");
				Logs.d("EXAMPLECO: response received");
				httpCallback.standartCallback(string);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Logs.d("EXAMPLECO: error: " + volleyError.toString());
				httpCallback.standartErrorCallback(volleyError.toString());
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		queue.add(requestData);
	}

	/**
	 * The UUID is the MD5 of ANDROID_ID followed by the current Unix time in seconds. It is
	 * written synchronously with commit and overwrites any earlier UUID.
	 */
	public String createUUID() {
		String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		Long tsLong = System.currentTimeMillis() / 1000;
		String ts = tsLong.toString();
		String uuidValue = md5(androidID+ts);
		preferencesEditor.putString(uuidKey, uuidValue);
		preferencesEditor.commit();
		return uuidValue;
	}

	public void deleteToken(){
		this.preferencesEditor.remove(tokenKey);
		this.preferencesEditor.commit();
	}

	public String getToken() {
		return this.preferences.getString(tokenKey, "");
	}

	public String getUUID() {
		// When the lookup yields the empty default, a UUID is created and stored before it is read
		// back.
		if (this.preferences.getString(uuidKey, "") == "") {
			createUUID();
		}
		Logs.d("EXAMPLECO - UUID: " + this.preferences.getString(uuidKey, ""));
		return this.preferences.getString(uuidKey, "");
	}

	/**
	 * Each digest byte becomes one or two hex digits without padding, e.g. 0x0A gives "a" and 0xFF
	 * gives "ff". If MD5 is unavailable, the input string is returned unchanged.
	 */
	public String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * MobileColor is sent first; its reply then triggers MobileReLogin with the stored token, the
	 * UUID and the color.
	 */
	public void relogin() {
		requestColor();
		// Assigned after requestColor starts but before its response is delivered, so the color
		// response reaches this getColor. The caller's callback is restored and gets the new token.
		final UserRequestCallback callerCallback = userRequestCallback;
		userRequestCallback = new UserRequestCallback() {
			@Override
			public void getToken(String newToken) {
				// The caller's callback is put back before forwarding, so later requests report to
				// it again; a null caller simply gets nothing.
				userRequestCallback = callerCallback;
				if (callerCallback != null) {
					callerCallback.getToken(newToken);
				}
			}

			@Override
			public void getColor(String newColor) {
				Map<String, String> params = new HashMap<>();
				params.put("token", UserUtil.this.getToken());
				params.put("uuid", getUUID());
				params.put("color", newColor);
				Logs.d("EXAMPLECO ReloginParams: " + params.keySet().toString());
				sendRequest("https://" + host + "/MobileAppService/MobileReLogin", params);
				// Assigned right after sendRequest and replacing the color handler, so the
				// MobileReLogin reply comes here.
				httpCallback = new HTTPRequestCallback() {
					@Override
					public void standartCallback(String response) {
						Logs.d("EXAMPLECO: - RELOGIN");
						// This goes to the wrapper's getToken, which restores the caller's
						// callback. An empty reply is forwarded but not stored, so any earlier
						// token stays.
						userRequestCallback.getToken(response);
						if(!response.equals("")){
							preferencesEditor.putString(tokenKey, response);
							preferencesEditor.commit();
						}
					}

					@Override
					public void standartErrorCallback(String response) {
						Logs.d("EXAMPLECO: error" + response);
						userRequestCallback.getToken("");
					}
				};
			}

			@Override
			public void relogin() {

			}
		};
	}


	/**
	 * On error an empty color is delivered, so inside relogin MobileReLogin is still sent, with an
	 * empty color.
	 */
	public void requestColor() {
		final Map<String, String> params = new HashMap<>();
		params.put("uuid", getUUID());
		sendRequest("https://" + host + "/MobileAppService/MobileColor", params);
		httpCallback = new HTTPRequestCallback() {
			@Override
			public void standartCallback(String response) {
				Logs.d("EXAMPLECO: " + response);
				userRequestCallback.getColor(response);
			}

			@Override
			public void standartErrorCallback(String response) {
				Logs.d("EXAMPLECO: error" + response);
				userRequestCallback.getColor("");
			}
		};
	}

	/**
	 * The token is forwarded before it is saved, and an empty reply is forwarded but not stored,
	 * keeping any earlier token.
	 */
	public void requestNewToken() {
		Map<String, String> params = new HashMap<>();
		params.put("uuid", getUUID());
		sendRequest("https://"+host+"/MobileAppService/MobileToken", params);
		this.httpCallback = new HTTPRequestCallback() {
			@Override
			public void standartCallback(String response) {
				Logs.d("EXAMPLECO: token received");
				userRequestCallback.getToken(response);
				if(!response.equals("")) {
					preferencesEditor.putString(tokenKey, response);
					preferencesEditor.commit();
				}
			}

			@Override
			public void standartErrorCallback(String response) {
				Logs.d("EXAMPLECO: error" + response);
				userRequestCallback.getToken("");
			}
		};
	}
}
