package fr.elnobex.ladepeche.retrofit.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Realm model of the ad server setup: publisher id (e.g. "/31755961/"), the in-article tag and
 * the targeting of the splash screen.
 */
public class SODfpConfig extends RealmObject {

    @SerializedName("publisherid")
    private String publisherid;
    @SerializedName("article_tag")
    private String articleTag;
    @SerializedName("splash")
    private SODfpSplash splash;

    public String getPublisherid() {
        return publisherid;
    }

    public String getArticleTag() {
        return articleTag;
    }

    public SODfpSplash getSplash() {
        return splash;
    }
}
