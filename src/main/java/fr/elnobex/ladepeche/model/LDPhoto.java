/*
 * A titled photo URL of an article, stored in Realm.
 */
package fr.elnobex.ladepeche.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A photo of an <code>LDArticle</code>.
 */
public class LDPhoto extends RealmObject {

    @SerializedName("title")
    private String title;

    /**
     * Used as given, with no check that it is a full URL.
     */
    @SerializedName("url")
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
