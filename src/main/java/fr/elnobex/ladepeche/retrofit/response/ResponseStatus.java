package fr.elnobex.ladepeche.retrofit.response;

import com.google.gson.annotations.SerializedName;

/**
 * "status" block of the SSO answers. code is set when the call failed (e.g. "401"), message says
 * why ("UnknownUser", ...) or "SUCCESS".
 */
public class ResponseStatus {

    @SerializedName("code")
    private String code;
    @SerializedName("message")
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
