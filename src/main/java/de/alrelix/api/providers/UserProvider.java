/*
 * Loads the current user's profile asynchronously with ApiClient's cookies and forwards either the
 * parsed User or a failure. A transport error arrives with its Throwable and a placeholder status,
 * and an HTTP error status arrives with a null Throwable.
 */
package de.alrelix.api.providers;

import de.alrelix.api.ApiClient;
import de.alrelix.api.ApiConstants;
import de.alrelix.api.models.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProvider
{

    private ProviderCallbacks callbacks;

    public UserProvider(ProviderCallbacks callbacks_) {
        callbacks = callbacks_;
    }

    public void getUser() {
        ApiClient.getInstance().getUserService().getUser(ApiClient.getInstance().getCookies())
                .enqueue(new Callback<User>() {
                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        callbacks.onUserLoadFailed(t, ApiConstants.STATUS_CODE_NOT_AVAILABLE);
                    }

                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if (response.isSuccessful()) {
                            // On a 204 or 205 reply, Retrofit gives a null body, so the callback
                            // may receive a null User.
                            callbacks.onUserLoaded(response.body());
                        }
                        else {
                            // The HTTP code is passed so the caller can tell apart statuses such
                            // as 401 and 500.
                            callbacks.onUserLoadFailed(null, response.code());
                        }
                    }
                });
    }

    public interface ProviderCallbacks
    {
        void onUserLoadFailed(Throwable t, int statusCode);

        void onUserLoaded(User user);
    }

}
