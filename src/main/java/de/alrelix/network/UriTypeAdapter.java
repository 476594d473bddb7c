/*
 * A Gson deserializer that turns a link string into an Android Uri resolved against a base URL, so
 * relative links in API responses become absolute.
 */
package de.alrelix.network;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.net.URI;

public class UriTypeAdapter implements JsonDeserializer<Uri> {
    private final URI baseUri;

    public UriTypeAdapter(String baseUrl) {
        this.baseUri = URI.create(baseUrl);
    }

    @Override
    public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Uri uri;

        String href = json.getAsString();
        if (href == null) {
            uri = null;
        } else {
            try {
                // For example, base "/shop/list" with href "item" resolves to "/shop/item". An
                // href that java.net.URI cannot parse yields Uri.EMPTY instead of failing the
                // whole parse.
                uri = Uri.parse(
                        baseUri.resolve(href).toString()
                );
            } catch (Exception e) {
                uri = Uri.EMPTY;
            }
        }

        return uri;
    }
}
