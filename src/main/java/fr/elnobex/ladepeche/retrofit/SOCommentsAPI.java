package fr.elnobex.ladepeche.retrofit;

import fr.elnobex.ladepeche.retrofit.response.DataCommentPost;
import fr.elnobex.ladepeche.retrofit.response.DataCommentsList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Comments of an article: the list (replies nested in their parent) and a new comment or reply.
 */
public interface SOCommentsAPI {

    @GET(SOAPIConstants.COMMENT_LIST_API)
    Call<DataCommentsList> getCommentsList(@Query("articleid") String articleId, @Query("appkey") String appKey);

    /**
     * parentId 0 posts a top-level comment, any other value a reply to that comment.
     */
    @FormUrlEncoded
    @POST(SOAPIConstants.COMMENT_POST_API)
    Call<DataCommentPost> postComment(@Field("articleid") String articleId, @Field(SOAPIConstants.USER_ID) String userId, @Field("text") String text, @Field("parentid") int parentId, @Field("appkey") String appKey);
}
