/*
 * A cookie-API article, mapped from JSON by @SerializedName and stored in Realm. It holds text,
 * paywall flags, reaction counts, ad settings, photos and nested linked articles. Getters return
 * the raw values, except the release date, which is turned into a display label.
 */
package fr.elnobex.ladepeche.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import fr.elnobex.ladepeche.util.Utils;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * An article of the cookie API. Stored in Realm and looked up there by "id" (RealmManager.getArticle).
 */
public class LDArticle extends RealmObject {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    /**
     * Printed above the title.
     */
    @SerializedName("suptitle")
    private String suptitle;

    /**
     * HTML content.
     */
    @SerializedName("content")
    private String content;

    /**
     * Date "yyyy-MM-dd'T'HH:mm:ssZZ".
     */
    @SerializedName("release_date")
    private String releaseDate;

    /**
     * Articles with this flag are the ones bought through ArticleApi.buyArticle.
     */
    @SerializedName("restricted")
    private boolean restricted;

    @SerializedName("paywall_allowed")
    private boolean paywallAllowed;

    /**
     * Number of reader credits this article costs.
     */
    @SerializedName("paywall_credit")
    private int paywallCredit;

    @SerializedName("comments_api")
    private String commentsApi;

    @SerializedName("datatype")
    private String datatype;

    @SerializedName("xiti")
    private String xiti;

    /**
     * Like and dislike counts come from the server, while the reader's own vote is kept in
     * VoteManager.
     */
    @SerializedName("react")
    private LDReact react;

    @SerializedName("dfp")
    private LDDfp dfp;

    @SerializedName("photos")
    private RealmList<LDPhoto> photos;

    /**
     * Linked articles have the same type, so a whole tree of articles is stored along with this
     * one.
     */
    @SerializedName("linked_articles")
    private RealmList<LDArticle> linkedArticles;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSuptitle() {
        return suptitle;
    }

    public String getContent() {
        return content;
    }

    /**
     * The raw date string is formatted by Utils each time this is called, and nothing is cached.
     */
    public CharSequence getReleaseDateLabel(Context context) {
        return Utils.getReleaseDateLabelFromDate(context, releaseDate);
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean isPaywallAllowed() {
        return paywallAllowed;
    }

    public int getPaywallCredit() {
        return paywallCredit;
    }

    public String getCommentsApi() {
        return commentsApi;
    }

    public String getDatatype() {
        return datatype;
    }

    public String getXiti() {
        return xiti;
    }

    public LDReact getReact() {
        return react;
    }

    public LDDfp getDfp() {
        return dfp;
    }

    public RealmList<LDPhoto> getPhotos() {
        return photos;
    }

    public RealmList<LDArticle> getLinkedArticles() {
        return linkedArticles;
    }
}
