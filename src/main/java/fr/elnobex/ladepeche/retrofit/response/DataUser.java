package fr.elnobex.ladepeche.retrofit.response;

import com.google.gson.annotations.SerializedName;

/**
 * Gson envelope of the user calls: a "status" block and a "response" holding the user.
 */
public class DataUser {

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
