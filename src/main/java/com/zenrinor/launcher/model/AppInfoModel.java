/*
 * A bare holder whose one field names the app's component.
 */
package com.zenrinor.launcher.model;

import android.content.ComponentName;

/**
 * one app of the search page's recent apps, as its record (JSON) keeps it
 */
public class AppInfoModel {

    public ComponentName componentName;
}
