package fr.elnobex.ladepeche.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Ad settings of the cookie API: the global publisher id and bloc (LDInit) or an article's ad tag.
 */
public class LDDfp extends RealmObject {

    @SerializedName("publisher_id")
    private int publisherId;

    @SerializedName("bloc1")
    private String bloc1;

    /**
     * Ad URL template holding {timestamp} and {bloc1}.
     */
    @SerializedName("article_tag")
    private String articleTag;

    public int getPublisherId() {
        return publisherId;
    }

    public String getBloc1() {
        return bloc1;
    }

    public String getArticleTag() {
        return articleTag;
    }
}
