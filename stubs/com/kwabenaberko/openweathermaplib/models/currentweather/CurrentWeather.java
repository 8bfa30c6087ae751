// Stand-in for the OpenWeatherMap helper library's CurrentWeather: the parts of the current
// weather reply that the app reads, filled by Gson.
package com.kwabenaberko.openweathermaplib.models.currentweather;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CurrentWeather {
    private Main main;
    private Wind wind;
    private List<Weather> weather;
    private String name;
    private long dt;

    public Main getMain() {
        return main;
    }

    public Wind getWind() {
        return wind;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public String getName() {
        return name;
    }

    public long getDt() {
        return dt;
    }

    /**
     * Only temp, temp_min and humidity are kept, while the library's Main also carries values such
     * as temp_max and pressure, which have no getters here.
     */
    public static class Main {
        private double temp;
        @SerializedName("temp_min")
        private double tempMin;
        private double humidity;

        public double getTemp() {
            return temp;
        }

        public double getTempMin() {
            return tempMin;
        }

        public double getHumidity() {
            return humidity;
        }
    }

    public static class Wind {
        private double speed;

        public double getSpeed() {
            return speed;
        }
    }

    public static class Weather {
        private String description;
        private String icon;

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }
    }
}
