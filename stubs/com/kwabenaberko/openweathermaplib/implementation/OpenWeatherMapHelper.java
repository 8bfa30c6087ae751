// Stand-in for the OpenWeatherMap helper library: current weather by coordinates. It GETs
// {base}data/2.5/weather on a background thread, the base URL from the system property
// "openweathermap.base.url", parses the JSON with Gson and answers on the main thread.
package com.kwabenaberko.openweathermaplib.implementation;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.kwabenaberko.openweathermaplib.implementation.callbacks.CurrentWeatherCallback;
import com.kwabenaberko.openweathermaplib.models.currentweather.CurrentWeather;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Builds a current-weather query from the coordinates and the units, language and key set
 * beforehand, and reports a non-200 status or an empty parse as an IOException through onFailure.
 */
public class OpenWeatherMapHelper {
    private final String apiKey;
    private String units = "standard";
    private String lang = "en";

    public OpenWeatherMapHelper(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void getCurrentWeatherByGeoCoordinates(double latitude, double longitude,
            CurrentWeatherCallback callback) {
        String base =
                System.getProperty("openweathermap.base.url", "https://api.openweathermap.org/");
        String url = (base.endsWith("/") ? base : base + "/") + "data/2.5/weather?lat=" + latitude
                + "&lon=" + longitude + "&units=" + encode(units) + "&lang=" + encode(lang)
                + "&appid=" + encode(apiKey);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                CurrentWeather weather = fetch(url);
                main.post(() -> callback.onSuccess(weather));
            } catch (Exception e) {
                main.post(() -> callback.onFailure(e));
            }
        }, "current-weather").start();
    }

    private static CurrentWeather fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + ": " + body);
            }
            CurrentWeather weather = new Gson().fromJson(body, CurrentWeather.class);
            if (weather == null) {
                throw new IOException("Empty weather reply");
            }
            return weather;
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
