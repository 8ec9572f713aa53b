package fr.elnobex.ladepeche.retrofit;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the SSO and content back end. The base URL is a setting (this machine by
 * default); every user path in SOAPIConstants is relative, so it must end with "/".
 */
public class SOClientAPI {

    public static final String DEFAULT_BASE_URL = "http://localhost:8080/";

    private static String baseUrl = DEFAULT_BASE_URL;
    private static Retrofit retrofit = null;

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // A request body keeps its own type (form posts): OkHttp sets it after this
                            Request request = chain.request().newBuilder()
                                    .header(SOAPIConstants.HEADER_CONTENT_TYPE, SOAPIConstants.HEADER_CONTENT_TYPE_VALUE)
                                    .build();
                            return chain.proceed(request);
                        }
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static synchronized String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Points the client at another server; the next getClient() builds a new Retrofit.
     */
    public static synchronized void setBaseUrl(String url) {
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        if (!url.equals(baseUrl)) {
            baseUrl = url;
            retrofit = null;
        }
    }
}
