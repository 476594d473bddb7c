/*
 * Keeps one process-wide holder of Retrofit service proxies for the app's API. init(Context)
 * builds an OkHttp client whose cookies go through the shared SessionHandler jar. It then builds a
 * Retrofit with the SerializerUtil Gson converter and the ApiConstants base URL, and creates the
 * four service proxies from it. The service getters throw IllegalStateException until init has
 * run. A separate semicolon-joined cookie string is kept apart from the OkHttp cookie jar and is
 * read and written only through addCookie, getCookies and setCookies.
 */
package de.alrelix.api;

import android.content.Context;

import com.google.gson.Gson;

import de.alrelix.api.serializer.SerializerUtil;
import de.alrelix.api.services.CartService;
import de.alrelix.api.services.CouponsService;
import de.alrelix.api.services.LeafletService;
import de.alrelix.api.services.UserService;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Created lazily by getInstance and then shared.
     */
    private static ApiClient instance;

    private CartService cartService;
    private CouponsService couponsService;
    private LeafletService leafletService;
    private UserService userService;
    /**
     * Null until addCookie or setCookies is first called; entries are joined with ';'.
     */
    private String cookies;


    private ApiClient() {
    }

    /**
     * Builds a new OkHttpClient on each call. Its cookie jar is the single SessionHandler, so
     * cookies saved from one response are offered on later requests.
     */
    private Retrofit createRetrofit(Context context) {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

        CookieJar cookieJar = SessionHandler.getInstance();
        okHttpBuilder.cookieJar(cookieJar);

        OkHttpClient client = okHttpBuilder.build();

        Gson gson = SerializerUtil.getInstance().getGson();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConstants.API_BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit;
    }

    private void initServices(Retrofit retrofit) {
        // With a null Retrofit, the services stay as they were, so the getters keep throwing until
        // init succeeds.
        if (retrofit != null) {
            leafletService = retrofit.create(LeafletService.class);
            cartService = retrofit.create(CartService.class);
            userService = retrofit.create(UserService.class);
            couponsService = retrofit.create(CouponsService.class);
        }
    }

    // Singleton pattern to ensure that there is only one instance of this class per app
    public static synchronized ApiClient getInstance() {
        // The synchronized method stops two threads from each creating an instance.
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    // Initialize `ApiClient` before using it.
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }

        // Repeated calls build a new Retrofit and replace all four service proxies.
        Retrofit retrofit = getInstance().createRetrofit(context);
        getInstance().initServices(retrofit);
    }

    // Method to get LeafletService.
    public LeafletService getLeafletService() {
        if (leafletService == null) {
            throw new IllegalStateException("Call `ApiClient.init(Context)` before calling this method.");
        }
        return leafletService;
    }

    public <T> T getService(Class<T> service) {
        // The class is matched by identity, and only LeafletService.class is handled; any other
        // class, including the other service interfaces, throws IllegalArgumentException.
        if (service == LeafletService.class) {
            if (leafletService == null) {
                throw new IllegalStateException("Call `ApiClient.init(Context)` before calling this method.");
            }
            return service.cast(leafletService);
        }
        throw new IllegalArgumentException("There is no API interface for the given class.");
    }


    public CartService getCartService() {
        if (cartService == null) {
            throw new IllegalStateException("Call `ApiClient.init(Context)` before calling this method.");
        }
        return cartService;
    }

	public UserService getUserService() {
		if (leafletService == null) {
			throw new IllegalStateException("Call `ApiClient.init(Context)` before calling this method.");
		}
		return userService;
	}

	public CouponsService getCouponsService() {
		if (couponsService == null) {
			throw new IllegalStateException("Call `ApiClient.init(Context)` before calling this method.");
		}
		return couponsService;
	}

    /**
     * Adds a separator only after a non-empty string. Example: null plus "a=1" gives "a=1"; adding
     * "b=2" then gives "a=1;b=2"; an empty string plus "a=1" gives "a=1".
     */
    public void addCookie(String cookie) {
        if(cookies != null && !cookies.equals(""))
            cookies += ";";
        cookies = (cookies != null ? cookies : "") + cookie;
    }

    public String getCookies() {
        return cookies;
    }

    /**
     * Replaces the whole joined string; passing null clears it.
     */
    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

}
