package fr.elnobex.ladepeche.retrofit.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Realm model of an article linked from a "top" article (the "à lire" block).
 */
public class SOToRead extends RealmObject {

    @SerializedName("article_id")
    private int article_id;
    @SerializedName("picture_url")
    private String picture_url;
    @SerializedName("title")
    private String title;

    public int getArticle_id() {
        return article_id;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public String getTitle() {
        return title;
    }
}
