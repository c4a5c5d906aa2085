/*
 * Gson target for one forecast entry; both fields stay null when their members are missing.
 */
package com.zenrinor.launcher.weather.api.model;

/**
 * one day of the forecast
 */
public class DayForecast {
    public Weather weather;
    public ForecastTemp forecastTemp;
}
