/*
 * Relays left-screen visibility events from the launcher to a LeftScreenController and stores
 * requests raised while the screen is hidden as boolean flags. Each onShow refreshes the cards
 * first, then handles each set flag once, clearing it before calling the controller. With no
 * controller set, onShow does nothing and the flags stay pending.
 */
package com.zenrinor.launcher.leftscreen;

import android.util.Log;

import com.zenrinor.launcher.Launcher;

public class LeftScreenCallback implements Launcher.LeftScreenListener {

    private LeftScreenController listener;

    private boolean appItemChanged;
    private boolean memoryBoosted;
    private boolean resumePending;
    private boolean cpuCoolRequested;

    @Override
    public void onStart() {

    }

    @Override
    public void onScrollProgressChanged(float progress) {
        Log.d("LeftScreenCallback", "onScrollProgressChanged: progress:" + progress);
    }

    @Override
    public boolean isLeftScreenEnabled() {
        // The left screen is reported as enabled unconditionally.
        return true;
    }

    @Override
    public void onShow(boolean animate) {
        Log.d("LeftScreenCallback", "onShow: ");
        if (listener != null) {
            listener.refreshCards();
            if (appItemChanged) {
                Log.d("LeftScreenCallback", "onShow: mIsAppItemChanged");
                appItemChanged = false;
                listener.onAppItemsChanged();
            }
            if(memoryBoosted) {
                memoryBoosted = false;
                listener.onMemoryBoosted();
            }
            if(resumePending) {
                resumePending = false;
                listener.onResumed();
            }
            if (cpuCoolRequested) {
                cpuCoolRequested = false;
                listener.onCpuCooled();
            }
        }

    }

    public void setAppItemChanged(boolean changed) {
        appItemChanged = changed;
    }

    public void setListener(LeftScreenController listener) {
        this.listener = listener;
    }

    public void setMemoryBoosted(boolean boosted) {
        memoryBoosted = boosted;
    }

    public void setCpuCoolRequested(boolean requested) {
        this.cpuCoolRequested = requested;
    }
}
