/*
 * Gson maps the article-read answer into a status block and a nested data object holding the
 * single article. Callers reach the article through getData().getArticle(), and either step is
 * null when its key is absent from the JSON.
 */
package fr.elnobex.ladepeche.retrofit.response;

import com.google.gson.annotations.SerializedName;

import fr.elnobex.ladepeche.retrofit.model.SOArticle;

/**
 * Gson envelope of an article read: {"data": {"article": {...}}}.
 */
public class DataArticleRead {

    @SerializedName("status")
    private ResponseStatus status;
    @SerializedName("data")
    private ArticleReadData data;

    public ResponseStatus getStatus() {
        return status;
    }

    public ArticleReadData getData() {
        return data;
    }

    public static class ArticleReadData {

        @SerializedName("article")
        private SOArticle article;

        public SOArticle getArticle() {
            return article;
        }
    }
}
