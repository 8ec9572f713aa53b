/*
 * Gson maps a town's weather answer into a status block and a data object holding the town's code,
 * its name and a list of daily forecasts. NewsListAdapter reads the city name, and takes the
 * forecast at index 0 as today's, once it has checked that data is not null and the list is not
 * empty.
 */
package fr.elnobex.ladepeche.retrofit.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Weather of a town: {"data": {"insee_code", "city", "forecasts": [today, tomorrow, ...]}}.
 */
public class ResponseWeather {

    @SerializedName("status")
    private ResponseStatus status;
    @SerializedName("data")
    private WeatherData data;

    public ResponseStatus getStatus() {
        return status;
    }

    public WeatherData getData() {
        return data;
    }

    public static class WeatherData {

        @SerializedName("insee_code")
        private String inseeCode;
        @SerializedName("city")
        private String city;
        @SerializedName("forecasts")
        private List<WeatherForecast> forecasts;

        public String getInseeCode() {
            return inseeCode;
        }

        public String getCity() {
            return city;
        }

        public List<WeatherForecast> getForecasts() {
            return forecasts;
        }
    }

    /**
     * One day: "yyyy-MM-dd", a French label ("Ensoleillé"), temperatures in °C.
     */
    public static class WeatherForecast {

        /**
         * The date stays the raw "yyyy-MM-dd" string, and nothing here parses it.
         */
        @SerializedName("date")
        private String date;
        @SerializedName("label")
        private String label;
        /**
         * Both temperatures are ints, so Gson leaves 0 when a key is missing, and that cannot be
         * told apart from a real 0 °C.
         */
        @SerializedName("temperature_min")
        private int temperatureMin;
        @SerializedName("temperature_max")
        private int temperatureMax;

        public String getDate() {
            return date;
        }

        public String getLabel() {
            return label;
        }

        public int getTemperatureMin() {
            return temperatureMin;
        }

        public int getTemperatureMax() {
            return temperatureMax;
        }
    }
}
