package fr.elnobex.ladepeche.retrofit;

import fr.elnobex.ladepeche.retrofit.response.DataArticleRead;
import fr.elnobex.ladepeche.retrofit.response.DataArticleTopic;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Article access. The first argument is a full link of the configuration (SOAPILinks), the query
 * parameters are appended to it.
 */
public interface SOArticleAPI {

    @GET
    Call<DataArticleTopic> getArticleTopic(@Url String link, @Query("path") String path, @Query("key") String key);

    @GET
    Call<DataArticleTopic> getArticleTopicWithPage(@Url String link, @Query("path") String path, @Query("page") String page, @Query("key") String key);

    @GET
    Call<DataArticleRead> getReadArticles(@Url String link, @Query("id") int articleId, @Query("key") String key);
}
