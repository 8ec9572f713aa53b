/*
 * Turns a cookie-API error body into an ApiError by reading its "code" and "message" keys through
 * the string helper of LDUserDeserializer.
 */
package fr.elnobex.ladepeche.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads an <code>ApiError</code>. A body that is not a JSON object gives null.
 */
public class ApiErrorDeserializer implements JsonDeserializer<ApiError> {

    /**
     * A new Gson is built on each call, with only this deserializer registered.
     */
    public static Gson getErrorGson() {
        return new GsonBuilder()
                .registerTypeAdapter(ApiError.class, new ApiErrorDeserializer())
                .create();
    }

    @Override
    public ApiError deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A JSON null, array or primitive gives null instead of throwing, so callers must check
        // for null.
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        final JsonObject object = json.getAsJsonObject();
        return new ApiError(LDUserDeserializer.getString(object, ApiError.CODE_PROPERTY),
                LDUserDeserializer.getString(object, ApiError.MESSAGE_PROPERTY));
    }
}
