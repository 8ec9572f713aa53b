/*
 * A town page of the cookie API, stored in Realm and found by its slug. It holds the title, image,
 * ad settings and three article lists (news, sport and outings). Only the title and image can be
 * set locally.
 */
package fr.elnobex.ladepeche.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A town page of the cookie API. Stored in Realm and looked up there by "slug" (its INSEE code).
 */
public class LDTown extends RealmObject {

    /**
     * The slug is the lookup key, and it has no getter here.
     */
    @SerializedName("slug")
    private String slug;

    @SerializedName("title")
    private String title;

    @SerializedName("image")
    private String image;

    @SerializedName("dfp")
    private LDDfp dfp;

    /**
     * These three lists are filled independently, so any of them may be null or empty.
     */
    @SerializedName("actu_articles")
    private RealmList<LDArticle> actuArticles;

    @SerializedName("sport_articles")
    private RealmList<LDArticle> sportArticles;

    @SerializedName("outing_articles")
    private RealmList<LDArticle> outingArticles;

    /**
     * Realm and Gson both build the object through this constructor before filling its fields.
     */
    public LDTown() {
    }

    /**
     * Setters let a page built in code carry a title and image before any server data arrives.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public LDDfp getDfp() {
        return dfp;
    }

    public RealmList<LDArticle> getActuArticles() {
        return actuArticles;
    }

    public RealmList<LDArticle> getSportArticles() {
        return sportArticles;
    }

    public RealmList<LDArticle> getOutingArticles() {
        return outingArticles;
    }
}
