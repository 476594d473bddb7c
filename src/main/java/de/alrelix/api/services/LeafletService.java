/*
 * Retrofit calls on one path: GET returns the leaflet list, and DELETE removes the entry given by
 * the VariationId query parameter. Both carry the cookie header.
 */
package de.alrelix.api.services;

import de.alrelix.api.models.LeafletProduct;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface LeafletService {

    @GET("/MobileAppService/Leaflets")
    Call<ArrayList<LeafletProduct>> getLeafletProducts(
            @Header("Cookie") String cookie
    );

    @DELETE("/MobileAppService/Leaflets")
    Call<Void> deleteLeafletProduct(
            @Header("Cookie") String cookie,
            @Query("VariationId") Integer variationId
    );

}
