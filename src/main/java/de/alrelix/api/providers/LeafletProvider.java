/*
 * Wraps two asynchronous leaflet calls, loading the whole list and deleting one entry by
 * variationId, and both send ApiClient's cookies. Each reply goes to one of two callback paths:
 * success, or failure with either a Throwable and a placeholder code for a transport error, or a
 * null Throwable and the HTTP code.
 */
package de.alrelix.api.providers;

import de.alrelix.api.ApiClient;
import de.alrelix.api.ApiConstants;
import de.alrelix.api.models.LeafletProduct;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeafletProvider
{

	private ProviderCallbacks callbacks;

	public LeafletProvider(ProviderCallbacks callbacks_)
	{
		callbacks = callbacks_;
	}

	/**
	 * On success, the callback receives the same product object, which the caller can pass to
	 * removeThisProductFromArray to update a local list.
	 */
	public void deleteProduct(final LeafletProduct product)
	{
		ApiClient.getInstance().getLeafletService()
				.deleteLeafletProduct(ApiClient.getInstance().getCookies(), product.getVariationId())
				.enqueue(new Callback<Void>()
				{
					@Override
					public void onFailure(Call<Void> call, Throwable t)
					{
						// Transport failure, so no status code exists.
						callbacks.onDeleteProductFailed(t, ApiConstants.STATUS_CODE_NOT_AVAILABLE);
					}

					@Override
					public void onResponse(Call<Void> call, Response<Void> response)
					{
						if( response.isSuccessful() )
						{
							callbacks.onDeleteProduct(product);
						}
						else
						{
							callbacks.onDeleteProductFailed(null, response.code());
						}
					}
				});
	}

	/**
	 * Fetches the full leaflet list in one request, with no paging.
	 */
	public void getProducts()
	{
		ApiClient.getInstance().getLeafletService().getLeafletProducts(ApiClient.getInstance().getCookies())
				.enqueue(new Callback<ArrayList<LeafletProduct>>()
				{
					@Override
					public void onFailure(Call<ArrayList<LeafletProduct>> call, Throwable t)
					{
						callbacks.onProductsLoadFailed(t, ApiConstants.STATUS_CODE_NOT_AVAILABLE);
					}

					@Override
					public void onResponse(Call<ArrayList<LeafletProduct>> call,
							Response<ArrayList<LeafletProduct>> response)
					{
						if( response.isSuccessful() )
						{
							// For a 204 or 205 reply, Retrofit gives a null body, which is passed
							// on as is.
							callbacks.onProductsLoaded(response.body());
						}
						else
						{
							// Error status: null Throwable and the actual HTTP code.
							callbacks.onProductsLoadFailed(null, response.code());
						}
					}
				});
	}

	public interface ProviderCallbacks
	{
		void onDeleteProduct(LeafletProduct product);

		void onDeleteProductFailed(Throwable t, int statusCode);

		void onProductsLoadFailed(Throwable t, int statusCode);

		void onProductsLoaded(ArrayList<LeafletProduct> products);
	}

}
