/*
 * Sends a like, dislike or cancel for one article to "/api/v1/user-react/" over the cookie API.
 * Only failures reach the listener; an accepted vote produces no callback.
 */
package fr.elnobex.ladepeche.api;

import android.content.Context;

import fr.elnobex.ladepeche.util.Utils;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Reader's reaction to an article on the cookie API: "like", "dislike" or "cancel".
 */
public class VoteApi {

    // Parent listener
    private GlobalApiListener globalApiListener;

    public VoteApi(GlobalApiListener globalApiListener) {
        this.globalApiListener = globalApiListener;
    }

    /**
     * Both the vote value and the article id are sent as they are given, and datatype is optional.
     */
    public void vote(Context context, String articleId, String datatype, String vote) {

        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("id", articleId)
                .add("vote", vote);
        // With a null datatype the field is left out of the form entirely.
        if (datatype != null) {
            formBuilder.add("datatype", datatype);
        }

        final Request request = Utils.buildRequest("/api/v1/user-react/", formBuilder.build());
        CookieApiCall.enqueueForApiResponse(context, request, "LOG", "VOTE", apiResponse -> {
            // A network failure, an unreadable answer and an invalid envelope all land here; a
            // valid answer is silently ignored.
            if (apiResponse == null || !apiResponse.isValid()) {
                globalApiListener.onError(CookieApiCall.errorMessage(apiResponse));
            }
        });
    }
}
