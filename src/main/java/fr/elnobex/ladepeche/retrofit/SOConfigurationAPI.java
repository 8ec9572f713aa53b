package fr.elnobex.ladepeche.retrofit;

import fr.elnobex.ladepeche.retrofit.response.DataConfiguration;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Application configuration: ad setup and the API links of the article calls.
 */
public interface SOConfigurationAPI {

    @GET(SOAPIConstants.GET_CONFIGURATION)
    Call<DataConfiguration> getConfiguration(@Query(SOAPIConstants.HEADER_APP_ID) String appId);
}
