package fr.elnobex.ladepeche.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.model.ApiResponse;
import fr.elnobex.ladepeche.model.ApiResponseDeserializer;
import fr.elnobex.ladepeche.model.LDArticle;
import fr.elnobex.ladepeche.util.Utils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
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

        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(DataManager.getInstance().getCookieJar(context))
                .build();

        final Request request = Utils.buildRequest("/api/v1/article-buy/", new FormBody.Builder().add("url", articleUrl).build());
        Log.v("LOG", "BUY ARTICLE > " + request.toString());
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                articleApiListener.onFailedToLoadArticle("");
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                String responseString = response.body().string();
                response.body().close();
                ApiResponse apiResponse = null;
                try {
                    apiResponse = ApiResponseDeserializer.getResponseGson().fromJson(responseString, ApiResponse.class);
                } catch (Exception e) {
                    Log.v("LOG", "BUY ARTICLE NOT PARSED " + response.code());
                }
                if (apiResponse != null && apiResponse.isValid() && !apiResponse.getData().equals("")) {
                    articleApiListener.onArticleLoaded(new Gson().fromJson(apiResponse.getData(), LDArticle.class));
                } else {
                    articleApiListener.onFailedToLoadArticle(apiResponse != null && apiResponse.getMessage() != null ? apiResponse.getMessage() : "");
                }
            }
        });
    }
}
