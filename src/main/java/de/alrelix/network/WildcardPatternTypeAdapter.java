/*
 * A Gson deserializer that builds a WildcardPattern from a JSON string via WildcardPattern.create.
 * ApiJsonParser registers it so that pattern fields in API responses are read directly as
 * WildcardPattern.
 */
package de.alrelix.network;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import de.alrelix.data.flow.WildcardPattern;

import java.lang.reflect.Type;

public class WildcardPatternTypeAdapter implements JsonDeserializer<WildcardPattern> {
    @Override
    public WildcardPattern deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return WildcardPattern.create(json.getAsString());
    }
}
