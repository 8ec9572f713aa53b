/*
 * Converts one JSON object into an LDUser, field by field, looking each key up through the LDUser
 * constants. getGsonUser builds a Gson with this adapter registered, so its fromJson calls for
 * LDUser go through deserialize. The has, getString and getBoolean helpers treat an absent key and
 * an explicit JSON null the same, so either one leaves the field at its null, false or 0 default.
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
 * Reads an <code>LDUser</code> from the cookie API's JSON, whose keys are the LDUser *_PROPERTY
 * constants. Missing keys leave the field at its default.
 */
public class LDUserDeserializer implements JsonDeserializer<LDUser> {

    /**
     * A new Gson is built on each call.
     */
    public static Gson getGsonUser() {
        return new GsonBuilder()
                .registerTypeAdapter(LDUser.class, new LDUserDeserializer())
                .create();
    }

    @Override
    public LDUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // An array, a primitive or a JSON null gives a null user instead of an exception, so
        // callers must check the result.
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        final JsonObject object = json.getAsJsonObject();
        final LDUser user = new LDUser();
        user.setUserId(getString(object, LDUser.ID_PROPERTY));
        user.setMail(getString(object, LDUser.MAIL_PROPERTY));
        user.setCivility(getString(object, LDUser.CIVILITY_PROPERTY));
        user.setFirstName(getString(object, LDUser.FIRST_NAME_PROPERTY));
        user.setLastName(getString(object, LDUser.LAST_NAME_PROPERTY));
        user.setPseudo(getString(object, LDUser.PSEUDO_PROPERTY));
        user.setBirthDate(getString(object, LDUser.BIRTH_DATE_PROPERTY));
        user.setCity(getString(object, LDUser.CITY_PROPERTY));
        user.setCitySearch(getString(object, LDUser.CITY_SEARCH_PROPERTY));
        user.setZipcode(getString(object, LDUser.ZIPCODE_PROPERTY));
        user.setSubscribedToNewsLetter(getBoolean(object, LDUser.NEWSLETTER_PROPERTY));
        user.setSubscribedToDepecheCommunication(getBoolean(object, LDUser.DEPECHE_COMMUNICATION_PROPERTY));
        user.setSubscribedToPartenaries(getBoolean(object, LDUser.PARTENARIES_PROPERTY));
        user.setPictureLink(getString(object, LDUser.PICTURE_PROPERTY));
        user.setSubscription(getString(object, LDUser.SUBSCRIPTION_PROPERTY));
        user.setSubscriptionLabel(getString(object, LDUser.SUBSCRIPTION_LABEL_PROPERTY));
        // Guarded because get on an absent key returns null; a non-numeric string such as "abc"
        // still throws NumberFormatException here.
        if (has(object, LDUser.STARS_PROPERTY)) {
            user.setStars(object.get(LDUser.STARS_PROPERTY).getAsInt());
        }
        return user;
    }

    private static boolean has(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull();
    }

    static String getString(JsonObject object, String key) {
        // getAsString also accepts numbers: an id of 42 becomes "42".
        return has(object, key) ? object.get(key).getAsString() : null;
    }

    private static boolean getBoolean(JsonObject object, String key) {
        // For a string, Gson's getAsBoolean parses its text, so "true" gives true; a number such
        // as 1 gives false.
        return has(object, key) && object.get(key).getAsBoolean();
    }
}
