/*
 * Builds the launcher's left-screen card list and decides when the optional memory speed-up and
 * CPU cool-down cards appear or leave. After inflation it fills a list with header, weather and
 * app-manage cards and hands that same list to the adapter, so the adapter's inserts and removals
 * change it. itemsByType records which card types are present and is checked before inserting, so
 * refreshCards adds an optional card only while its type is missing from the map. Callback events
 * and battery broadcasts are forwarded to the adapter's animations and header updates, and each of
 * these needs onFinishInflate to have run first.
 */
package com.zenrinor.launcher.leftscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.OvershootInterpolator;

import com.zenrinor.launcher.InsettableFrameLayout;
import com.zenrinor.launcher.AppConstants;
import com.zenrinor.launcher.leftscreen.anim.LeftScreenItemAnimator;
import com.zenrinor.launcher.leftscreen.info.ScreenStateNotifier;
import com.zenrinor.launcher.swidget.speedup.MemoryManager;
import com.zenrinor.launcher.swidget.speedup.TemperatureManager;
import com.zenrinor.launcher.util.Prefs;
import com.zenrinor.theme.clash_of_kings.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LeftScreenLayout extends InsettableFrameLayout implements LeftScreenController,
        ScreenStateNotifier.ScreenStateListener {

    public RecyclerView recyclerView;

    private LeftScreenAdapter adapter;

    private ArrayList<LeftScreenItem> items;
    /**
     * Types currently shown; keys 2 and 5 gate insertion of the optional cards and are removed
     * when those cards are dismissed.
     */
    private HashMap<Integer, LeftScreenItem> itemsByType;

    public LeftScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftScreenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The default order is header (0), weather (1), app-manage (4), and refreshCards inserts the
     * optional cards at fixed indexes between them.
     */
    private void addDefaultItems() {
        LeftScreenItem headItem = new LeftScreenItem();
        headItem.type = 0;
        items.add(headItem);
        itemsByType.put(headItem.type, headItem);

        LeftScreenItem weatherItem = new LeftScreenItem();
        weatherItem.type = 1;
        items.add(weatherItem);
        itemsByType.put(weatherItem.type, weatherItem);

        LeftScreenItem appManageItem = new LeftScreenItem();
        appManageItem.type = 4;
        items.add(appManageItem);
        itemsByType.put(appManageItem.type, appManageItem);
    }

    /**
     * With no stored clean time (0) the card shows whenever it is absent. After a clean, memory at
     * 75% with 40 minutes elapsed gives 2400000 > 1800000, so the method returns true.
     */
    private boolean shouldShowMemoryCard() {
        boolean show = !itemsByType.containsKey(2);
        int memoryPercent = new MemoryManager(getContext()).getRunMemoryPercent();
        // The card needs a running-memory percent above 70 after a clean; memoryHigh also requires
        // the card to be absent.
        boolean memoryHigh = show && memoryPercent > 70;

        long currTime = System.currentTimeMillis();
        long lastCleanTime = Prefs.getLong(getContext(), AppConstants.getPrefsName(),
                "left_screen_clean");

        // once cleaned, the card comes back only after 30 minutes and with high memory use
        if (lastCleanTime != 0) {
            long span = currTime - lastCleanTime;
            return span > 1800000 && memoryHigh;
        }
        return show;
    }

    /**
     * Without a stored cool time the card shows whenever it is absent. After a cool it also needs
     * a temperature reading of at least 38 and more than 1800000 ms (30 minutes) since then, so a
     * cool 20 minutes ago hides it whatever the temperature.
     */
    private boolean shouldShowCpuCard() {
        boolean show = !itemsByType.containsKey(5);

        long currTime = System.currentTimeMillis();
        long lastCoolTime = Prefs.getLong(getContext(), AppConstants.getPrefsName(),
                "left_screen_cool");
        if (lastCoolTime != 0) {
            float temp = TemperatureManager.getInstance(getContext()).getCurrentTemperature();
            show = show && temp >= 38.0f;
            long span = currTime - lastCoolTime;
            if (span <= 1800000)
                show = false;
        }
        return show;
    }

    @Override
    public void refreshCards() {
        // The indexes are fixed: [0,1,4] becomes [0,1,2,4] with the memory card and then
        // [0,1,2,5,4] with the CPU card, while the CPU card alone gives [0,1,4,5]. Index 3 assumes
        // the list holds at least three cards.
        if (shouldShowMemoryCard()) {
            Log.d("LeftScreenLayout", "onLeftScreenItemShow: ");
            LeftScreenItem item = new LeftScreenItem();
            item.type = 2;
            adapter.insertItem(item, 2);
            itemsByType.put(item.type, item);
        }

        if (shouldShowCpuCard()) {
            LeftScreenItem coolItem = new LeftScreenItem();
            coolItem.type = 5;
            itemsByType.put(coolItem.type, coolItem);
            adapter.insertItem(coolItem, 3);
        }
    }

    @Override
    public void onBatteryChanged(Intent intent, long averageTime) {
        Log.d("LeftScreenLayout", "onBatteryChange: averageTime " + averageTime);
        adapter.notifyHeadChange(intent, averageTime);
    }

    @Override
    public void onAppItemsChanged() {
        adapter.animateAppManage();
    }

    @Override
    public void onMemoryBoosted() {
        adapter.animateSpeedUp();
        // The map entry is removed at once, while the card leaves the list only after the 800 ms
        // slide in animateSpeedUp ends.
        itemsByType.remove(2);
    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onCpuCooled() {
        // The card is removed at once, with no slide.
        adapter.removeItemType(5);
        itemsByType.remove(5);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        float density = getContext().getResources().getDisplayMetrics().density;
        Rect workspacePadding = AppConstants.getInstance().getLauncher().getDeviceProfile().getWorkspacePadding(false);
        // Pads by the launcher's workspace padding plus 3 dp on each side and none at the bottom;
        // 3 * density converts dp to pixels, e.g. 9 px at density 3.
        setPadding((int) (workspacePadding.left + 3 * density), workspacePadding.top, (int) (workspacePadding.right + 3 * density), 0);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // The lists are created before the adapter because the adapter keeps a reference to this
        // exact list.
        items = new ArrayList<LeftScreenItem>();
        itemsByType = new HashMap<Integer, LeftScreenItem>();
        addDefaultItems();
        LeftScreenItemAnimator itemAnimator = new LeftScreenItemAnimator(new OvershootInterpolator(1f));
        adapter = new LeftScreenAdapter(getContext(), items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The overshoot item animator plays the inserts and removals that the adapter notifies.
        recyclerView.setItemAnimator(itemAnimator);

    }


}
