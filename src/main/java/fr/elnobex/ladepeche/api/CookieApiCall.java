package fr.elnobex.ladepeche.api;

import android.content.Context;
import android.util.Log;

import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.model.ApiResponse;
import fr.elnobex.ladepeche.model.ApiResponseDeserializer;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Calls of the cookie API (/api/v1/...) shared by CommentApi, VoteApi and ArticleApi: a client
 * with the reader's cookie jar, and an answer read as an ApiResponse.
 */
final class CookieApiCall {

    interface BodyListener {
        /** body is null when the call failed. */
        void onBody(okhttp3.Response response, String body);
    }

    interface ApiResponseListener {
        /** apiResponse is null when the call failed or its answer isn't an ApiResponse. */
        void onApiResponse(ApiResponse apiResponse);
    }

    private CookieApiCall() {
    }

    static void enqueue(Context context, Request request, BodyListener listener) {
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(DataManager.getInstance().getCookieJar(context))
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                listener.onBody(null, null);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                String responseString = response.body().string();
                response.body().close();
                listener.onBody(response, responseString);
            }
        });
    }

    /**
     * Logs "name > request" under tag, and "name NOT PARSED code" when the answer isn't an ApiResponse.
     */
    static void enqueueForApiResponse(Context context, Request request, String tag, String name, ApiResponseListener listener) {
        Log.v(tag, name + " > " + request.toString());
        enqueue(context, request, (response, body) -> {
            ApiResponse apiResponse = null;
            if (response != null) {
                try {
                    apiResponse = ApiResponseDeserializer.getResponseGson().fromJson(body, ApiResponse.class);
                } catch (Exception e) {
                    Log.v(tag, name + " NOT PARSED " + response.code());
                }
            }
            listener.onApiResponse(apiResponse);
        });
    }

    static String errorMessage(ApiResponse apiResponse) {
        return apiResponse != null && apiResponse.getMessage() != null ? apiResponse.getMessage() : "";
    }
}
