/*
 * Gson fills the private list from the answer's forecast array; getForecast returns null when that
 * member is missing.
 */
package com.zenrinor.launcher.weather.api.model;

import java.util.List;

/**
 * the weather service's answer for the coming days, today first
 */
public class WeatherForecast {
    private List<DayForecast> forecast;

    public List<DayForecast> getForecast() {
        return forecast;
    }
}
