package fr.elnobex.ladepeche.retrofit.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Realm model of an article's metadata. "article_correspondant" is "false" unless a local
 * correspondent wrote the article.
 */
public class SOArticleMetadata extends RealmObject {

    @SerializedName("article_correspondant")
    private String articleCorrespondant;

    public String getArticleCorrespondant() {
        return articleCorrespondant;
    }
}
