/*
 * Holds one shared weather record for the configured place and refreshes it by queuing two Volley
 * string requests on the ImageLoaderHelper queue: one for the weather now and one for the five-day
 * forecast. Gson parses each answer into the same lazily created CityWeather. Every listener is
 * told after each answer, so a listener can see the record with only one half filled. Adding a
 * listener starts a refresh. Failures are only logged and leave the record as it was.
 */
package com.zenrinor.launcher.weather;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrinor.launcher.AppConstants;
import com.zenrinor.launcher.util.ImageLoaderHelper;
import com.zenrinor.launcher.weather.api.model.City;
import com.zenrinor.launcher.weather.api.model.CurrentWeather;
import com.zenrinor.launcher.weather.api.model.WeatherForecast;
import com.zenrinor.theme.clash_of_kings.R;

import java.util.ArrayList;
import java.util.List;

/**
 * the weather of the place the weather_city string names: its weather now and a five-day forecast
 * from the weather service; the listeners hear of each answer
 */
public class WeatherModel {

    /**
     * Base of both request URLs; the current and forecast paths with their query strings are
     * appended to it.
     */
    static final String SERVICE_URL = "http://weather-service.example/weather/";
    /**
     * Sent as the days parameter of the forecast request.
     */
    static final int FORECAST_DAYS = 5;

    public interface OnWeatherModelChangeListener {
        /**
         * position: the index of the place whose weather changed
         */
        void onChange(int position);
    }

    /**
     * Filled piecewise: city and currentWeather come from the current answer, weatherForecast from
     * the forecast answer, and either may still be null.
     */
    public static class CityWeather {
        public City city;
        public CurrentWeather currentWeather;
        public WeatherForecast weatherForecast;
    }

    /**
     * Created on the first getInstance call and never replaced.
     */
    private static WeatherModel instance;

    /**
     * Every listener is told after each answer.
     */
    private final List<OnWeatherModelChangeListener> listeners = new ArrayList<OnWeatherModelChangeListener>();

    private final Gson gson = new Gson();

    /**
     * Stays null until the first successful answer, then the same object is updated in place.
     */
    private CityWeather cityWeather;

    /**
     * Synchronized, so two threads calling it at once still get one instance.
     */
    public static synchronized WeatherModel getInstance() {
        if (instance == null) {
            instance = new WeatherModel();
        }
        return instance;
    }

    /**
     * a new listener has the weather asked for again
     */
    public void addOnWeatherModelChangeListener(OnWeatherModelChangeListener listener) {
        listeners.add(listener);
        // Each added listener queues two more requests, even when a refresh is already running.
        update();
    }

    /**
     * null until the service first answers
     */
    public CityWeather getCurrentWeather() {
        return cityWeather;
    }

    public void update() {
        Context context = AppConstants.getInstance().getContext();
        // The place name comes from a string resource and is percent-encoded before it goes into
        // the query, so "New York" is sent as New%20York.
        String city = Uri.encode(context.getString(R.string.weather_city));
        ImageLoaderHelper helper = ImageLoaderHelper.getInstance(context);
        helper.addToRequestQueue(new StringRequest(SERVICE_URL + "current?city=" + city, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The current answer must be a JSON object; its city member becomes the City and
                // the whole object is read as CurrentWeather.
                JsonObject json = JsonParser.parseString(response).getAsJsonObject();
                // Whichever answer arrives first creates the record, so the two requests may
                // complete in either order.
                CityWeather weather = editableWeather();
                weather.city = gson.fromJson(json.get("city"), City.class);
                weather.currentWeather = gson.fromJson(json, CurrentWeather.class);
                notifyChange();
            }
        }, errorListener));
        helper.addToRequestQueue(new StringRequest(SERVICE_URL + "forecast?days=" + FORECAST_DAYS + "&city=" + city,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The forecast answer is read whole into WeatherForecast, leaving city and
                        // currentWeather untouched.
                        editableWeather().weatherForecast = gson.fromJson(response, WeatherForecast.class);
                        notifyChange();
                    }
                }, errorListener));
    }

    /**
     * Shared by both requests: an error is only logged, the record keeps its earlier values and no
     * listener is called.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("WeatherModel", "onErrorResponse: " + error);
        }
    };

    private CityWeather editableWeather() {
        if (cityWeather == null) {
            cityWeather = new CityWeather();
        }
        return cityWeather;
    }

    private void notifyChange() {
        // Iterates over a copy, so a listener that adds a listener inside onChange does not break
        // the loop.
        for (OnWeatherModelChangeListener listener : new ArrayList<OnWeatherModelChangeListener>(listeners)) {
            // Only one place is tracked, so the position is always 0.
            listener.onChange(0);
        }
    }
}
