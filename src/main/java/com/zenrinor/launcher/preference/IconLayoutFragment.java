/*
 * A settings screen that lets the user adjust launcher icon size, label font size, typeface, label
 * color, label shadow, label visibility and hotseat label hiding, and previews the result on a row
 * of sample icons. onResume reads the launcher's device profile and the stored layout state,
 * builds the preview, copies the stored state into a working copy, wires the controls' listeners
 * and then restores every control from preferences. Each control pushes its change to the shared
 * IconLayoutManager and into the working copy, and most also write their raw control value to
 * SharedPreferences at once. Icon size is capped by a pixel threshold: the preview cell height
 * minus the label's line height and the icon-to-label gap. onPause compares the working copy with
 * the loaded state and, if they differ, reports the changed fields, reloads the icon layout,
 * recreates the launcher and finishes the hosting activity.
 */
package com.zenrinor.launcher.preference;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrinor.analytics.Analytics;
import com.zenrinor.launcher.AppConstants;
import com.zenrinor.launcher.BitmapUtils;
import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.DeviceProfile;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.theme.clash_of_kings.R;

import java.util.ArrayList;

/**
 * The fragment is the click listener for the option rows and for every color swatch in the picker
 * dialog. It is also the change listener for both seek bars, and each callback tells its sources
 * apart by view id.
 */
