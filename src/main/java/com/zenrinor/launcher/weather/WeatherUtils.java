/*
 * Turns parsed weather answers into display values: a whole-degree temperature that tolerates
 * missing data, and a drawable id chosen by matching the condition's icon name.
 */
package com.zenrinor.launcher.weather;

import com.zenrinor.launcher.weather.api.model.CurrentWeather;
import com.zenrinor.theme.clash_of_kings.R;

public class WeatherUtils {

    /**
     * the temperature now, rounded to whole degrees; 0 when the answer holds none
     */
    public static int getTemperatureSafe(CurrentWeather currentWeather) {
        // Covers an answer with no weather member as well as no answer yet.
        if (currentWeather == null || currentWeather.weather == null) {
            return 0;
        }
        // Math.round rounds halves up, so 21.5 gives 22 and -2.5 gives -2.
        return Math.round(currentWeather.weather.temperature);
    }

    /**
     * the drawable of a condition's icon name; clouds for fog and for names it doesn't know
     */
    public static int getWeatherIconResId(String icon) {
        // The constant comes first, so a null icon falls through to clouds instead of throwing;
        // the match is case-sensitive, so "Rain" also gives clouds.
        if ("clear".equals(icon)) {
            return R.drawable.weather_clear;
        } else if ("rain".equals(icon)) {
            return R.drawable.weather_rain;
        } else if ("storm".equals(icon)) {
            return R.drawable.weather_storm;
        } else if ("snow".equals(icon)) {
            return R.drawable.weather_snow;
        }
        return R.drawable.weather_clouds;
    }
}
