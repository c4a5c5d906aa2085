/*
 * Actions the left-screen callback triggers on the view when the screen is shown.
 */
package com.zenrinor.launcher.leftscreen;

public interface LeftScreenController {

    void refreshCards();

    void onAppItemsChanged();

    void onMemoryBoosted();

    void onResumed();

    void onCpuCooled();
}
