/*
 * Asks the SSO weather endpoint for one town, identified by its INSEE code, and passes a usable
 * answer to the listener. The listener is only called on success. HTTP errors, answers without
 * data and network failures are only logged, so the caller gets no signal in those cases.
 */
package fr.elnobex.ladepeche.api;

import android.util.Log;

import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.retrofit.SOWeatherAPI;
import fr.elnobex.ladepeche.retrofit.response.ResponseWeather;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Data of the reader's town: its weather from the SSO API ("weather/read", by INSEE code).
 */
public class MyCityApi {

    /**
     * The listener receives onSOWeatherReceived only.
     */
    private MyCityApiListener myCityApiListener;

    public MyCityApi(MyCityApiListener myCityApiListener) {
        this.myCityApiListener = myCityApiListener;
    }

    /**
     * A failed call gives no weather: the list is shown without it.
     */
    public void getSoWeather(int inseeCode) {
        Call<ResponseWeather> call = SOClientAPI.getClient()
                .create(SOWeatherAPI.class)
                .getWeather(inseeCode, "YOUR_SSO_API_KEY");
        call.enqueue(new Callback<ResponseWeather>() {
            @Override
            public void onResponse(Call<ResponseWeather> call, Response<ResponseWeather> response) {
                // All three checks are needed: a successful code can still come with a null body,
                // or with a body whose data is null.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    myCityApiListener.onSOWeatherReceived(response.body());
                } else {
                    // The listener is not told, so the screen keeps whatever it shows without
                    // weather.
                    Log.v("METEO", "WEATHER NOT SUCCESS " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseWeather> call, Throwable t) {
                Log.v("METEO", "WEATHER FAILURE " + t.getMessage());
            }
        });
    }
}
