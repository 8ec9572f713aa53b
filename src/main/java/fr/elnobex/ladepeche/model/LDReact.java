/*
 * Article reaction totals from the server, stored in Realm with the article.
 */
package fr.elnobex.ladepeche.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Reaction counts of an <code>LDArticle</code>.
 */
public class LDReact extends RealmObject {

    /**
     * Missing counts stay at the int default of 0.
     */
    @SerializedName("like_count")
    private int likeCount;

    @SerializedName("dislike_count")
    private int dislikeCount;

    public int getLikeCount() {
        return likeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }
}
