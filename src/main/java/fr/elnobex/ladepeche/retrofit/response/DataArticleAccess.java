/*
 * Holds the paid-article access answer as Gson reads it: a status block and a data block whose
 * access flag says whether the paid articles may be read.
 */
package fr.elnobex.ladepeche.retrofit.response;

import com.google.gson.annotations.SerializedName;

/**
 * Gson envelope of the paid-article access check.
 */
public class DataArticleAccess {

    @SerializedName("status")
    private ResponseStatus status;
    @SerializedName("data")
    private SOArticleAccess data;

    public ResponseStatus getStatus() {
        return status;
    }

    public SOArticleAccess getData() {
        return data;
    }
}
