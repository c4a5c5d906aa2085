/*
 * Shows a CPU temperature, then after a two-second pause runs the memory clean-up and reports how
 * many apps it closed. The temperature comes from the intent's "temperature" extra or, lacking it,
 * from TemperatureManager. The delayed runnable records clear_time, plus left_screen_cool when
 * started with the "leftScreen" extra, and onDestroy cancels it if the screen closes first.
 */
package com.zenrinor.launcher.tools.cpucooler;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.zenrinor.launcher.AppConstants;
import com.zenrinor.launcher.swidget.speedup.MemoryManager;
import com.zenrinor.launcher.swidget.speedup.TemperatureManager;
import com.zenrinor.launcher.util.Prefs;
import com.zenrinor.theme.clash_of_kings.R;

/**
 * the CPU cooler: shows the temperature (the "temperature" extra, else the battery's), then cools
 * with the memory clean-up and records clear_time, and left_screen_cool when the left screen
 * ("leftScreen" extra) asked
 */
public class CpuScanActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds between showing the temperature and cooling.
     */
    static final long SCAN_MILLIS = 2000;

    /**
     * Created while the activity is built on the main thread, so the runnable runs on the UI
     * thread and may touch statusText.
     */
    private final Handler handler = new Handler();
    private TextView statusText;

    private final Runnable coolRunnable = new Runnable() {
        @Override
        public void run() {
            int closed = new MemoryManager(CpuScanActivity.this).killBackgroundApps().size();
            // One timestamp for both preferences, so clear_time and left_screen_cool are equal
            // when both are written.
            long now = System.currentTimeMillis();
            Prefs.putLong(getApplicationContext(), AppConstants.getPrefsName(), "clear_time", now);
            if (getIntent().getBooleanExtra("leftScreen", false)) {
                Prefs.putLong(getApplicationContext(), AppConstants.getPrefsName(), "left_screen_cool", now);
            }
            statusText.setText(getString(R.string.cpu_cool_result, closed));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_scan);
        statusText = (TextView) findViewById(R.id.cpu_scan_status);
        int temperature = getIntent().getIntExtra("temperature",
                (int) TemperatureManager.getInstance(this).getCurrentTemperature());
        ((TextView) findViewById(R.id.cpu_scan_temperature)).setText(temperature + "˚C");
        handler.postDelayed(coolRunnable, SCAN_MILLIS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops it from killing apps and writing to the views after
        // the activity is gone.
        handler.removeCallbacks(coolRunnable);
    }
}
