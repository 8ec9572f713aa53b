package fr.elnobex.ladepeche.retrofit.response;

import com.google.gson.annotations.SerializedName;

/**
 * Right of a user (or customer id) to read the paid articles.
 */
public class SOArticleAccess {

    @SerializedName("access")
    private boolean access;

    public boolean hasAccess() {
        return access;
    }
}
