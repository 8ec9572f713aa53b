/*
 * Gson target for a user-update reply, carrying the numeric "user_id", which stays 0 when absent,
 * and an "errors" object that callers can read or replace.
 */
package fr.elnobex.ladepeche.retrofit.response;

import com.google.gson.annotations.SerializedName;

public class ResponseUserUpdate {

    @SerializedName("user_id")
    private int id;

    @SerializedName("errors")
    private SimplifiedUserCreateError errors;

    public SimplifiedUserCreateError getErrors() {
        return errors;
    }

    public void setErrors(SimplifiedUserCreateError errors) {
        this.errors = errors;
    }

    public int getId() {
        return id;
    }
}
