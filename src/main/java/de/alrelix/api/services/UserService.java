/*
 * Retrofit GET that returns the current user, sending the session cookie as a header.
 */
package de.alrelix.api.services;

import de.alrelix.api.models.User;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface UserService {

    @GET("/MobileAppService/User")
    Call<User> getUser(
            @Header("Cookie") String cookie
    );

}
