/*
 * Gson target for a logout reply: the "response" key fills responseLogout and the "status" key
 * fills status, each read through its getter.
 */
package fr.elnobex.ladepeche.retrofit.response;

import com.google.gson.annotations.SerializedName;

public class DataLogout
{
    @SerializedName("response")
    ResponseLogout responseLogout;

    public ResponseStatus getStatus() {
        return status;
    }

    @SerializedName("status")
    ResponseStatus status;

    public ResponseLogout getResponseLogout() {
        return responseLogout;
    }

}
