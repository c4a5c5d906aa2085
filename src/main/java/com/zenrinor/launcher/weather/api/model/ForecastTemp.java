/*
 * Gson target; a missing min or max stays at the float default of 0.
 */
package com.zenrinor.launcher.weather.api.model;

/**
 * a forecast day's lowest and highest temperature in degrees Celsius
 */
public class ForecastTemp {
    public float min;
    public float max;
}
