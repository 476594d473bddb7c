/*
 * Retrofit declaration of a form-encoded POST that adds a variation, in a given amount, to the
 * cart. The cookie is passed as a raw header string.
 */
package de.alrelix.api.services;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface CartService {

    @FormUrlEncoded
    @POST("/MobileAppService/AddToCart")
    Call<Void> addToCart(
            @Header("Cookie") String cookie,
            @Field("variationId") Integer variationId,
            @Field("amount") Integer amount
    );

}