public class IconLayoutFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private LinearLayout appContainer;
    private SeekBar iconSizeSeekBar;
    private TextView iconTipText;
    private TextView iconSizePercentView;
    private SwitchCompat labelSwitch;
    private SwitchCompat hotseatSwitch;
    private FrameLayout labelContainer, hotseatContainer;
    private TextView hotseatText;
    private LinearLayout fontSizeLayout;
    private AppCompatSpinner typefaceSpinner;
    private TextView typefaceText, fontSizeText;
    private SeekBar fontSizeSeekBar;
    private ColorView colorView;
    private CheckedTextView fontColorText;
    private FrameLayout fontColorContainer, shadowContainer;
    private CheckedTextView labelFontShadow;


    /**
     * savedSettings is the state read in onResume, and workingSettings is its clone, which every
     * control edits. onPause treats any difference between the two as a change to apply.
     */
    private IconLayoutManager iconLayoutManager;
    private IconLayoutManager.IconLayoutState savedSettings;
    private IconLayoutManager.IconLayoutState workingSettings;

    /**
     * Parallel to tabTitles: populatePreview builds one preview icon per entry here and reads
     * tabTitles at the same index, so both arrays must keep the same length.
     */
    private int[] tabIconRes = {R.drawable.settings, R.drawable.wallpaper, R.drawable.theme, R.drawable.swidget_switch_wallpaper};
    private String[] tabTitles = {"Settings", "Wallpaper", "Theme", "Shuffle",};

    private String[] typefaceNames;
    private float iconSizeUnitPx;// 48dp in pixels, the icon size at 100%
    /**
     * Label text size in pixels at font level 2, whose factor is 1.0. setFontSizeLevel multiplies
     * it by the level's factor.
     */
    private float baseTextSize;
    /**
     * Largest icon scale that still fits the preview cell, computed as thresholdIconSizePx /
     * iconSizeUnitPx.
     */
    private float thresholdScale = 1.0f;
    private Launcher launcher;

    /**
     * Twenty swatch ids in a fixed order. indicatorIdForColorView maps the swatch at index i to
     * selectIndicatorIds[i], so both arrays must list the same swatches in the same order.
     */
    private int[] colorViewIds = {R.id.color_one_one, R.id.color_one_two, R.id.color_one_three, R.id.color_one_four,
            R.id.color_two_one, R.id.color_two_two, R.id.color_two_three, R.id.color_two_four,
            R.id.color_three_one, R.id.color_three_two, R.id.color_three_three, R.id.color_three_four,
            R.id.color_four_one, R.id.color_four_two, R.id.color_four_three, R.id.color_four_four,
            R.id.color_five_one, R.id.color_five_two, R.id.color_five_three, R.id.color_five_four};
    private int[] selectIndicatorIds = {R.id.select_one_one, R.id.select_one_two, R.id.select_one_three, R.id.select_one_four,
            R.id.select_two_one, R.id.select_two_two, R.id.select_two_three, R.id.select_two_four,
            R.id.select_three_one, R.id.select_three_two, R.id.select_three_three, R.id.select_three_four,
            R.id.select_four_one, R.id.select_four_two, R.id.select_four_three, R.id.select_four_four,
            R.id.select_five_one, R.id.select_five_two, R.id.select_five_three, R.id.select_five_four};

    /**
     * Resource id of the indicator to show when the picker opens. It is stored under
     * "current_color_selected" and reloaded in onResume.
     */
    private int selectedIndicatorId = selectIndicatorIds[0];
    /**
     * The value 16 is only a starting point. updateIconSizeLimits and onResume replace it with
     * scaleToProgress(thresholdScale).
     */
    private int maxIconSizeProgress = 16;
    private int defaultIconSizeProgress = 6;// 100%
    private int basePercent = 100;
    private int savedIconSizeProgress;
    private DeviceProfile deviceProfile;

    private int thresholdIconSizePx;// largest icon size in pixels that fits into the preview cell
    private ArrayList<BubbleTextView> previewIcons = new ArrayList<>();
    private AlertDialog colorDialog;
    /**
     * These defaults are replaced in onResume by the launcher's cell height and 0, before
     * computeThresholdPx and populatePreview read them.
     */
    private int previewHeight = 260;
    private int previewTopPadding = 28;
    private int labelTextSize;
    /**
     * Current preview icon size in pixels, never larger than thresholdIconSizePx after
     * onIconSizeChanged.
     */
    private int iconSizePx;

    /**
     * Returns a new editor on each call, so each caller commits its own single write
     * synchronously.
     */
    private SharedPreferences.Editor prefsEditor() {
        return launcher.getSharedPreferences(AppConstants.getPrefsName(), Context.MODE_PRIVATE).edit();
    }
    // each progress step changes the icon size by 5%
    private int scaleToProgress(float scale) {
        // Inverse of the progress-to-scale mapping, rounded up. For example, a scale of 1.23 gives
        // (123 - 100) / 5 = 4.6, which ceil makes 5, and 5 + 6 gives progress 11. At that progress
        // onIconSizeChanged uses the exact threshold scale rather than 1.25.
        return (int) (Math.ceil(((scale * 100 - 100) / 5)) + defaultIconSizeProgress);
    }

    /**
     * Turns a seek-bar step into an icon scale, updates the percent label, tip, manager, working
     * state and preview, and stores the step. Progress at or above the maximum is clamped and uses
     * the exact threshold scale. Any other step uses 1 + 0.05 per step from the default. For
     * example, progress 10 gives 1.2 and "120%".
     */
    private void onIconSizeChanged(int progress) {
        float scaleRate;
        if (progress >= maxIconSizeProgress) {
            progress = maxIconSizeProgress;
            iconTipText.setVisibility(View.VISIBLE);
            // Moves the bar back to the maximum when it was dragged, or restored, past the
            // threshold.
            iconSizeSeekBar.setProgress(progress);
            scaleRate = thresholdIconSizePx / iconSizeUnitPx;
            // The percent is truncated, so a threshold scale of 1.237 shows "123%".
            int percent = (int) (scaleRate * 100);
            iconSizePercentView.setText(percent + "%");
        } else {
            iconTipText.setVisibility(View.INVISIBLE);
            iconSizeSeekBar.setProgress(progress);
            scaleRate = (progress - defaultIconSizeProgress) * 0.05f + 1.0f;
            int percent = progressToPercent(progress);
            iconSizePercentView.setText(percent + "%");
        }
        // For example, with a 48dp unit of 144px and scale 1.2, this gives 172px, which is then
        // cut down to the threshold if it is larger.
        iconSizePx = (int) (iconSizeUnitPx * scaleRate);
        if (iconSizePx >= thresholdIconSizePx) {
            iconSizePx = thresholdIconSizePx;
        }
        // A threshold of zero or less, from a cell too short for the label, ends here before the
        // manager, the preview or the stored progress are touched.
        if (scaleRate <= 0 || iconSizePx <= 0) {
            return;
        }

        iconLayoutManager.setIconScale(scaleRate);
        workingSettings.iconScale = scaleRate;
        refreshPreviewIcons();
        // Stores the clamped step, not the raw one, so the next onResume restores a value within
        // range.
        prefsEditor().putInt("seekbar_icon_size_progress", progress).commit();
    }

    private float computeThresholdScale() {
        // iconSizeUnitPx must already be set. onResume assigns it before its first call here.
        float threshold = thresholdIconSizePx / iconSizeUnitPx;
        Log.d("IconLayoutFragment", "threshold progress:" + threshold + " iconSizeThreshold:" + threshold);
        return threshold;
    }

    private int progressToPercent(int progress) {
        // Each step away from the default is 5%. For example, progress 0 gives 70% and progress 16
        // gives 150%.
        return basePercent + (progress - defaultIconSizeProgress) * 5;
    }

    private void refreshPreviewIcons() {
        for(BubbleTextView icon:previewIcons){
            // Index 1 of getCompoundDrawables is the top drawable, the icon image, which is set
            // again at the new pixel size.
            icon.setIcon(icon.getCompoundDrawables()[1],iconSizePx);
        }
    }

    /**
     * Levels 0 to 6 map to text factors 0.8 to 1.4 in steps of 0.1, and any other level falls back
     * to 1.0. For example, level 4 with a 30px base gives 36px.
     */
    private void setFontSizeLevel(int progress) {
        float textScaleUnit;
        switch (progress) {
            case 0:
                textScaleUnit = 0.8f;
                break;
            case 1:
                textScaleUnit = 0.9f;
                break;
            case 2:
                textScaleUnit = 1.0f;
                break;
            case 3:
                textScaleUnit = 1.1f;
                break;
            case 4:
                textScaleUnit = 1.2f;
                break;
            case 5:
                textScaleUnit = 1.3f;
                break;
            case 6:
                textScaleUnit = 1.4f;
                break;
            default:
                textScaleUnit = 1.0f;
        }
        labelTextSize = (int) (baseTextSize * textScaleUnit);
        // Must follow the labelTextSize update because the threshold subtracts the label's line
        // height. A larger font can therefore shrink the allowed icon size and snap the icon down.
        updateIconSizeLimits();
        for(BubbleTextView icon:previewIcons){
            icon.setTextSize(TypedValue.COMPLEX_UNIT_PX,labelTextSize);
        }
        iconLayoutManager.setTextScale(textScaleUnit);
        workingSettings.textScale = textScaleUnit;
    }

    /**
     * Looks up every control and registers the fragment as listener for both seek bars and the
     * four option rows. The label switch has no click listener of its own: tapping its row toggles
     * it, and the row's OnCheckedChangeListener, attached in onResume, does the work.
     */
    private void initViews(View view) {
        iconLayoutManager = IconLayoutManager.getInstance();
        appContainer = (LinearLayout) view.findViewById(R.id.app_container);

        iconSizeSeekBar = (SeekBar) view.findViewById(R.id.seek_bar_icon_size);
        iconSizeSeekBar.setOnSeekBarChangeListener(this);
        iconTipText = (TextView) view.findViewById(R.id.tv_tip_change_icon_size);
        iconSizePercentView = (TextView) view.findViewById(R.id.icon_size_percent);


        labelSwitch = (SwitchCompat) view.findViewById(R.id.label_switch);
        labelContainer = (FrameLayout) view.findViewById(R.id.fl_label);
        labelContainer.setOnClickListener(this);
        hotseatContainer = (FrameLayout) view.findViewById(R.id.fl_hotseat);
        hotseatSwitch = (SwitchCompat) view.findViewById(R.id.hotseat_switch);
        hotseatText = (TextView) view.findViewById(R.id.hotseat_text);
        hotseatContainer.setOnClickListener(this);
        fontSizeLayout = (LinearLayout) view.findViewById(R.id.ll_font_size);
        typefaceSpinner = (AppCompatSpinner) view.findViewById(R.id.spinner_typeface);
        typefaceSpinner.setPopupBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.settings_spinner_popup_bg));
        // The spinner background is replaced by a new drawable built from its constant state and
        // given a white SRC_ATOP color filter.
        Drawable spinnerBackground = typefaceSpinner.getBackground().getConstantState().newDrawable();
        spinnerBackground.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        // setBackground exists only from API 16, and older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            typefaceSpinner.setBackground(spinnerBackground);
        } else {
            typefaceSpinner.setBackgroundDrawable(spinnerBackground);
        }
        typefaceText = (TextView) view.findViewById(R.id.tv_font_typeface);
        fontSizeText = (TextView) view.findViewById(R.id.tv_font_size);
        fontSizeSeekBar = (SeekBar) view.findViewById(R.id.seek_bar_font_size);
        fontSizeSeekBar.setOnSeekBarChangeListener(this);
        // onResume sets the stored level; a restored one would reach the listener before
        // onResume has loaded what it uses.
        fontSizeSeekBar.setSaveEnabled(false);
        colorView = (ColorView) view.findViewById(R.id.color_view);
        fontColorText = (CheckedTextView) view.findViewById(R.id.tv_font_color);
        fontColorContainer = (FrameLayout) view.findViewById(R.id.fl_font_color);
        fontColorContainer.setOnClickListener(this);
        labelFontShadow = (CheckedTextView) view.findViewById(R.id.label_font_shadow);
        shadowContainer = (FrameLayout) view.findViewById(R.id.fl_shadow);
        shadowContainer.setOnClickListener(this);
    }

    /**
     * The container and previewIcons are emptied first so repeated calls don't stack views. Each
     * entry is an equal-weight column previewHeight tall.
     */
    private void populatePreview(ViewGroup container) {
        container.removeAllViews();
        previewIcons.clear();
        for (int i = 0; i < tabIconRes.length; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, previewHeight);
            params.weight = 1f;
            BubbleTextView appIcon = new BubbleTextView(getActivity());

            appIcon.setGravity(Gravity.CENTER_HORIZONTAL);
            // The cast requires each tabIconRes entry to be a bitmap resource, or it throws
            // ClassCastException.
            BitmapDrawable entryDrawable = (BitmapDrawable) getResources().getDrawable(tabIconRes[i]);
            Bitmap entryIconBmp = entryDrawable.getBitmap();
            appIcon.applyFromIconLayoutSetting(entryIconBmp, tabTitles[i]);
            // This is the same icon-to-label gap that computeThresholdPx subtracts, so the preview
            // and the size limit agree.
            appIcon.setCompoundDrawablePadding(AppConstants.getInstance().getLauncher().getDeviceProfile().iconDrawablePaddingPx);
            appIcon.setLayoutParams(params);
            appIcon.setPadding(0, previewTopPadding, 0, 0);
            // A single-line label keeps the text to one line height, which is all the threshold
            // reserves.
            appIcon.setSingleLine(true);
            previewIcons.add(appIcon);
            container.addView(appIcon);
        }
    }

    /**
     * Turning labels off disables every label-related control and hides the preview labels. It
     * also clears the preview shadow, and turning labels on restores the shadow from the checkbox.
     */
    private void setControlsEnabled(boolean enabled) {
        fontSizeSeekBar.setEnabled(enabled);
        fontSizeText.setEnabled(enabled);
        typefaceText.setEnabled(enabled);
        typefaceSpinner.setEnabled(enabled);
        // View.setEnabled does not reach child views, so the item views shown inside the spinner
        // are disabled one by one.
        for (int i = 0, size = typefaceSpinner.getChildCount(); i < size; i++) {
            TextView spinnerText = (TextView) typefaceSpinner.getChildAt(i);
            spinnerText.setEnabled(enabled);
        }
        fontSizeLayout.setEnabled(enabled);
        colorView.setEnabled(enabled);
        fontColorText.setEnabled(enabled);
        fontColorContainer.setEnabled(enabled);
        labelFontShadow.setEnabled(enabled);
        shadowContainer.setEnabled(enabled);
        for (BubbleTextView view:previewIcons){
            view.setTextVisibility(enabled);
        }
        if (!enabled) {
            setLabelShadow(false);
        } else {
            setLabelShadow(labelFontShadow.isChecked());
        }
        hotseatContainer.setEnabled(enabled);
        hotseatText.setEnabled(enabled);
        hotseatSwitch.setEnabled(enabled);
    }

    /**
     * Inflates a fresh picker on each open. The dialog is kept so that onClick can dismiss it
     * after a pick and onDestroy can close it if it is still showing.
     */
    private void showColorPicker() {
        View colorPickerView = View.inflate(getActivity(), R.layout.setting_icon_layout_font_color, null);
        bindColorSwatches(colorPickerView);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(colorPickerView);
        colorDialog = dialogBuilder.show();
    }

    /**
     * Swatch clicks reach onClick, whose ColorView branch handles them. If the stored indicator id
     * is not in this layout, the first swatch's indicator is shown instead.
     */
    private void bindColorSwatches(View view) {
        //bind the color swatches to click events and show the current selection indicator
        for (int i = 0; i < colorViewIds.length; i++) {
            view.findViewById(colorViewIds[i]).setOnClickListener(this);
        }
        View select = view.findViewById(selectedIndicatorId);
        if (select != null)
            select.setVisibility(View.VISIBLE);
        else {
            select = view.findViewById(R.id.select_one_one);
            select.setVisibility(View.VISIBLE);
        }
    }
    private void setLabelShadow(boolean shadow){
        for(BubbleTextView view:previewIcons){
            if (shadow) {
                // Radius 4 with a 2px downward offset in a translucent black. A radius of 0
                // removes the shadow layer.
                view.setShadowLayer(4, 0, 2, 0xDD000000);
            } else {
                view.setShadowLayer(0, 0, 0, 0);
            }
        }
    }

    /**
     * Linear search over the swatch ids. A null view or an id not in colorViewIds gives the first
     * indicator.
     */
    private int indicatorIdForColorView(View view) {
        int indicatorId = selectIndicatorIds[0];
        if (view == null) {
            return indicatorId;
        }
        for (int i = 0; i < colorViewIds.length; i++) {
            if (view.getId() == colorViewIds[i]) {
                indicatorId = selectIndicatorIds[i];
            }
        }
        return indicatorId;
    }

    /**
     * Subtracts the top padding, 1.3 times the label's line height and the drawable gap from the
     * preview height, then caps the result at the profile's own icon size. For example, height
     * 300, padding 0, metrics top -30 and bottom 8, and a gap of 8 give 300 - 49 - 8 = 243, and a
     * profile size of 150 then makes it 150.
     */
    private void computeThresholdPx() {
        Paint paint = new Paint();
        // The Paint keeps its default typeface, so the height depends on text size only.
        paint.setTextSize(labelTextSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        thresholdIconSizePx = previewHeight - previewTopPadding - (int) (Math.ceil(fm.bottom - fm.top) * 1.3f) - deviceProfile.iconDrawablePaddingPx;
        thresholdIconSizePx = Math.min(thresholdIconSizePx, deviceProfile.invariantProfile.iconSizePx);
        Log.d("IconLayoutFragment", "mThresholdIconSizePx:" + thresholdIconSizePx);
    }

    /**
     * Runs after a font-size change. If the current icon no longer fits, it snaps to the new
     * maximum step, which also stores that step. Otherwise it only hides the tip and does not
     * enlarge an icon that was at the old limit.
     */
    private void updateIconSizeLimits() {
        computeThresholdPx();
        thresholdScale = computeThresholdScale();
        maxIconSizeProgress = scaleToProgress(thresholdScale);
        if (iconSizePx >= thresholdIconSizePx) {
            onIconSizeChanged(maxIconSizeProgress);
        } else {
            iconTipText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The label and hotseat rows only flip their switches, and the switch listeners from
        // onResume apply the change. The shadow row applies its change here directly.
        switch (v.getId()) {
            case R.id.fl_hotseat:
                hotseatSwitch.setChecked(!hotseatSwitch.isChecked());
                break;
            case R.id.fl_font_color:
                showColorPicker();
                break;
            case R.id.fl_shadow:
                labelFontShadow.setChecked(!labelFontShadow.isChecked());
                iconLayoutManager.setTextShadow(labelFontShadow.isChecked());
                workingSettings.textShadow = labelFontShadow.isChecked();
                setLabelShadow(labelFontShadow.isChecked());
                break;
            case R.id.fl_label:
                labelSwitch.setChecked(!labelSwitch.isChecked());
                break;
        }
        // Swatches from the picker dialog are told apart by type rather than by id.
        if (v instanceof ColorView) {
            ColorView view = (ColorView) v;
            int fillPaintColor = view.getFillPaintColor();
            int strokePaintColor = view.getStrokePaintColor();
            selectedIndicatorId = indicatorIdForColorView(v);
            // The indicator id and both colors are stored so that onResume can restore the color
            // chip and the picker's selection.
            prefsEditor().putInt("current_color_selected", selectedIndicatorId).commit();
            prefsEditor().putInt("color_view_fill_paint_color", fillPaintColor).commit();
            prefsEditor().putInt("color_view_stroke_paint_color", strokePaintColor).commit();

            // The swatch's fill color becomes the label color. The stroke color only restyles the
            // color chip on this screen.
            iconLayoutManager.setTextColor(fillPaintColor);
            workingSettings.textColor = fillPaintColor;
            for(BubbleTextView textview:previewIcons)
                textview.setTextColor(fillPaintColor);

            colorView.setFillPaintColor(fillPaintColor);
            colorView.setStrokePaintColor(strokePaintColor);
            //dismiss the dialog
            colorDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.preference_icon_layout, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Closes the picker if it is still showing so it does not outlive the fragment's activity.
        // Any failure is only logged.
        try {
            if (colorDialog != null && colorDialog.isShowing()) {
                colorDialog.dismiss();
            }
        }catch (Exception e){
            Log.e("IconLayoutFragment","Fail dismiss dialog");
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        //apply the changes to the launcher
        if (!savedSettings.equals(workingSettings)) {
            reportSettingChanges();
            AppConstants.getInstance().reloadIconLayout();
            AppConstants.getInstance().getLauncher().resetDeviceProfile();
            // The layout is reloaded and the device profile reset before the launcher is
            // recreated.
            launcher.recreate();
            getActivity().finish();
        }
    }

    /**
     * Sends one analytics event for each field that differs between the loaded and working states,
     * so several changes give several events.
     */
    private void reportSettingChanges(){
        if(savedSettings.iconScale != workingSettings.iconScale){
            // log icon size change information
            Analytics.sendEvent("setting","icon_layout_setting_category","icon_size_change");
        }
        if(savedSettings.textScale != workingSettings.textScale){
            //icon text font size change
            Analytics.sendEvent("setting","icon_layout_setting_category","icon_text_size_change");
        }
        if(savedSettings.labelVisible != workingSettings.labelVisible){
            //icon text visible change
            Analytics.sendEvent("setting","icon_layout_setting_category","label_visible_change");
        }
        if(savedSettings.typeface != workingSettings.typeface){
            //font typeface change
            Analytics.sendEvent("setting","icon_layout_setting_category","icon_font_type_change");
        }
        if(savedSettings.textColor != workingSettings.textColor){
            //icon font color change
            Analytics.sendEvent("setting","icon_layout_setting_category","icon_color_change");
        }
        if(savedSettings.textShadow != workingSettings.textShadow){
            //icon font shadow change
            Analytics.sendEvent("setting","icon_layout_setting_category","icon_shadow_change");
        }
        if(savedSettings.hideHotseatText != workingSettings.hideHotseatText){
            //hotseat text change
            Analytics.sendEvent("setting","icon_layout_setting_category","hide_hot_seat_text");
        }
    }
    /**
     * Called for user drags and for changes made by setProgress in code. The font level is stored
     * before it is applied.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.seek_bar_font_size) {
            prefsEditor().putInt("seekbar_font_size_progress", progress).commit();
            setFontSizeLevel(progress);
        } else if (seekBar.getId() == R.id.seek_bar_icon_size) {
            onIconSizeChanged(progress);
        }
    }

    /**
     * Order matters here. The device profile, preview height, label size and icon size feed
     * computeThresholdPx. Listeners are attached before the controls are restored, and
     * iconSizeUnitPx and baseTextSize are set before the size methods that use them run.
     */
    @Override
    public void onResume() {
        super.onResume();
        launcher = AppConstants.getInstance().getLauncher();
        SharedPreferences prefs = launcher.getSharedPreferences(AppConstants.getPrefsName(), Context.MODE_PRIVATE);
        deviceProfile = launcher.getDeviceProfile();
        // The preview cell matches a real launcher cell, so the threshold reflects what fits on
        // the home screen.
        previewHeight = deviceProfile.cellHeightPx;
        previewTopPadding = 0;
        labelTextSize = deviceProfile.getIconTextSizePx();
        iconSizePx = deviceProfile.getIconSizePx();
        computeThresholdPx();
        populatePreview(appContainer);

        savedSettings = iconLayoutManager.getIconLayoutState();
        //the default setting is sans-serif
        if (savedSettings.typeface == -1)
            savedSettings.typeface = 0;
        try {
            workingSettings = (IconLayoutManager.IconLayoutState) savedSettings.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Must be loaded before the adapter is set, because getCount reads its length.
        typefaceNames = getResources().getStringArray(R.array.pref_icon_text_typeface);
        labelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                iconLayoutManager.setLabelVisible(isChecked);
                workingSettings.labelVisible = isChecked;
                setControlsEnabled(isChecked);
                prefsEditor().putBoolean("label_switch_status",isChecked).commit();
            }
        });

        hotseatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                iconLayoutManager.setHideHotseatText(isChecked);
                workingSettings.hideHotseatText = isChecked;
            }
        });


        TypefaceAdapter adapter = new TypefaceAdapter(getActivity());
        typefaceSpinner.setAdapter(adapter);
        typefaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectTypeface(position);
                prefsEditor().putInt("text_typeface", position).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Set before computeThresholdScale and onIconSizeChanged, which divide by and multiply
        // by it.
        iconSizeUnitPx = BitmapUtils.dpToPx(48f, getResources().getDisplayMetrics());
        baseTextSize = deviceProfile.baseIconTextSizePx;
        thresholdScale = computeThresholdScale();
        maxIconSizeProgress = scaleToProgress(thresholdScale);
        savedIconSizeProgress = prefs.getInt("seekbar_icon_size_progress", defaultIconSizeProgress);
        // setProgress notifies only when the value changes, so onIconSizeChanged is also called
        // directly to apply the stored step in every case.
        iconSizeSeekBar.setProgress(savedIconSizeProgress);
        onIconSizeChanged(savedIconSizeProgress);
        // Applied directly as well, because setSelection may not invoke the listener when the
        // position is unchanged.
        selectTypeface(savedSettings.typeface);
        typefaceSpinner.setSelection(savedSettings.typeface, false);

        // Level 2 is the 1.0 factor.
        int savedFontSizeLevel = prefs.getInt("seekbar_font_size_progress", 2);
        setFontSizeLevel(savedFontSizeLevel);
        fontSizeSeekBar.setProgress(savedFontSizeLevel);

        int fillColor = prefs.getInt("color_view_fill_paint_color", Color.WHITE);
        colorView.setFillPaintColor(fillColor);
        int strokeColor = prefs.getInt("color_view_stroke_paint_color", 0xffc6c6c6);
        colorView.setStrokePaintColor(strokeColor);
        // Only read when the picker opens, in bindColorSwatches.
        selectedIndicatorId = prefs.getInt("current_color_selected", selectIndicatorIds[0]);

        setLabelShadow(savedSettings.textShadow);
        labelFontShadow.setChecked(savedSettings.textShadow);

        // setChecked notifies only on a change, so setControlsEnabled is called directly to sync
        // the dependent controls either way.
        labelSwitch.setChecked(savedSettings.labelVisible);
        setControlsEnabled(savedSettings.labelVisible);

        hotseatSwitch.setChecked(savedSettings.hideHotseatText);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Updates the preview, the manager and the working state. The preview only accepts positions 0
     * to 3, but the position is recorded whatever it is.
     */
    private void selectTypeface(int position) {
        applyTypeface(position);
        iconLayoutManager.setTextTypeface(position);
        workingSettings.typeface = position;
    }

    private void applyTypeface(int position) {
        // Positions 0 to 3 match the four faces that the adapter renders, and any other value
        // leaves the preview unchanged.
        if (position < 0 || position > 3) {
            return;
        }
        Typeface typeface = DeviceProfile.typefaceFor(position);
        for(BubbleTextView view:previewIcons)
            view.setTypeface(typeface);
    }

    /**
     * Lists typefaceNames and draws each entry in the face that applyTypeface uses for that
     * position.
     */
    public class TypefaceAdapter extends BaseAdapter {
        private final Context context;

        public TypefaceAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return typefaceNames.length;
        }

        @Override
        public Object getItem(int position) {
            return typefaceNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated on every call and convertView is not reused. Positions
            // beyond 3 keep the layout's own typeface.
            View itemView = View.inflate(getActivity(), R.layout.preference_icon_setting_spinner_item, null);
            TextView typefaceText = (TextView) itemView.findViewById(R.id.text_typeface);
            switch (position) {
                case 0:
                    typefaceText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                    break;
                case 1:
                    typefaceText.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                    break;
                case 2:
                    typefaceText.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
                    break;
                case 3:
                    typefaceText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                    break;
            }
            typefaceText.setText(typefaceNames[position]);
            return typefaceText;
        }
    }
}
