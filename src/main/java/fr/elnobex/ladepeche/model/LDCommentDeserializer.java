/*
 * Builds LDComment objects field by field from a JSON object. The author is handed to the Gson
 * context, and nested replies are read by calling this same method again, so every level of
 * replies is parsed.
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
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an <code>LDComment</code> from the keys given by its *_PROPERTY constants; the author
 * ("customer") goes through <code>LDUserDeserializer</code> and the "responses" are read the same way.
 */
public class LDCommentDeserializer implements JsonDeserializer<LDComment> {

    /**
     * Gson for the comment list of the cookie API: <code>{"comments": [LDComment…]}</code> read as
     * <code>LDCommentResponse</code>.
     */
    public static Gson getGsonComments() {
        // LDUser is registered too because the customer field is parsed through the context.
        return new GsonBuilder()
                .registerTypeAdapter(LDComment.class, new LDCommentDeserializer())
                .registerTypeAdapter(LDUser.class, new LDUserDeserializer())
                .create();
    }

    @Override
    public LDComment deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A non-object element gives null, and inside a "responses" array that null is added to
        // the list as it is.
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        final JsonObject object = json.getAsJsonObject();
        final LDComment comment = new LDComment();
        // Keys that are missing or null are left to LDUserDeserializer.getString, which decides
        // the resulting value.
        comment.setId(LDUserDeserializer.getString(object, LDComment.ID_PROPERTY));
        comment.setContent(LDUserDeserializer.getString(object, LDComment.CONTENT_PROPERTY));
        comment.setCreatedAt(LDUserDeserializer.getString(object, LDComment.CREATED_AT_PROPERTY));
        if (object.has(LDComment.CUSTOMER_PROPERTY)) {
            // The context resolves LDUser to the adapter registered in the Gson that is running,
            // which is LDUserDeserializer under getGsonComments.
            comment.setCustomer(context.deserialize(object.get(LDComment.CUSTOMER_PROPERTY), LDUser.class));
        }
        // A "responses" value that is not an array is ignored, and the replies stay unset.
        if (object.has(LDComment.RESPONSES_PROPERTY) && object.get(LDComment.RESPONSES_PROPERTY).isJsonArray()) {
            final List<LDComment> responses = new ArrayList<>();
            for (JsonElement element : object.getAsJsonArray(LDComment.RESPONSES_PROPERTY)) {
                // Direct recursion: a reply that holds its own "responses" array fills that list
                // the same way, to any depth.
                responses.add(deserialize(element, LDComment.class, context));
            }
            comment.setResponses(responses);
        }
        return comment;
    }
}
