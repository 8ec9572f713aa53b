package fr.elnobex.ladepeche.api;

import android.content.Context;

import com.google.gson.Gson;

import fr.elnobex.ladepeche.model.LDArticle;
import fr.elnobex.ladepeche.util.Utils;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Articles of the cookie API: a restricted article bought with one of the reader's credits.
 */
public class ArticleApi {

    private ArticleApiListener articleApiListener;

    public ArticleApi(ArticleApiListener articleApiListener) {
        this.articleApiListener = articleApiListener;
    }

    /**
     * On success the answer's data is the whole article, which goes to onArticleLoaded.
     */
    public void buyArticle(Context context, String articleUrl) {

        final Request request = Utils.buildRequest("/api/v1/article-buy/", new FormBody.Builder().add("url", articleUrl).build());
        CookieApiCall.enqueueForApiResponse(context, request, "LOG", "BUY ARTICLE", apiResponse -> {
            if (apiResponse != null && apiResponse.isValid() && !apiResponse.getData().equals("")) {
                articleApiListener.onArticleLoaded(new Gson().fromJson(apiResponse.getData(), LDArticle.class));
            } else {
                articleApiListener.onFailedToLoadArticle(CookieApiCall.errorMessage(apiResponse));
            }
        });
    }
}
