/*
 * Screen that lists live wallpapers in a vertical RecyclerView fed by LiveWallpaperAdapter, under
 * a toolbar whose back arrow finishes it. Data is requested in onResume, stats go out on pause and
 * on destroy, and a screen view is sent on each resume.
 */
package com.zenrinor.launcher.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenrinor.analytics.Analytics;
import com.zenrinor.launcher.theme.wallpaper.LiveWallpaperAdapter;
import com.zenrinor.launcher.theme.loader.PortalStats;
import com.zenrinor.theme.clash_of_kings.R;

public class LiveWallpaperActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LiveWallpaperAdapter adapter;

    /**
     * Starts the screen with a plain intent and no extras; a context that is not an activity would
     * also need FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LiveWallpaperActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_live_wallpaper_activity);


        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        // The action bar exists here because setSupportActionBar was called on the line before.
        getSupportActionBar().setTitle(getString(R.string.theme_title_live_wallpaper));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LiveWallpaperAdapter(this);
        recyclerView.setAdapter(adapter);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Records a different target than onPause; onPause runs before onDestroy, so a normal
        // close records both.
        PortalStats.recordTarget(getApplicationContext(), "target_wallpaper_online_list");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home is the toolbar navigation arrow set in onCreate; after finishing, the item is
            // still passed on to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PortalStats.recordTarget(getApplicationContext(), "target_live_wallpaper");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.sendScreenView("live_wallpaper_page");
        // The adapter is built in onCreate, which runs before the first onResume; the count check
        // stops a reload each time the user comes back to a filled list.
        if (adapter.getItemCount() == 0) {
            adapter.loadData();
        }
    }
}
