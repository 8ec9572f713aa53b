/*
 * Builds ApiResponse envelopes from JSON. The "valid" flag is computed defensively, and "data" is
 * turned into a string that a second Gson pass can parse.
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
 * Reads an <code>ApiResponse</code>, keeping its "data" as raw JSON text so that callers can parse it
 * again (e.g. as an LDUser, which the returned Gson also knows).
 */
public class ApiResponseDeserializer implements JsonDeserializer<ApiResponse> {

    /**
     * The LDUser adapter is registered so callers can parse getData() again with this same Gson.
     */
    public static Gson getResponseGson() {
        return new GsonBuilder()
                .registerTypeAdapter(ApiResponse.class, new ApiResponseDeserializer())
                .registerTypeAdapter(LDUser.class, new LDUserDeserializer())
                .create();
    }

    @Override
    public ApiResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A non-object body gives null, which CookieApiCall passes on as a failed call.
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        final JsonObject object = json.getAsJsonObject();
        // A missing or null "valid" key counts as false, so such an answer is treated as a
        // refusal.
        final boolean valid = object.has(ApiResponse.VALID_PROPERTY) && !object.get(ApiResponse.VALID_PROPERTY).isJsonNull()
                && object.get(ApiResponse.VALID_PROPERTY).getAsBoolean();
        String data = "";
        final JsonElement dataElement = object.get(ApiResponse.DATA_PROPERTY);
        if (dataElement != null && !dataElement.isJsonNull()) {
            // A primitive keeps its text without quotes ("data": "ok" gives ok, 5 gives "5"),
            // while an object or array is kept as JSON ({"id":"1"} gives {"id":"1"}).
            data = dataElement.isJsonPrimitive() ? dataElement.getAsString() : dataElement.toString();
        }
        return new ApiResponse(LDUserDeserializer.getString(object, ApiResponse.CODE_PROPERTY),
                LDUserDeserializer.getString(object, ApiResponse.MESSAGE_PROPERTY), valid, data);
    }
}
