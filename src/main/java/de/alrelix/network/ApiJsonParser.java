/*
 * Turns a response body into an object of the requested class and validates it. parse builds a
 * Gson with upper-camel-case field names, a WildcardPattern adapter and a Uri adapter that
 * resolves links against this parser's base URL. It then runs ObjectValidators, reporting soft
 * problems through ApiErrors. An exception during validation is tracked and rethrown as
 * ObjectValidationFailedException.
 */
package de.alrelix.network;

import android.net.Uri;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.alrelix.data.flow.WildcardPattern;
import de.alrelix.network.validation.ObjectValidators;
import de.alrelix.ui.main.MyApplication;

public class ApiJsonParser {
    private static final GsonBuilder BUILDER = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .registerTypeAdapter(
                    WildcardPattern.class,
                    new WildcardPatternTypeAdapter()
            );

    private final String baseUrl;

    public ApiJsonParser(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public<T> T parse(String json, Class<T> clazz, String url) throws ObjectValidationFailedException {
        // Parses on other dispatcher threads share BUILDER, so each registers its base URL and
        // builds its Gson under the lock.
        Gson gson;
        synchronized (BUILDER) {
            // registerTypeAdapter changes the shared builder and replaces the previous Uri
            // adapter, so create must run before another thread registers its own base URL.
            gson = BUILDER.registerTypeAdapter(Uri.class, new UriTypeAdapter(baseUrl)).create();
        }
        // A JsonSyntaxException from malformed JSON is thrown here, outside the try, and reaches
        // the caller unwrapped.
        T parsedObject = gson.fromJson(json, clazz);
        try {
            ApiErrors apiErrors = new ApiErrors();
            ObjectValidators.validate(parsedObject, clazz, apiErrors);
            apiErrors.report(baseUrl);
        } catch (Exception e) {
            MyApplication.trackThrowable(e, false, Uri.parse(url));
            throw new ObjectValidationFailedException(e.getMessage(), e);
        }

        return parsedObject;
    }
}
