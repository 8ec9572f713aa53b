package fr.elnobex.ladepeche.retrofit.response;

import com.google.gson.annotations.SerializedName;

import fr.elnobex.ladepeche.retrofit.model.SOUser;

/**
 * "response" block of the user calls: the user, or the errors of a refused registration.
 */
public class ResponseUser {

    @SerializedName("user")
    private SOUser user;
    @SerializedName("errors")
    private SimplifiedUserCreateError errors;

    public SOUser getUser() {
        return user;
    }

    public SimplifiedUserCreateError getErrors() {
        return errors;
    }
}
