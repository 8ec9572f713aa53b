package fr.elnobex.ladepeche.retrofit.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Realm model of the article links of the configuration; both carry the query
 * "free=20&premium=4", which the callers strip.
 */
public class SOAPILinks extends RealmObject {

    @SerializedName("articles_topic")
    private String articlesTopic;
    @SerializedName("articles_read")
    private String articlesRead;

    public String getArticlesTopic() {
        return articlesTopic;
    }

    public String getArticlesRead() {
        return articlesRead;
    }
}
