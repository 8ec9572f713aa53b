/*
 * Declares one Retrofit GET call that fetches a town's weather, sending the INSEE code and the app
 * id as query parameters.
 */
package fr.elnobex.ladepeche.retrofit;

import fr.elnobex.ladepeche.retrofit.response.ResponseWeather;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Weather of a town, by its INSEE code.
 */
public interface SOWeatherAPI {

    @GET(SOAPIConstants.API_GET_WEATHER)
    Call<ResponseWeather> getWeather(@Query(SOAPIConstants.INSEE_CODE) int inseeCode, @Query(SOAPIConstants.HEADER_APP_ID) String appId);
}
