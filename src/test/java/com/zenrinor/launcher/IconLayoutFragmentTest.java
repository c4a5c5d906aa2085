/*
 * Drives the icon layout part of SettingsActivity, opened over a running Launcher. It checks that
 * each control updates the preview icons in app_container, the shared IconLayoutManager state, the
 * shared preferences and the analytics hits. Changes are applied when the settings activity
 * pauses: it then finishes and the launcher is recreated with a DeviceProfile built from the new
 * values, while a pause with nothing changed leaves both alone. The launcher field carries the
 * current launcher between openSettings calls, so a test that reopens the screen must store the
 * recreated one first.
 */
package com.zenrinor.launcher;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zenrinor.launcher.preference.ColorView;
import com.zenrinor.launcher.preference.IconLayoutManager;
import com.zenrinor.launcher.preference.SettingsActivity;
import com.zenrinor.theme.clash_of_kings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconLayoutFragmentTest {

    /**
     * The colour the color_two_one button is expected to pick, compared against previews, state,
     * preferences and the recreated launcher.
     */
    private static final int RED = 0xFFF44336;

    /**
     * Null at the start of each test; after the first openSettings call it holds the launcher the
     * next settings screen opens over.
     */
    private Launcher launcher;

    /**
     * Kept so tests can pause or recreate the settings activity after opening it.
     */
    private ActivityController<SettingsActivity> settings;

    /**
     * the settings screen as the app opens it: over the running launcher
     */
    private SettingsActivity openSettings() {
        // Browser is installed before the launcher is built, so it is the first app in the dock.
        if (launcher == null) {
            StartApp.installApp("com.example.browser", "Browser");
            launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        }
        // setup runs the activity through create, start and resume; idling the main looper then
        // runs work the screen posted.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return settings.get();
    }

    @Test
    public void iconSizeColourAndDockLabelsChosenOnTheScreenAreWhatTheLauncherUsesAfterPause() {
        // five apps: the dock holds the first four, the grid the fifth
        for (String name : new String[]{"Camera", "Clock", "Mail", "Maps"}) {
            StartApp.installApp("com.example." + name.toLowerCase(), name);
        }
        // With Browser installed by openSettings, the dock holds Browser, Camera, Clock and Mail,
        // and the grid holds Maps.
        SettingsActivity activity = openSettings();
        // Baseline, so only the hits these changes send are checked.
        int hitsBefore = GoogleAnalytics.getInstance(activity).getSentHits().size();
        ((SeekBar) activity.findViewById(R.id.seek_bar_icon_size)).setProgress(10);
        // Progress 10 shows 120%: each step adds 5% to the 70% of progress 0, so 70 + 10 × 5 =
        // 120.
        assertEquals("120%", text(activity, R.id.icon_size_percent));
        activity.findViewById(R.id.fl_font_color).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The colour dialog marks the current choice, which starts as the one_one colour.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.select_one_one).getVisibility());
        dialog.findViewById(R.id.color_two_one).performClick();
        // Picking a colour closes the dialog and colours the text of preview 2 at once.
        assertFalse(dialog.isShowing());
        assertEquals(RED, preview(activity, 2).getCurrentTextColor());
        // Toggles the dock labels to hidden.
        activity.findViewById(R.id.fl_hotseat).performClick();

        // Pausing applies the changes; the looper idle lets the launcher recreation run.
        settings.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        IconLayoutManager.IconLayoutState state = IconLayoutManager.getInstance().getIconLayoutState();
        // 120% is stored as a scale of 1.2.
        assertEquals(1.2f, state.iconScale, 1e-6f);
        assertEquals(RED, state.textColor);
        SharedPreferences prefs = prefs();
        assertEquals(10, prefs.getInt("seekbar_icon_size_progress", -1));
        assertEquals(RED, prefs.getInt("color_view_fill_paint_color", 0));
        // The stored selection is the marker id for the chosen colour, which the dialog shows when
        // it opens next.
        assertEquals(R.id.select_two_one, prefs.getInt("current_color_selected", 0));
        List<String> labels = new ArrayList<String>();
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(activity).getSentHits();
        // Only hits after the baseline count, in the order the changes were made: size, colour,
        // dock labels.
        for (Map<String, String> hit : hits.subList(hitsBefore, hits.size())) {
            labels.add(hit.get("el"));
        }
        assertEquals("[icon_size_change, icon_color_change, hide_hot_seat_text]", labels.toString());

        // the launcher was recreated with a profile made from the new settings
        Launcher recreated = AppConstants.getInstance().getLauncher();
        assertNotSame(launcher, recreated);
        DeviceProfile profile = recreated.getDeviceProfile();
        // The icon is 48 dp in pixels times 1.2, truncated: if 48 dp is 48 px, (int) 57.6 gives
        // 57.
        assertEquals((int) (BitmapUtils.dpToPx(activity, 48f) * 1.2f), profile.getIconSizePx());
        assertEquals(RED, profile.iconTextColor);
        GridView grid = (GridView) recreated.findViewById(R.id.apps_grid);
        // Position 0 of the grid adapter is Maps, the only app outside the dock.
        BubbleTextView app = (BubbleTextView) grid.getAdapter().getView(0, null, grid);
        assertEquals("Maps", app.getText().toString());
        assertEquals(RED, app.getCurrentTextColor());
        // Index 1 of the compound drawables is the top one, the icon drawn above the label; its
        // width matches the profile's icon size.
        assertEquals(profile.iconSizePx, app.getCompoundDrawables()[1].getBounds().width());
        // the dock's labels are hidden, the grid's are not
        ViewGroup hotseat = (ViewGroup) recreated.findViewById(R.id.hotseat);
        // The four docked apps are the first four installed.
        assertEquals(4, hotseat.getChildCount());
        BubbleTextView docked = (BubbleTextView) hotseat.getChildAt(0);
        assertEquals("Browser", docked.getText().toString());
        // The docked label keeps its text and is hidden only by a transparent colour.
        assertEquals(Color.TRANSPARENT, docked.getCurrentTextColor());
        assertEquals(profile.iconSizePx, docked.getCompoundDrawables()[1].getBounds().width());

        // opened again, the screen shows what it saved
        launcher = recreated;
        // openSettings reuses the stored recreated launcher and installs nothing.
        SettingsActivity again = openSettings();
        assertEquals("120%", text(again, R.id.icon_size_percent));
        assertEquals(RED, ((ColorView) again.findViewById(R.id.color_view)).getFillPaintColor());
        // The reopened preview uses the stored 120% size.
        assertEquals(profile.iconSizePx, preview(again, 0).getCompoundDrawables()[1].getBounds().width());
    }

    @Test
    public void pauseWithoutChangesLeavesTheLauncherAndTheScreen() {
        SettingsActivity activity = openSettings();
        ((SeekBar) activity.findViewById(R.id.seek_bar_icon_size)).setProgress(7);
        ((SeekBar) activity.findViewById(R.id.seek_bar_icon_size)).setProgress(6);
        // The bar ends at 6, which is 100% since 70 + 6 × 5 = 100, so pause finds nothing to
        // apply: the screen stays open and the launcher is the same object.
        settings.pause();
        assertFalse(activity.isFinishing());
        assertSame(launcher, AppConstants.getInstance().getLauncher());
    }

    @Test
    public void iconSizeStepsAreFivePercentUpToTheCellLimitThatALargerLabelLowers() {
        SettingsActivity activity = openSettings();
        SeekBar size = (SeekBar) activity.findViewById(R.id.seek_bar_icon_size);
        View tip = activity.findViewById(R.id.tv_tip_change_icon_size);
        // 48 dp in pixels is the icon size at 100%.
        int unit = BitmapUtils.dpToPx(activity, 48f);

        size.setProgress(0);
        assertEquals("70%", text(activity, R.id.icon_size_percent));
        assertEquals(View.INVISIBLE, tip.getVisibility());
        // Progress 0 is 70%, within the limit, so the tip stays hidden and the icon is (int)(unit
        // × 0.7) wide.
        assertEquals((int) (unit * 0.7f), preview(activity, 0).getCompoundDrawables()[1].getBounds().width());

        // past the limit: held at the largest icon the cell fits, shown in whole percent
        size.setProgress(16);
        // The width the preview is held at is the largest icon the cell fits.
        int limit = preview(activity, 0).getCompoundDrawables()[1].getBounds().width();
        int maxProgress = size.getProgress();
        assertTrue(maxProgress < 16);
        assertEquals(View.VISIBLE, tip.getVisibility());
        float scale = IconLayoutManager.getInstance().getIconLayoutState().iconScale;
        // The scale is that width over the unit: for example, a limit of 62 with a unit of 48
        // gives about 1.2917, shown as 129%.
        assertEquals(limit / (float) unit, scale, 1e-6f);
        assertEquals((int) (scale * 100) + "%", text(activity, R.id.icon_size_percent));
        // The held progress is the step that first reaches the limit: (129.17 − 100) / 5 = 5.83
        // rounds up to 6, and 6 + 6 = 12, below the requested 16.
        assertEquals((int) Math.ceil((scale * 100 - 100) / 5) + 6, maxProgress);

        // the largest label leaves less room: the icon shrinks to the new limit, which is stored
        ((SeekBar) activity.findViewById(R.id.seek_bar_font_size)).setProgress(6);
        // Font progress 6 is the largest label level, scale 1.4; the icon drops below the earlier
        // limit and the size bar's progress follows it down.
        assertTrue(preview(activity, 0).getCompoundDrawables()[1].getBounds().width() < limit);
        assertTrue(size.getProgress() < maxProgress);
        // The lowered progress is written back, so the stored value matches the bar.
        assertEquals(size.getProgress(), prefs().getInt("seekbar_icon_size_progress", -1));
    }

    @Test
    public void labelSizeLevelsAndTypefacePositionsGoToPreviewsAndManager() {
        SettingsActivity activity = openSettings();
        SeekBar fontSize = (SeekBar) activity.findViewById(R.id.seek_bar_font_size);
        // Label sizes are scaled from the launcher profile's base text size.
        float base = AppConstants.getInstance().getLauncher().getDeviceProfile().baseIconTextSizePx;
        // Levels 0 to 6 map to scales from 0.8 to 1.4 in steps of 0.1, with level 2 as 1.0.
        float[] scales = {0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.4f};
        for (int level = 0; level < scales.length; level++) {
            fontSize.setProgress(level);
            // The preview text size is (int)(base × scale): a base of 12 at level 6 gives (int)
            // 16.8, which is 16.
            assertEquals((int) (base * scales[level]), preview(activity, 1).getTextSize(), 0f);
            assertEquals(scales[level], IconLayoutManager.getInstance().getIconLayoutState().textScale, 0f);
            assertEquals(level, prefs().getInt("seekbar_font_size_progress", -1));
        }

        AppCompatSpinner spinner = (AppCompatSpinner) activity.findViewById(R.id.spinner_typeface);
        // Four typeface choices, positions 0 to 3.
        assertEquals(4, spinner.getCount());
        Typeface[] typefaces = {Typeface.create("sans-serif", Typeface.BOLD),
                Typeface.create("sans-serif-condensed", Typeface.NORMAL),
                Typeface.create("sans-serif-light", Typeface.NORMAL),
                Typeface.create("sans-serif", Typeface.NORMAL)};
        // The positions visit 1, 2 and 3 and end back on 0, and each is paired with the typeface
        // at the same index in the array above.
        int[] positions = {1, 2, 3, 0};
        for (int i = 0; i < positions.length; i++) {
            spinner.setSelection(positions[i]);
            // Idling lets the spinner's selection listener run before the preview is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(typefaces[i], preview(activity, 3).getTypeface());
            assertEquals(positions[i], IconLayoutManager.getInstance().getIconLayoutState().typeface);
            assertEquals(positions[i], prefs().getInt("text_typeface", -1));
        }

        // applied, then the screen opened again is recreated: its stored level stays
        settings.pause();
        // Idling lets the launcher recreation run; the new launcher is then stored so openSettings
        // opens over it.
        shadowOf(Looper.getMainLooper()).idle();
        launcher = AppConstants.getInstance().getLauncher();
        openSettings();
        // Recreating rebuilds the settings activity from its stored values; the last font level
        // set in the loop was 6.
        settings.recreate();
        assertEquals(6, ((SeekBar) settings.get().findViewById(R.id.seek_bar_font_size)).getProgress());
        assertEquals(6, prefs().getInt("seekbar_font_size_progress", -1));
    }

    @Test
    public void labelSwitchHidesLabelsAndDisablesTheLabelControls() {
        SettingsActivity activity = openSettings();
        // These are the label controls that are disabled while labels are off.
        int[] controls = {R.id.seek_bar_font_size, R.id.spinner_typeface, R.id.fl_font_color, R.id.color_view,
                R.id.fl_shadow, R.id.label_font_shadow, R.id.fl_hotseat, R.id.hotseat_switch};
        View label = activity.findViewById(R.id.fl_label);

        // Labels start on, so one click on the row unchecks the switch.
        label.performClick();
        assertFalse(((SwitchCompat) activity.findViewById(R.id.label_switch)).isChecked());
        for (int id : controls) {
            // The resource entry name is the failure message, so a failing control is named.
            assertFalse(activity.getResources().getResourceEntryName(id), activity.findViewById(id).isEnabled());
        }
        // Hidden labels get a transparent text colour and no shadow.
        assertEquals(Color.TRANSPARENT, preview(activity, 0).getCurrentTextColor());
        assertEquals(0f, preview(activity, 0).getShadowRadius(), 0f);
        assertFalse(IconLayoutManager.getInstance().getIconLayoutState().labelVisible);

        label.performClick();
        for (int id : controls) {
            assertTrue(activity.getResources().getResourceEntryName(id), activity.findViewById(id).isEnabled());
        }
        // Turned back on, labels are white again with a shadow radius of 4.
        assertEquals(Color.WHITE, preview(activity, 0).getCurrentTextColor());
        assertEquals(4f, preview(activity, 0).getShadowRadius(), 0f);
        assertTrue(IconLayoutManager.getInstance().getIconLayoutState().labelVisible);
    }

    /**
     * Preview children by index: 0 is checked for icon size and the label switch, 1 for text size,
     * 2 for colour and 3 for typeface.
     */
    private static BubbleTextView preview(SettingsActivity activity, int index) {
        return (BubbleTextView) ((ViewGroup) activity.findViewById(R.id.app_container)).getChildAt(index);
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The same private preferences file the settings screen writes, named by
     * AppConstants.getPrefsName.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.getPrefsName(), Context.MODE_PRIVATE);
    }
}
