/*
 * Receives the reader's town data: the town page, and the SSO weather answer.
 */
package fr.elnobex.ladepeche.api;

import fr.elnobex.ladepeche.model.LDTown;
import fr.elnobex.ladepeche.retrofit.response.ResponseWeather;

public interface MyCityApiListener {

    void onCityDataReceived(LDTown town);

    void onSOWeatherReceived(ResponseWeather response);
}
