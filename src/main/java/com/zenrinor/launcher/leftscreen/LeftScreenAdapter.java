/*
 * Feeds a RecyclerView of cards (battery header, weather, memory speed-up, battery, app storage
 * and CPU cool-down), choosing a holder and layout from each item's integer type. The item list is
 * the caller's own list, so inserts and removals here change the list the caller keeps. Binding
 * stores the most recently bound header, speed-up, app-manage and cool-down holders in fields. The
 * later header update and animation calls act on those fields, so they only reach a card that has
 * already been bound. Button clicks set flags on the launcher's left-screen callback and start the
 * matching activity, and any weather model change rebinds every card.
 */
package com.zenrinor.launcher.leftscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.analytics.Analytics;
import com.zenrinor.launcher.AppConstants;
import com.zenrinor.launcher.battery.utils.BatteryUtils;
import com.zenrinor.launcher.battery.view.CircularProgress;
import com.zenrinor.launcher.leftscreen.activity.AppManageActivity;
import com.zenrinor.launcher.leftscreen.info.DateLabels;
import com.zenrinor.launcher.leftscreen.info.MemoryStats;
import com.zenrinor.launcher.leftscreen.view.CircleProgress;
import com.zenrinor.launcher.swidget.speedup.MemoryManager;
import com.zenrinor.launcher.tools.cpucooler.CpuScanActivity;
import com.zenrinor.launcher.tools.memoryclean.MemoryCleanActivity;
import com.zenrinor.launcher.util.Prefs;
import com.zenrinor.launcher.weather.WeatherModel;
import com.zenrinor.launcher.weather.WeatherUtils;
import com.zenrinor.launcher.weather.api.model.DayForecast;
import com.zenrinor.theme.clash_of_kings.R;

import java.util.Date;
import java.util.List;

/**
 * Serves as its own click listener for the card buttons and as a weather-model listener; types 0
 * to 5 map to header, weather, speed-up, battery, app-manage and CPU cool-down cards.
 */
public class LeftScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, WeatherModel.OnWeatherModelChangeListener {

    private final Context context;
    private final WeatherModel weatherModel;
    /**
     * Same list instance the caller passed in; insertItem and removeItemType mutate it in place,
     * so the caller sees every change.
     */
    private List<LeftScreenItem> items;
    /**
     * Holder fields are set in onBindViewHolder and stay null until a card of that type is bound;
     * with recycling they point at whichever holder was bound last for that type.
     */
    private HeadHolder headHolder;
    private AppManageHolder appManageHolder;
    private SpeedUpHolder speedUpHolder;
    private CpuCoolHolder coolHolder;

    public LeftScreenAdapter(Context context, List<LeftScreenItem> items) {
        this.context = context;
        this.items = items;

        // Registers with the shared weather model so that onChange rebinds every card when weather
        // data changes.
        weatherModel = WeatherModel.getInstance();
        weatherModel.addOnWeatherModelChangeListener(this);
    }

    /**
     * Builds the remaining-use text from the battery percent. With a nonzero average, fullTime =
     * percent * average / 1000 seconds, so average is read as milliseconds per percent: 40% and
     * 90000 give 3600 s, which is 1 hour. With a zero average a fixed 0.28 hour per percent is
     * used: 50% gives 50400 s, which is 14 hours.
     */
    private String formatRemainTime(int percent, long average) {
        String remainHourString;
        String remainMinString;
        String remainString;
        float fullTime = 0f;
        if (average != 0) {
            fullTime = percent * average * 1.0f / 1000;
        } else {
            fullTime = percent * 0.28f * 60 * 60;
        }
        // fullTime in seconds is split into whole hours and leftover minutes, e.g. 5000 s gives 1
        // hour and 23 minutes.
        int hour = (int) (fullTime / 3600);
        int min = (int) (fullTime % 3600 / 60);

        Log.d("LeftScreenAdapter", "getRemainUseTime: average" + average + "hour: " + hour + "min: " + min);
        if (min == 0) {
            min = (int) Math.random() * 60;
        }
        // The plural resources choose the hour and minute wording by count and also receive the
        // count as the format argument.
        remainHourString = context.getResources().getQuantityString(R.plurals.left_battery_full_time_hour, hour, hour);
        remainMinString = context.getResources().getQuantityString(R.plurals.left_battery_full_time_minute, min, min);

        if (min == 0) {
            return remainHourString;
        } else {
            return remainHourString + remainMinString;
        }
    }

    /**
     * Shows used storage as a whole percent of the total, truncated by the cast (24 of 64 gives
     * 37), and wires the manage button to onClick.
     */
    private void bindAppManageHolder(AppManageHolder holder) {
        int percent = (int) ((float) MemoryStats.getUsedSize() * 100 / (float) MemoryStats.getTotalSize());
        holder.progress.setProgress(percent);
        holder.usedSpaceText.setText(MemoryStats.formatSize(MemoryStats.getUsedSize(), true));

        holder.manageButton.setOnClickListener(this);
    }

