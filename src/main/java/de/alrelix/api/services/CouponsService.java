/*
 * Retrofit GET that sends position as lat and long query strings with a cookie header and reads
 * the body as a String.
 */
package de.alrelix.api.services;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface CouponsService
{

	@GET("/MobileAppService/CheckLocation")
	Call<String> checkLocation(
			@Header("Cookie") String cookie,
			@Query("lat") String latitude,
			@Query("long") String longitude
	);

}
