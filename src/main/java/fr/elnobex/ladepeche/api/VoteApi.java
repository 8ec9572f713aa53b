package fr.elnobex.ladepeche.api;

import android.content.Context;
import android.util.Log;

import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.model.ApiResponse;
import fr.elnobex.ladepeche.model.ApiResponseDeserializer;
import fr.elnobex.ladepeche.util.Utils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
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

    public void vote(Context context, String articleId, String datatype, String vote) {

        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(DataManager.getInstance().getCookieJar(context))
                .build();

        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("id", articleId)
                .add("vote", vote);
        if (datatype != null) {
            formBuilder.add("datatype", datatype);
        }

        final Request request = Utils.buildRequest("/api/v1/user-react/", formBuilder.build());
        Log.v("LOG", "VOTE > " + request.toString());
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                globalApiListener.onError("");
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                String responseString = response.body().string();
                response.body().close();
                ApiResponse apiResponse = null;
                try {
                    apiResponse = ApiResponseDeserializer.getResponseGson().fromJson(responseString, ApiResponse.class);
                } catch (Exception e) {
                    Log.v("LOG", "VOTE NOT PARSED " + response.code());
                }
                if (apiResponse == null || !apiResponse.isValid()) {
                    globalApiListener.onError(apiResponse != null && apiResponse.getMessage() != null ? apiResponse.getMessage() : "");
                }
            }
        });
    }
}
