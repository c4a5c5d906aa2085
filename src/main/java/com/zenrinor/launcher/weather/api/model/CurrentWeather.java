/*
 * Gson reads the whole current-weather answer into this class; weather stays null without a
 * weather member.
 */
package com.zenrinor.launcher.weather.api.model;

/**
 * the weather service's answer for the weather now
 */
public class CurrentWeather {
    public Weather weather;
}
