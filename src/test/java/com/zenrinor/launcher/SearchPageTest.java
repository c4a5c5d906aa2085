/*
 * Robolectric tests for the launcher's search page: opening and closing it, its drag-in
 * transition, recent-app and suggestion grid, app and web search results, web history, hot words,
 * theme font, stale-input clearing and keyboard-aware dismissal. Before each test two apps are
 * installed and a fresh launcher is built. `start` fills the fields the tests read, and it can be
 * called again to rebuild them. `open` clicks the search bar and waits for the page, and `row`
 * forces a layout so that recycler rows exist before they are read or tapped. Web searches show up
 * as `ACTION_VIEW` intents on the shadow's started-activity queue, and history and the recent-apps
 * record persist between openings within a test.
 */
package com.zenrinor.launcher;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenrinor.launcher.model.AppInfoModel;
import com.zenrinor.launcher.preference.IconLayoutManager;
import com.zenrinor.launcher.search.SearchPage;
import com.zenrinor.launcher.search.WebSearchHistory;
import com.zenrinor.launcher.theme.LoadAdActivity;
import com.zenrinor.launcher.util.FontManager;
import com.zenrinor.launcher.util.JsonUtils;
import com.zenrinor.theme.clash_of_kings.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchPageTest {

    /**
     * These fields are reassigned by every `start`, so they always refer to the current launcher.
     */
    private Application app;
    private Launcher launcher;
    private SearchPage page;
    private View container;
    private EditText input;

    @Before
    public void startLauncher() {
        app = RuntimeEnvironment.getApplication();
        StartApp.installApp("com.example.browser", "Browser");
        StartApp.installApp("com.example.camera", "Camera");
        start();
    }

    private void start() {
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        page = (SearchPage) launcher.findViewById(R.id.search_page);
        container = launcher.findViewById(R.id.search_page_container);
        input = (EditText) page.findViewById(R.id.search_input);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Clicks the bar, then gives the opening transition a second of looper time before any check.
     */
    private void open() {
        launcher.findViewById(R.id.search_bar).performClick();
        idle(1000);
    }

    private View view(int id) {
        return page.findViewById(id);
    }

    /**
     * A single-pointer event whose down and event times are the same. It is recycled after
     * dispatch because `obtain` takes it from a shared pool.
     */
    private void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The list is measured exactly 1000 px wide and at most 2000 px high, then laid out, so its
     * visible rows are bound. A position beyond that height would have no holder.
     */
    private View row(int listId, int position) {
        RecyclerView list = (RecyclerView) view(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int listId, int position) {
        View row = row(listId, position);
        return ((TextView) row.findViewById(R.id.search_item_text)).getText().toString();
    }

    /**
     * Takes the next started intent and checks that it is a view intent, so each call consumes one
     * web search.
     */
    private Intent nextBrowserIntent() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    @Test
    public void searchBarAndDownwardDragOpenTheBlurredPageAndBackAndCancelClose() {
        open();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1f, page.getAlpha(), 0);
        assertEquals(0, page.getScrollY());
        // the wallpaper at a quarter of the screen with the screen drawn on it, blurred
        BitmapDrawable background = (BitmapDrawable) container.getBackground();
        // The background's width matches the wallpaper bitmap the launcher gives for 4.
        assertEquals(launcher.getWallpaperBitmap(4).getWidth(), background.getBitmap().getWidth());
        launcher.onBackPressed();
        idle(500);
        assertEquals(View.GONE, container.getVisibility());

        // a downward drag on the home page brings the page in with the finger
        View decor = launcher.getWindow().getDecorView();
        // `t` is the full drag distance. Alpha counts from the first move at y=340, not from the
        // down at 300, so at 340 it is 0 and `t/2` further it is about 0.5.
        float t = page.getSearchPageDefaultTransY();
        touch(decor, MotionEvent.ACTION_DOWN, 100, 300);
        touch(decor, MotionEvent.ACTION_MOVE, 100, 340);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(0f, page.getAlpha(), 0);
        touch(decor, MotionEvent.ACTION_MOVE, 100, 340 + t / 2);
        assertEquals(0.5f, page.getAlpha(), 0.02f);
        // Releasing halfway completes the opening: alpha goes to 1 and the scroll to 0.
        touch(decor, MotionEvent.ACTION_UP, 100, 340 + t / 2);
        idle(1000);
        assertEquals(1f, page.getAlpha(), 0);
        assertEquals(0, page.getScrollY());

        view(R.id.search_cancel).performClick();
        idle(500);
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void withoutRecentAppsTheGridShowsSuggestionsAndWallpaperOpensTheWallpaperAd() {
        open();
        GridView grid = (GridView) view(R.id.search_result_gridview);
        assertEquals("Suggestions", ((TextView) view(R.id.search_suggest)).getText().toString());
        assertEquals(4, grid.getAdapter().getCount());
        // Tapping suggestion 1 opens the wallpaper ad screen with `start_key` "wallPaper" and
        // closes the page.
        grid.performItemClick(null, 1, 1);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoadAdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("wallPaper", intent.getStringExtra("start_key"));
        assertEquals(View.GONE, container.getVisibility());

        // recent apps fill the grid; the clear button empties the record
        AppInfoModel camera = new AppInfoModel();
        camera.componentName = new ComponentName("com.example.camera", "com.example.camera.Main");
        // The record is a JSON array of app models, here one that has only its component set.
        IconLayoutManager.getInstance().setRecordApps(JsonUtils.toJson(Arrays.asList(camera)));
        open();
        assertEquals("Recent apps", ((TextView) view(R.id.search_suggest)).getText().toString());
        assertEquals(1, grid.getAdapter().getCount());
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("Camera", ((TextView) item.findViewById(R.id.app_name)).getText().toString());
        grid.performItemClick(item, 0, 0);
        // Tapping the recent app launches exactly its component.
        assertEquals(camera.componentName, shadowOf(app).getNextStartedActivity().getComponent());

        open();
        view(R.id.search_clear).performClick();
        // Clearing leaves an empty string, and the grid falls back to the four suggestions.
        assertEquals("", IconLayoutManager.getInstance().getRecordApps());
        assertEquals("Suggestions", ((TextView) view(R.id.search_suggest)).getText().toString());
        assertEquals(4, grid.getAdapter().getCount());

        // a record that holds no app shows the suggestions, and a tap opens them
        IconLayoutManager.getInstance().setRecordApps("[]");
        open();
        assertEquals(4, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid);
        // With an empty record the grid acts as it does with none: position 1 still opens the
        // wallpaper ad.
        grid.performItemClick(null, 1, 1);
        assertEquals("wallPaper", shadowOf(launcher).getNextStartedActivity().getStringExtra("start_key"));
    }

    @Test
    public void typingListsMatchingAppsWhoseTapLaunchesAndRecordsThemAndTheWebRowSearches() {
        open();
        // Matching ignores case, since "CAM" finds "Camera". The app rows are followed by one
        // web-search row that quotes the input as typed.
        input.setText("CAM");
        assertEquals(View.VISIBLE, view(R.id.search_result_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.search_default_container).getVisibility());
        assertEquals(2, ((RecyclerView) view(R.id.search_result_listview)).getAdapter().getItemCount());
        assertEquals("Camera", rowText(R.id.search_result_listview, 0));
        assertEquals("Search the web for \"CAM\"", rowText(R.id.search_result_listview, 1));

        row(R.id.search_result_listview, 0).performClick();
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Main");
        // Launching from the results also writes the app into the recent-apps record as its only
        // entry.
        assertEquals(camera, shadowOf(launcher).getNextStartedActivity().getComponent());
        AppInfoModel[] record = JsonUtils.fromJson(IconLayoutManager.getInstance().getRecordApps(), AppInfoModel[].class);
        assertEquals(1, record.length);
        assertEquals(camera, record[0].componentName);

        // Reopening keeps "CAM" in the input, so row 1 is still the web row for it.
        open();
        row(R.id.search_result_listview, 1).performClick();
        assertEquals("https://www.google.com/search?q=CAM", nextBrowserIntent().getDataString());
        input.setText("cam now");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The space is encoded as %20, and each web search is added to the front of the history.
        assertEquals("https://www.google.com/search?q=cam%20now", nextBrowserIntent().getDataString());
        assertEquals(Arrays.asList("cam now", "CAM"), WebSearchHistory.getInstance(app).getHistory());
    }

    @Test
    public void historyRowsSearchAgainAndClearAndHotWordsRefreshAndSearchTheWeb() {
        WebSearchHistory history = WebSearchHistory.getInstance(app);
        history.add("a");
        history.add("b");
        // Adding "a" again does not duplicate it but moves it to the front, so the rows read a, b.
        history.add("a");
        open();
        assertEquals(View.VISIBLE, view(R.id.web_search_history).getVisibility());
        assertEquals("a", rowText(R.id.web_search_history_list, 0));
        assertEquals("b", rowText(R.id.web_search_history_list, 1));
        row(R.id.web_search_history_list, 1).performClick();
        assertEquals("https://www.google.com/search?q=b", nextBrowserIntent().getDataString());
        // Searching from a history row moves that query to the front. The history is stored as a
        // JSON array under "web_search_history".
        assertEquals(Arrays.asList("b", "a"), history.getHistory());
        assertEquals("[\"b\",\"a\"]", app.getSharedPreferences(AppConstants.getPrefsName(), Context.MODE_PRIVATE)
                .getString("web_search_history", null));

        view(R.id.web_search_history_clear).performClick();
        assertEquals(View.GONE, view(R.id.web_search_history).getVisibility());
        assertTrue(history.getHistory().isEmpty());

        assertEquals(View.VISIBLE, view(R.id.hot_word).getVisibility());
        String[] words = app.getResources().getStringArray(R.array.search_hot_words);
        assertEquals(words[0], rowText(R.id.hot_pot_list, 0));
        view(R.id.refresh_hot_pot).performClick();
        // Refresh moves the first hot word shown from index 0 to index 4 of the resource array.
        assertEquals(words[4], rowText(R.id.hot_pot_list, 0));
        row(R.id.hot_pot_list, 0).performClick();
        // The hot word goes into the query encoded with `Uri.encode`.
        assertEquals("https://www.google.com/search?q=" + android.net.Uri.encode(words[4]), nextBrowserIntent().getDataString());
    }

    @Test
    public void thePageTakesTheThemeFontWhenItsFileExistsElseKeepsTheDefault() throws Exception {
        // With no font file, the manager has no typeface and the page keeps its default one.
        assertNull(FontManager.getInstance(app).getTypeface());

        // The page looks for a font named after the app package, "<package>.ttf", in the theme
        // font folder.
        File font = new File(LauncherConfig.ThemePaths.fontDir, app.getPackageName() + ".ttf");
        font.getParentFile().mkdirs();
        InputStream in = getClass().getResourceAsStream("/fonts/ArbutusSlab-Regular.ttf");
        Files.copy(in, font.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        in.close();
        try {
            // Rebuilding the launcher after the file exists makes the page pick it up. The view
            // carries the very same `Typeface` instance the manager holds.
            start();
            assertNotNull(FontManager.getInstance(app).getTypeface());
            assertSame(FontManager.getInstance(app).getTypeface(), ((TextView) view(R.id.search_cancel)).getTypeface());
        } finally {
            // The font is deleted even on failure, so later tests start without it.
            font.delete();
        }
    }

    @Test
    @Config(instrumentedPackages = "com.zenrinor.launcher.search") // its System.currentTimeMillis follows the test clock
    public void anInputLeftEightMinutesIsClearedWhenThePageOpens() {
        open();
        input.setText("cam");
        launcher.onBackPressed();
        // Seven minutes is below the limit, so the text stays.
        idle(7 * 60 * 1000);
        open();
        assertEquals("cam", input.getText().toString());
        launcher.onBackPressed();
        // Eight minutes and one second is past it, so opening the page clears the input.
        idle(8 * 60 * 1000 + 1000);
        open();
        assertEquals("", input.getText().toString());
    }

    @Test
    public void swipeUpDismissesUnlessTheKeyboardTakesOverAThirdOfTheScreen() {
        open();
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opening the page shows the soft keyboard.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        int height = page.getRootView().getHeight();
        // the visible frame loses more than a third: the first touch only closes the keyboard
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height * 2 / 3 - 1);
        touch(page, MotionEvent.ACTION_DOWN, 100, 300);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        touch(page, MotionEvent.ACTION_MOVE, 100, 100);
        idle(500);
        assertEquals(View.VISIBLE, container.getVisibility());

        // at a third exactly the keyboard counts as closed; a sideways swipe doesn't dismiss
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height - height / 3);
        touch(page, MotionEvent.ACTION_DOWN, 100, 300);
        // 200 px sideways against 100 px up does not dismiss. 20 px sideways against 100 px up
        // does.
        touch(page, MotionEvent.ACTION_MOVE, 300, 200);
        idle(500);
        assertEquals(View.VISIBLE, container.getVisibility());
        touch(page, MotionEvent.ACTION_DOWN, 100, 300);
        touch(page, MotionEvent.ACTION_MOVE, 120, 200);
        idle(500);
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void updateTransitionKeepsAlphaAndScrollWithinZeroAndT() {
        open();
        int t = (int) page.getSearchPageDefaultTransY();
        // With an odd `t` such as 301, `t/2` is 150 and the scroll becomes 151, so the scroll is
        // always `t` minus the offset.
        page.updateTransition(t / 2);
        assertEquals(0.5f, page.getAlpha(), 0.02f);
        assertEquals(t - t / 2, page.getScrollY());
        // at 0 the page keeps its scroll
        page.updateTransition(0);
        assertEquals(0f, page.getAlpha(), 0);
        assertEquals(t - t / 2, page.getScrollY());
        // Offsets past `t` clamp to alpha 1 and scroll 0. A negative offset clamps alpha to 0.
        page.updateTransition(t + 50);
        assertEquals(1f, page.getAlpha(), 0);
        assertEquals(0, page.getScrollY());
        page.updateTransition(-10);
        assertEquals(0f, page.getAlpha(), 0);
    }

    @Test
    public void blankKeywordsShowTheDefaultContentAndSearchNothing() {
        open();
        input.setText("cam");
        // Input that is only spaces counts as empty: the default content comes back, and the
        // search action starts nothing and adds no history.
        input.setText("   ");
        assertEquals(View.GONE, view(R.id.search_result_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.search_default_container).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.search_result_default).getVisibility());
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(WebSearchHistory.getInstance(app).getHistory().isEmpty());
    }
}