    private void bindHeadHolder(HeadHolder holder) {

    }

    /**
     * Sets the ring to the running-memory percent reported by a new MemoryManager and wires the
     * boost button to onClick.
     */
    private void bindSpeedUpHolder(SpeedUpHolder holder) {
        holder.progress.setCircularProgress(new MemoryManager(context).getRunMemoryPercent());
        holder.boostButton.setOnClickListener(this);
    }

    /**
     * the five day labels are written even when no weather is loaded yet; getWeekdays must return
     * at least five entries
     */
    private void bindWeatherHolder(WeatherHolder holder) {
        String[] dailyNames = DateLabels.getWeekdays(new Date(), context);
        for (int i = 0; i < 5; i++) {
            TextView name = (TextView) holder.dailyViews[i].findViewById(R.id.daily_forecast_date);
            name.setText(dailyNames[i]);
        }

        // Without weather data the card keeps the day labels and whatever weather text and icons
        // it showed before.
        WeatherModel.CityWeather weather = weatherModel.getCurrentWeather();
        if (weather == null) {
            return;
        }
        // Each part is guarded separately, so partial data fills only the matching views.
        if (weather.currentWeather != null) {
            holder.tempText.setText(WeatherUtils.getTemperatureSafe(weather.currentWeather) + "°");
            holder.descriptionText.setText(weather.currentWeather.weather.currentCondition.getDescr());
            holder.weatherIcon.setImageResource(WeatherUtils.getWeatherIconResId(weather.currentWeather.weather.currentCondition.getIcon()));
        }
        if (weather.city != null) {
            holder.cityText.setText(weather.city.getName());
        }
        if (weather.weatherForecast != null) {
            List<DayForecast> forecast = weather.weatherForecast.getForecast();
            if (forecast != null) {
                // Caps at the five daily views; with three forecast days only cells 0 to 2 are
                // updated and the rest keep their old icons and ranges.
                int count = forecast.size() > 5 ? 5 : forecast.size();
                for (int i = 0; i < count; i++) {
                    DayForecast dayForecast = forecast.get(i);
                    ImageView dailyIcon = (ImageView) holder.dailyViews[i].findViewById
                            (R.id.daily_weather_des);
                    dailyIcon.setImageResource(WeatherUtils.getWeatherIconResId(dayForecast.weather.currentCondition.getIcon()));

                    TextView temperatures = (TextView) holder.dailyViews[i].findViewById(R.id.daily_temp_range);

                    // The int casts truncate rather than round, so 12.8 and 21.3 show as 12°~21°.
                    temperatures.setText((int) dayForecast.forecastTemp.min + "°~" + (int) dayForecast.forecastTemp.max + "°");
                }
            }
        }
    }

