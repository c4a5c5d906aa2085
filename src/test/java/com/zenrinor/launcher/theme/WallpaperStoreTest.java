/*
 * Drives the wallpaper store screens under Robolectric against a StubServer. A fresh server is
 * started for each test from the stubs/catalog folder, and its URL is handed to the app through a
 * system property before any activity is built. The helpers wait on the main looper until a list
 * loaded in the background reaches an expected row count. They also lay a list out at a fixed size
 * so its view holders exist, and tap cells to see which wallpaper detail or category intent they
 * start. The tests cover the two-per-row listing with an odd last cell, setting a wallpaper,
 * toggling a favourite, and opening live wallpapers through the system chooser.
 */
package com.zenrinor.launcher.theme;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenrinor.launcher.StartApp;
import com.zenrinor.launcher.theme.manager.FavoriteManager;
import com.zenrinor.launcher.theme.wallpaper.WallpaperPagerAdapter;
import com.zenrinor.launcher.util.ImageLoaderHelper;
import com.zenrinor.stubserver.StubServer;
import com.zenrinor.theme.clash_of_kings.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperStoreTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // StubServer.start throws IOException when the folder has no images directory; the path is
        // relative to the directory the tests run in.
        server = StubServer.start(new File("stubs/catalog"));
        // The property is set before any activity is built, so the app's requests reach this
        // test's server on its free port.
        System.setProperty(ImageLoaderHelper.SERVER_PROPERTY, server.getUrl());
    }

    @After
    public void stopServer() {
        // stop(0) stops the server at once, and the next test starts another one from scratch.
        server.stop();
    }

    /**
     * idles the main looper until the condition holds, for at most 5 s
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round sleeps 50 ms of real time so background loads from the server can finish,
        // then runs 50 ms of main-looper work so their posted results land; 100 rounds make the 5
        // s limit.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The condition is checked once more, so a timeout fails here instead of the test going on
        // with a view that has not loaded.
        assertTrue(condition.call());
    }

    /**
     * the list in the view (in the pager's current page), once it has that many rows
     */
    private static RecyclerView list(final View view, final int rows) throws Exception {
        // A one-slot array lets the anonymous Callable hand the list it found back out, since it
        // can only capture final locals.
        final RecyclerView[] list = new RecyclerView[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View page = view;
                if (view instanceof ViewPager) {
                    ViewPager pager = (ViewPager) view;
                    // Pages are fragments, and the current one may not exist yet or may have no
                    // view; that gives null and keeps the wait going.
                    Fragment fragment = ((WallpaperPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem());
                    page = fragment == null ? null : fragment.getView();
                }
                list[0] = page == null ? null : (RecyclerView) page.findViewById(R.id.recyclerview);
                // The adapter counts rows of two, not wallpapers, so rows is a row count: 7
                // wallpapers give 4.
                return list[0] != null && list[0].getAdapter().getItemCount() == rows;
            }
        });
        return list[0];
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView has view holders only for positions it has laid out, so the list gets an
        // exact 1080 by 5000 size; without it findViewHolderForAdapterPosition would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * the wallpaper whose detail a tap on the cell opens
     */
    private static String clickedId(Activity activity, RecyclerView list, int position, int cell) {
        row(list, position).findViewById(cell).performClick();
        // The detail is opened for a result with request code 4; reading the intent takes it off
        // the shadow's queue, so each tap is checked on its own.
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpaperDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(4, detail.requestCode);
        return detail.intent.getStringExtra("wallpaperId");
    }

    /**
     * the list's first row bound again as its odd last one, as when recycled: the cell with no
     * item shows and opens nothing
     */
    private static void assertEmptyLastCell(Activity activity, RecyclerView list, int last) {
        // This reuses row 0's holder, which showed two items, and binds the last position to it,
        // so the check fails if binding a one-item row leaves the second cell's old content
        // visible.
        RecyclerView.ViewHolder recycled = list.getChildViewHolder(row(list, 0));
        list.getAdapter().onBindViewHolder(recycled, last);
        View cell = recycled.itemView.findViewById(R.id.niv_two);
        assertFalse(cell.isShown());
        // Intents from earlier taps are dropped, so the null check below sees only what this tap
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        cell.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storeListsLatestHottestAndCategoriesTwoARowTheOddLastOneToo() throws Exception {
        Activity store = Robolectric.buildActivity(WallpaperStoreActivity.class).setup().get();
        ViewPager pager = (ViewPager) store.findViewById(R.id.pager);
        // 7 wallpapers: 4 rows, the last holding the oldest alone
        RecyclerView latest = list(pager, 4);
        assertEquals("w4", clickedId(store, latest, 0, R.id.niv_one));
        assertEquals("w3", clickedId(store, latest, 3, R.id.niv_one));
        assertEmptyLastCell(store, latest, 3);

        // false switches pages without smooth scrolling, so no animation has to run before the
        // list is looked up.
        pager.setCurrentItem(1, false);
        assertEquals("w6", clickedId(store, list(pager, 4), 0, R.id.niv_one));

        // 3 categories: 2 rows
        pager.setCurrentItem(2, false);
        // Row 1 holds the third category alone, while row 1's first cell is Abstract. Tapping it
        // starts the category list with the id abstract, and that intent is later fed to
        // WallpaperCategoriesListActivity.
        RecyclerView categoryRows = list(pager, 2);
        View categories = row(categoryRows, 1);
        assertEquals("Abstract", ((TextView) categories.findViewById(R.id.wallpaper_category_one)).getText().toString());
        categories.findViewById(R.id.niv_one).performClick();
        Intent category = shadowOf(store).getNextStartedActivity();
        assertEquals("abstract", category.getStringExtra("id"));
        assertEmptyLastCell(store, categoryRows, 1);

        Activity categoryList = Robolectric.buildActivity(WallpaperCategoriesListActivity.class, category).setup().get();
        // The fragment container is no ViewPager, so list searches it directly; the single row
        // holds two wallpapers, w7 in the first cell and w6 in the second.
        RecyclerView wallpapers = list(categoryList.findViewById(R.id.fragment_container), 1);
        assertEquals("w7", clickedId(categoryList, wallpapers, 0, R.id.niv_one));
        assertEquals("w6", clickedId(categoryList, wallpapers, 0, R.id.niv_two));
    }

    @Test
    public void detailSetsTheWallpaperAndAFavouriteToggledTwiceLeavesNeitherMarkNorFile() throws Exception {
        Activity store = Robolectric.buildActivity(WallpaperStoreActivity.class).setup().get();
        // the categories visited first: the latest page is made again when it comes back
        ViewPager pager = (ViewPager) store.findViewById(R.id.pager);
        // With the ViewPager's default offscreen limit of one page, moving to page 2 drops page
        // 0's view. Coming back builds it anew, and list waits for it to fill again.
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        RecyclerView latest = list(pager, 4);
        row(latest, 1).findViewById(R.id.niv_one).performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        final Activity detail = Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
        // The set button turns enabled some time after the detail is built, so the test waits for
        // that before tapping it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.wallpaper_set).isEnabled();
            }
        });

        detail.findViewById(R.id.wallpaper_set).performClick();
        // Robolectric's shadow WallpaperManager keeps the bitmap set for the system wallpaper, so
        // its pixels can be read back here.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(detail)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // w2, Green Hills: green (67, 160, 71) over dark green
        int pixel = wallpaper.getPixel(wallpaper.getWidth() / 2, 10);
        // The pixel must be within 10 of the expected red and green values; blue is not checked,
        // and the margin allows small colour shifts.
        assertTrue(Math.abs(Color.red(pixel) - 67) < 10 && Math.abs(Color.green(pixel) - 160) < 10);

        View favorite = detail.findViewById(R.id.wallpaper_favorite);
        File folder = new File(detail.getFilesDir(), "favorite_wallpapers");
        favorite.performClick();
        assertTrue(FavoriteManager.getInstance(detail).isFavorite("w2"));
        assertTrue(new File(folder, "w2.jpg").isFile());
        // back in the list (laid out before), the mark follows
        shadowOf(store).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, row(latest, 1).findViewById(R.id.ic_favorite_one).getVisibility());

        favorite.performClick();
        assertFalse(FavoriteManager.getInstance(detail).isFavorite("w2"));
        // After the second toggle only favorites.json is left: the w2 image is deleted while the
        // list file stays.
        assertEquals(Arrays.asList("favorites.json"), Arrays.asList(folder.list()));
    }

    @Test
    public void storeOpensTheLiveWallpapersWhichOpenTheSystemChooser() throws Exception {
        StartApp.installLiveWallpaper("com.example.waves", "Waves");
        Activity store = Robolectric.buildActivity(WallpaperStoreActivity.class).setup().get();
        // Menu.FIRST is the store's item for live wallpapers, and true means the activity handled
        // the click.
        assertTrue(shadowOf(store).clickMenuItem(android.view.Menu.FIRST));
        Intent live = shadowOf(store).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(LiveWallpaperActivity.class, live).setup().get();
        // The list is found from the decor view; one row stands for the one live wallpaper
        // installed above.
        View item = row(list(activity.getWindow().getDecorView(), 1), 0);
        assertEquals("Waves", ((TextView) item.findViewById(R.id.live_wallpaper_title)).getText().toString());
        item.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        // The chooser intent names the installed wallpaper's service component in
        // EXTRA_LIVE_WALLPAPER_COMPONENT, so the system page opens on that wallpaper.
        assertEquals(new ComponentName("com.example.waves", "com.example.waves.Wallpaper"),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }
}
