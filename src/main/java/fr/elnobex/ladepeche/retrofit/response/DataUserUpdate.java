/*
 * Gson maps a profile update answer into the shared status block and a "response" block read as
 * ResponseUserUpdate; either is null when its key is missing.
 */
package fr.elnobex.ladepeche.retrofit.response;

import com.google.gson.annotations.SerializedName;

/**
 * Gson envelope of a profile update.
 */
public class DataUserUpdate {

    @SerializedName("status")
    private ResponseStatus status;
    @SerializedName("response")
    private ResponseUserUpdate responseUserUpdate;

    public ResponseStatus getStatus() {
        return status;
    }

    public ResponseUserUpdate getResponseUserUpdate() {
        return responseUserUpdate;
    }
}