    /**
     * Linear scan returning the index of the first item with this type, or -1 when no item has it.
     */
    private int findItemPosition(int itemType) {
        for (int i = 0; i < items.size(); i++) {
            LeftScreenItem item = items.get(i);
            if (item.type == itemType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Slides the speed-up card's animView from its own width to zero offset and back out over 800
     * ms, then removes the type 2 card. It needs a bound speed-up holder, because speedUpHolder is
     * dereferenced without a check.
     */
    public void animateSpeedUp() {
        speedUpHolder.animView.setVisibility(View.VISIBLE);
        // Three keyframes (width, 0, width) make the view enter and then leave again within one
        // run.
        ValueAnimator animator = ValueAnimator.ofFloat(speedUpHolder.animView.getWidth(), 0, speedUpHolder.animView
                .getWidth());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                speedUpHolder.animView.setTranslationX(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal waits for the end of the animation so the slide is visible before the
                // item animator takes the card away.
                removeItemType(2);
            }
        });
        animator.setDuration(800);
        animator.start();
    }

    /**
     * Removes only the first card of that type and notifies that single position so the
     * RecyclerView animates it; nothing happens when the type is absent.
     */
    public void removeItemType(int itemType) {
        int pos = findItemPosition(itemType);

        if (pos != -1) {
            items.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    /**
     * Updates the header from a battery broadcast intent, with missing extras defaulting to 0;
     * nothing happens before a header card has been bound.
     */
    public void notifyHeadChange(Intent intent, long average) {
        if (headHolder != null) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            int percent = BatteryUtils.getPercent(level, scale);

            boolean charging;
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            // A full status counts as charging, so a full battery on power still takes the
            // charge-text branch.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL) {
                charging = true;
            } else {
                charging = false;
            }

            String chargeTime = BatteryUtils.getChargeTimeText(context.getApplicationContext(), intent, percent);
            Log.d("LeftScreenAdapter", "notifyHeadChange: "+average);
            if (charging) {
                Log.d("LeftScreenAdapter", "notifyHeadChange: " + charging + chargeTime);
                // Three charge outcomes: empty charge text shows the plain percent, text equal to
                // the battery_is_full string shows 100%, and any other text is shown as the value
                // itself.
                if (TextUtils.isEmpty(chargeTime)) {
                    headHolder.batteryValue.setText(percent + "%");
                    headHolder.batteryDes.setText(R.string.cur_battery_percent);
                } else if (context.getResources().getString(R.string.battery_is_full).equals(chargeTime)) {
                    headHolder.batteryValue.setText("100%");
                    headHolder.batteryDes.setText(R.string.battery_full_time_des);
                } else {
                    headHolder.batteryValue.setText(chargeTime);
                    headHolder.batteryDes.setText(R.string.remain_charge_string);
                }
            } else {
                Log.d("LeftScreenAdapter", "notifyHeadChange: " + average);
                // On battery, the value is the estimated use time from formatRemainTime using the
                // caller's average.
                headHolder.batteryValue.setText(formatRemainTime(percent,average));
                headHolder.batteryDes.setText(R.string.remain_use_string);
            }
        }
    }

    /**
     * Position must lie within 0..size of the list; notifyItemInserted lets the item animator run
     * for just the new card.
     */
    public void insertItem(LeftScreenItem item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }


    /**
     * Holds the memory ring, the boost button and the sliding animView; the ring's text size and
     * colors are set once per holder here rather than on every bind.
     */
    public class SpeedUpHolder extends RecyclerView.ViewHolder {
        public CircularProgress progress;
        public View animView;
        public TextView boostButton;

        public SpeedUpHolder(View itemView) {
            super(itemView);
            progress = (CircularProgress) itemView.findViewById(R.id.memory_progress);
            animView = itemView.findViewById(R.id.anim_view);
            progress.setCenterTextSize(22);
            progress.setCenterTextColor(Color.parseColor("#1C1D1D"));
            progress.setProgressColor(Color.parseColor("#fd961722"));
            boostButton = (TextView) itemView.findViewById(R.id.boost_btn);
            // Starts animView offset by its own width, the same value animateSpeedUp begins and
            // ends at.
            animView.setTranslationX(animView.getWidth());
        }
    }

    public class AppManageHolder extends RecyclerView.ViewHolder {

        public CircleProgress progress;
        public TextView usedSpaceText;
        public TextView manageButton;

        public AppManageHolder(View itemView) {
            super(itemView);
            progress = (CircleProgress) itemView.findViewById(R.id.progress);
            usedSpaceText = (TextView) itemView.findViewById(R.id.app_use_space);
            manageButton = (TextView) itemView.findViewById(R.id.app_btn);

        }
    }

    /**
     * The battery card (type 3) has no bound data and is shown as inflated.
     */
    public class BatteryHolder extends RecyclerView.ViewHolder {

        public BatteryHolder(View itemView) {
            super(itemView);
        }
    }

    public class CpuCoolHolder extends RecyclerView.ViewHolder {

        public TextView coolButton;

        public CpuCoolHolder(View itemView) {
            super(itemView);
            coolButton = (TextView) itemView.findViewById(R.id.left_screen_cool_btn);
        }
    }

    /**
     * notifyHeadChange writes the battery time value and its description through these fields.
     */
    public class HeadHolder extends RecyclerView.ViewHolder {
        public TextView batteryValue;
        public TextView memoryValue;
        public TextView batteryDes;

        public HeadHolder(View itemView) {
            super(itemView);
            batteryValue = (TextView) itemView.findViewById(R.id.battery_time_value);
            memoryValue = (TextView) itemView.findViewById(R.id.memory_value);
            batteryDes = (TextView) itemView.findViewById(R.id.battery_time_des);
        }
    }

    /**
     * dailyViews holds exactly five day cells, and bindWeatherHolder looks up each cell's date,
     * icon and range views by id.
     */
    public class WeatherHolder extends RecyclerView.ViewHolder {

        public TextView tempText;
        public TextView cityText;
        public TextView descriptionText;
        public ImageView weatherIcon;
        public View[] dailyViews = new View[5];

        public WeatherHolder(View itemView) {
            super(itemView);
            tempText = (TextView) itemView.findViewById(R.id.curr_temp);
            cityText = (TextView) itemView.findViewById(R.id.curr_city);
            descriptionText = (TextView) itemView.findViewById(R.id.weather_des);
            weatherIcon = (ImageView) itemView.findViewById(R.id.weather_icon);
            dailyViews[0] = itemView.findViewById(R.id.daily_one);
            dailyViews[1] = itemView.findViewById(R.id.daily_two);
            dailyViews[2] = itemView.findViewById(R.id.daily_three);
            dailyViews[3] = itemView.findViewById(R.id.daily_four);
            dailyViews[4] = itemView.findViewById(R.id.daily_five);
        }
    }

    /**
     * Drains the app-storage ring and used-size text to zero and refills them to the current
     * values, starting after an 800 ms delay. The run lasts percent * 20 ms, so 60% gives 1200 ms.
     * Nothing happens until an app-manage card has been bound.
     */
    public void animateAppManage() {
        if (appManageHolder != null) {
            final long used = MemoryStats.getUsedSize();
            final int percent = (int) ((float) MemoryStats.getUsedSize() * 100 / (float) MemoryStats
                    .getTotalSize());
            // Keyframes 1, 0, 1 scale both the percent and the used size, so the display falls to
            // zero and returns to the real values.
            ValueAnimator animator = ValueAnimator.ofFloat(1, 0, 1);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    int target = (int) (percent * value);

                    appManageHolder.progress.setProgress(target);
                    appManageHolder.usedSpaceText.setText(MemoryStats.formatSize((long) (value * used), true));
                }
            });
            animator.setDuration(percent * 20);
            animator.setStartDelay(800);
            animator.start();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type number is the view type, so creation and binding share the same 0 to
        // 5 mapping.
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each case casts to the holder created for that type in onCreateViewHolder; the stored
        // holders are the ones later update and animation calls use.
        int type = getItemViewType(position);
        switch(type) {
            case 0:
                headHolder = (HeadHolder) holder;
                bindHeadHolder(headHolder);
                break;
            case 4:
                appManageHolder = (AppManageHolder) holder;
                bindAppManageHolder(appManageHolder);
                break;
            case 2:
                speedUpHolder = (SpeedUpHolder) holder;
                bindSpeedUpHolder(speedUpHolder);
                break;
            // The weather holder is not stored; it is reached again only through a rebind, such as
            // the notifyDataSetChanged in onChange.
            case 1:
                bindWeatherHolder((WeatherHolder) holder);
                break;
            case 5:
                coolHolder = (CpuCoolHolder) holder;
                coolHolder.coolButton.setOnClickListener(this);
                break;
            // Type 3 and any unknown type have nothing to bind.
            default:
                break;
        }
    }

    @Override
    public void onChange(int position) {
        // The changed position is ignored and every card is rebound.
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The launcher's left-screen callback keeps flags that it acts on the next time the left
        // screen is shown.
        LeftScreenCallback callback = AppConstants.getInstance().getLauncher().getLeftScreenCallback();
        Intent intent = null;
        switch (v.getId()) {
            case R.id.boost_btn:
                // Saves the clean time under left_screen_clean, which LeftScreenLayout reads to
                // keep the memory card hidden for 30 minutes.
                Prefs.put(context, AppConstants.getPrefsName(), "left_screen_clean",
                        System.currentTimeMillis());
                Analytics.sendEvent("left_screen", "mem_clean");
                // Makes the next onShow call onMemoryBoosted, which animates and then removes the
                // speed-up card.
                callback.setMemoryBoosted(true);
                intent = new Intent(context, MemoryCleanActivity.class);
                context.startActivity(intent);
                break;
            case R.id.app_btn:
                intent = new Intent(context, AppManageActivity.class);
                context.startActivity(intent);
                Analytics.sendEvent("left_screen", "space_clean");
                break;
            case R.id.left_screen_cool_btn:
                intent = new Intent(context, CpuScanActivity.class);
                Analytics.sendEvent("left_screen", "cool_down");
                // Makes the next onShow call onCpuCooled, which removes the cool-down card.
                callback.setCpuCoolRequested(true);
                intent.putExtra("leftScreen", true);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * Inflates the layout for each of types 0 to 5 without attaching it to the parent; any other
     * type leaves the holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new HeadHolder(LayoutInflater.from(context).inflate(R.layout.left_screen_head_item, parent, false));
                break;
            case 1:
                holder = new WeatherHolder(LayoutInflater.from(context).inflate(R.layout.left_screen_weather_item,
                        parent, false));
                break;
            case 2:
                holder = new SpeedUpHolder(LayoutInflater.from(context).inflate(R.layout.left_screen_speed_up_item,
                        parent, false));
                break;
            case 3:
                holder = new BatteryHolder(LayoutInflater.from(context).inflate(R.layout.left_screen_battery_item,
                        parent, false));
                break;
            case 4:
                holder = new AppManageHolder(LayoutInflater.from(context).inflate(R.layout
                        .left_screen_app_manage_item, parent, false));
                break;
            case 5:
                holder = new CpuCoolHolder(LayoutInflater.from(context).inflate(R.layout.left_screen_cpu_cool_item,
                        parent, false));
                break;
        }
        return holder;
    }
}
