/*
 * Gson target for a condition: both private fields are filled by reflection from JSON members of
 * the same name and stay null when those members are absent.
 */
package com.zenrinor.launcher.weather.api.model;

/**
 * the sky of one weather: its description and its icon name (clear, clouds, rain, storm, snow, fog)
 */
public class CurrentCondition {
    private String descr;
    private String icon;

    public String getDescr() {
        return descr;
    }

    public String getIcon() {
        return icon;
    }
}
