package fr.elnobex.ladepeche.retrofit.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Realm model of a user's or a comment author's picture.
 */
public class SOAvatar extends RealmObject {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
