/*
 * Sends the device position as query strings and, on success, stores every Set-Cookie header into
 * ApiClient's shared cookies before handing the response body, as HTML, to the callback. Later
 * requests from any provider then send those cookies.
 */
package de.alrelix.api.providers;

import android.location.Location;

import de.alrelix.api.ApiClient;
import de.alrelix.api.ApiConstants;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponsProvider
{

	private ProviderCallbacks callbacks;

	public CouponsProvider(ProviderCallbacks callbacks_)
	{
		callbacks = callbacks_;
	}

	public void checkLocation(Location location)
	{
		// Double.toString gives "52.52" for 52.52 but scientific notation such as "1.0E-4" for
		// magnitudes below 0.001.
		ApiClient.getInstance().getCouponsService()
				.checkLocation(ApiClient.getInstance().getCookies(), Double.toString(location.getLatitude()),
						Double.toString(location.getLongitude())).enqueue(new Callback<String>()
		{
			@Override
			public void onFailure(Call<String> call, Throwable t)
			{
				callbacks.onCheckLocationFailed(t, ApiConstants.STATUS_CODE_NOT_AVAILABLE);
			}

			@Override
			public void onResponse(Call<String> call, Response<String> response)
			{
				if( response.isSuccessful() )
				{
					// OkHttp matches header names case-insensitively and returns every value. When
					// no cookie is set, the list is empty and the loop does nothing.
					List<String> cookieHeaders = response.raw().headers("set-cookie");
					for (String cookieHeader : cookieHeaders)
					{
						ApiClient.getInstance().addCookie(cookieHeader);
					}

					// This response's cookies are stored first, so a request started inside the
					// callback goes out with them.
					callbacks.onCheckLocationLoaded(response.body());
				}
				else
				{
					// On an error status, no cookies are stored, the Throwable is null and the
					// HTTP code is passed.
					callbacks.onCheckLocationFailed(null, response.code());
				}
			}
		}

		);
	}

	public interface ProviderCallbacks
	{
		void onCheckLocationFailed(Throwable t, int statusCode);

		void onCheckLocationLoaded(String html);
	}

}
