/*
 * Loads and posts an article's comments through two back ends, and reports every outcome to one
 * GlobalApiListener given at construction. The cookie-API calls go through CookieApiCall, so they
 * share the reader's cookie jar, and the SSO post goes through a Retrofit client. Each outcome
 * ends in exactly one onSuccess or onError call. Errors often carry an empty message, so callers
 * can't tell a network failure from a refused answer by the message alone.
 */
package fr.elnobex.ladepeche.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import fr.elnobex.ladepeche.manager.RealmManager;
import fr.elnobex.ladepeche.model.ApiResponse;
import fr.elnobex.ladepeche.model.LDComment;
import fr.elnobex.ladepeche.model.LDCommentDeserializer;
import fr.elnobex.ladepeche.model.LDCommentResponse;
import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.retrofit.SOCommentsAPI;
import fr.elnobex.ladepeche.retrofit.model.SOUser;
import fr.elnobex.ladepeche.retrofit.response.DataCommentPost;
import fr.elnobex.ladepeche.util.LaDepecheApplication;
import fr.elnobex.ladepeche.util.Utils;

import okhttp3.FormBody;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Comments of an article. The cookie API (/api/v1/comments/?id=) answers onSuccess with an
 * LDCommentResponse (list) or an ApiResponse (post); the SSO API with a DataCommentPost (post).
 */
public class CommentApi {

    /**
     * Sent as the last argument of every SSO comment post.
     */
    private static final String COMMENTS_APP_KEY = "YOUR_COMMENTS_APP_KEY";

    // Parent listener
    private GlobalApiListener globalApiListener;

    /**
     * The listener is kept for the object's lifetime, and each call made on this object reports to
     * it.
     */
    public CommentApi(GlobalApiListener globalApiListener) {
        this.globalApiListener = globalApiListener;
    }

    // GET COMMENTS (cookie API)
    public void getComments(String path) {

        // There is no form body, and the log line below labels the call as a GET.
        final Request request = Utils.buildRequest(path, null);
        Log.v("COMMENTS", "GET > " + request.toString());
        CookieApiCall.enqueue(LaDepecheApplication.getAppContext(), request, (response, responseString) -> {
            // CookieApiCall hands over a null response when the network call itself failed.
            if (response == null) {
                globalApiListener.onError("");
            } else if (response.isSuccessful()) {
                // This Gson knows LDComment and LDUser, so each comment's author and nested
                // replies are built by their deserializers.
                Gson gson = LDCommentDeserializer.getGsonComments();
                LDCommentResponse commentResponse = gson.fromJson(responseString, LDCommentResponse.class);
                // Gson returns null for an empty body, and a body without a "comments" array
                // leaves the list null; both cases count as errors.
                if (commentResponse != null && commentResponse.getComments() != null) {
                    globalApiListener.onSuccess(commentResponse);
                } else {
                    globalApiListener.onError("");
                }
            } else {
                Log.v("COMMENTS", "GET NOT SUCCESS " + response.code());
                globalApiListener.onError("");
            }
        });
    }

    // POST COMMENT (cookie API)
    public void postComment(Context context, String path, String text) {
        // A null parent leaves "parent_id" out of the form, so the comment is posted at top level.
        postComment(context, path, text, null);
    }

    /**
     * A parentId posts a reply to that comment.
     */
    public void postComment(Context context, String path, String text, String parentId) {

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add(LDComment.CONTENT_PROPERTY, text);
        if (parentId != null) {
            formBuilder.add("parent_id", parentId);
        }

        final Request request = Utils.buildRequest(path, formBuilder.build());
        // A refused comment (not connected, empty text) comes back as an invalid ApiResponse
        CookieApiCall.enqueueForApiResponse(context, request, "COMMENTS", "POST", apiResponse -> {
            // Only the envelope's "valid" flag decides success; the whole ApiResponse is handed
            // over as it is.
            if (apiResponse != null && apiResponse.isValid()) {
                globalApiListener.onSuccess(apiResponse);
            } else {
                // Gives an empty string when there is no envelope or it has no message.
                globalApiListener.onError(CookieApiCall.errorMessage(apiResponse));
            }
        });
    }

    // POST COMMENT (SSO API)
    public void postCommentSO(int articleId, String text) {
        // Passes 0 as the parent id, which is what marks a top-level comment.
        postCommentSO(articleId, text, 0);
    }

    /**
     * parentId 0 posts a top-level comment. The author is the connected SSO user.
     */
    public void postCommentSO(int articleId, String text, int parentId) {

        // If no SSO user is connected, a null author id is sent and the server decides what to do
        // with it.
        SOUser user = RealmManager.getSOConnectedUser();

        Call<DataCommentPost> call = SOClientAPI.getClient()
                .create(SOCommentsAPI.class)
                .postComment(String.valueOf(articleId), user != null ? user.getId() : null, text, parentId, COMMENTS_APP_KEY);
        call.enqueue(new Callback<DataCommentPost>() {
            @Override
            public void onResponse(Call<DataCommentPost> call, Response<DataCommentPost> response) {
                // An HTTP success with an empty body is still reported as an error, with an empty
                // message.
                if (response.isSuccessful() && response.body() != null) {
                    globalApiListener.onSuccess(response.body());
                } else {
                    Log.v("COMMENTS", "POST SO NOT SUCCESS " + response.code());
                    globalApiListener.onError("");
                }
            }

            @Override
            public void onFailure(Call<DataCommentPost> call, Throwable t) {
                // A network or conversion failure passes on the throwable's message, which may be
                // null.
                globalApiListener.onError(t.getMessage());
            }
        });
    }
}
