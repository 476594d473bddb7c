/*
 * Sends one asynchronous add-to-cart request with the session cookies held by ApiClient and
 * reports the result through a callback. A transport failure and an HTTP error status reach the
 * same failure method.
 */
package de.alrelix.api.providers;

import de.alrelix.api.ApiClient;
import de.alrelix.api.ApiConstants;
import de.alrelix.api.models.LeafletProduct;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartProvider
{

	private ProviderCallbacks callbacks;

	public CartProvider(ProviderCallbacks callbacks_)
	{
		callbacks = callbacks_;
	}

	public void addToCart(final LeafletProduct product, final Integer amount)
	{
		// The item is identified by its variationId, not by its articleId.
		ApiClient.getInstance().getCartService().addToCart(ApiClient.getInstance().getCookies(),
				product.getVariationId(), amount).enqueue(new Callback<Void>()
		{
			@Override
			public void onFailure(Call<Void> call, Throwable t)
			{
				// No HTTP reply exists here, so the placeholder status code goes with the
				// Throwable.
				callbacks.onAddToCartFailed(t, ApiConstants.STATUS_CODE_NOT_AVAILABLE);
			}

			@Override
			public void onResponse(Call<Void> call, Response<Void> response)
			{
				if( response.isSuccessful() )
				{
					// Hands back the same product and amount the caller passed in, so it can tell
					// which request finished.
					callbacks.onAddToCartFinished(product, amount);
				}
				else
				{
					// Error status: the Throwable is null and the real HTTP code is passed.
					callbacks.onAddToCartFailed(null, response.code());
				}
			}
		}

		);
	}

	public interface ProviderCallbacks
	{
		void onAddToCartFailed(Throwable t, int statusCode);

		void onAddToCartFinished(LeafletProduct product, Integer amount);
	}

}
