/*
 * A cookie-API channel: its editor's pick, its article list, its slideshow and its ad settings,
 * all stored in Realm together with the channel.
 */
package fr.elnobex.ladepeche.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A channel (topic page) of the cookie API. Stored in Realm and looked up there by "slug".
 */
public class LDChannel extends RealmObject {

    /**
     * The slug is stored and queried but has no getter here.
     */
    @SerializedName("slug")
    private String slug;

    @SerializedName("xiti")
    private String xiti;

    /**
     * A single featured article that is kept apart from the list below.
     */
    @SerializedName("editors_pick")
    private LDArticle editorsPick;

    @SerializedName("articles")
    private RealmList<LDArticle> articles;

    /**
     * Articles for the channel's slideshow, stored separately from the main list.
     */
    @SerializedName("slideshow")
    private RealmList<LDArticle> slideshow;

    @SerializedName("dfp")
    private LDDfp dfp;

    public String getXiti() {
        return xiti;
    }

    public LDArticle getEditorsPick() {
        return editorsPick;
    }

    public RealmList<LDArticle> getArticles() {
        return articles;
    }

    public RealmList<LDArticle> getSlideshow() {
        return slideshow;
    }

    public LDDfp getDfp() {
        return dfp;
    }
}
