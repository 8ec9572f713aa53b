package fr.elnobex.ladepeche.retrofit.response;

import com.google.gson.annotations.SerializedName;

/**
 * Gson envelope of a registration: "response" holds the user, or "errors" when it is refused.
 */
public class SimplifiedDataUser {

    @SerializedName("status")
    private ResponseStatus status;
    @SerializedName("response")
    private ResponseUser responseUser;

    public ResponseStatus getStatus() {
        return status;
    }

    public ResponseUser getResponseUser() {
        return responseUser;
    }
}
