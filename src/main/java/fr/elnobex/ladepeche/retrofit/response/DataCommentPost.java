package fr.elnobex.ladepeche.retrofit.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of a comment post: status.message is "SUCCESS", or the reason of the refusal.
 */
public class DataCommentPost {

    @SerializedName("status")
    private ResponseStatus status;

    public ResponseStatus getStatus() {
        return status;
    }
}
