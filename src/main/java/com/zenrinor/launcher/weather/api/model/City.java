/*
 * Gson fills the private name field from the JSON member of the same name.
 */
package com.zenrinor.launcher.weather.api.model;

/**
 * the place the weather service answered for
 */
public class City {
    private String name;

    public String getName() {
        return name;
    }
}
