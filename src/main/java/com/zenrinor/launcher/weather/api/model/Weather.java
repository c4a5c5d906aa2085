/*
 * Gson target used by both current and forecast answers; temperature stays 0 when its member is
 * missing.
 */
package com.zenrinor.launcher.weather.api.model;

/**
 * the weather of a place or day: its condition and, for the weather now, the temperature in degrees
 * Celsius
 */
public class Weather {
    public CurrentCondition currentCondition;
    public float temperature;
}
