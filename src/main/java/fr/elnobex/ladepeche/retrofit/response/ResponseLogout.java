package fr.elnobex.ladepeche.retrofit.response;

import com.google.gson.annotations.SerializedName;

/**
 * "response" block of an account removal.
 */
public class ResponseLogout {

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
