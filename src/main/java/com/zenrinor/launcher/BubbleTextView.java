/*
 * Shows an app icon above its label and styles both from the running launcher's DeviceProfile, so
 * the launcher must be registered with AppConstants before applyFromIconLayoutSetting is called.
 * The colour last asked for is kept apart from the colour drawn. Hiding the label turns the text
 * transparent without losing its colour. A colour set while the label is hidden waits until it is
 * shown again.
 */
package com.zenrinor.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * an app icon with its label below, drawn with the launcher's icon layout (DeviceProfile)
 */
public class BubbleTextView extends TextView {

    /**
     * the colour to show while the label is visible; white until a colour is set.
     */
    private int textColor = Color.WHITE;

    private boolean textHidden;

    public BubbleTextView(Context context) {
        super(context);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * the icon above the label, at size x size pixels
     */
    public void setIcon(Drawable icon, int size) {
        // setCompoundDrawables draws with whatever bounds the drawable already has, so they are
        // set here to the wanted square.
        icon.setBounds(0, 0, size, size);
        setCompoundDrawables(null, icon, null, null);
    }

    /**
     * the icon and title at the running launcher's icon size, label size, typeface, colour, shadow
     * and label visibility
     */
    public void applyFromIconLayoutSetting(Bitmap icon, String title) {
        applyFromIconLayoutSetting(icon, title, AppConstants.getInstance().getLauncher().getDeviceProfile().iconLabelVisible);
    }

    /**
     * the same with the label shown only when labelVisible (the dock's labels can be hidden on
     * their own)
     */
    public void applyFromIconLayoutSetting(Bitmap icon, String title, boolean labelVisible) {
        DeviceProfile profile = AppConstants.getInstance().getLauncher().getDeviceProfile();
        setIcon(new BitmapDrawable(getResources(), icon), profile.iconSizePx);
        setText(title);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, profile.iconTextSizePx);
        setTypeface(profile.iconTypeface);
        setTextColor(profile.iconTextColor);
        // the else branch clears any shadow from an earlier call, which matters when a grid reuses
        // this view for another app or the settings change.
        if (profile.iconTextShadow && labelVisible) {
            setShadowLayer(4, 0, 2, 0xDD000000);
        } else {
            setShadowLayer(0, 0, 0, 0);
        }
        // this comes after setTextColor stored the profile colour, so that colour is the one
        // restored when the label is shown.
        setTextVisibility(labelVisible);
    }

    /**
     * a hidden label keeps its place but is drawn transparent; its colour comes back when shown
     */
    public void setTextVisibility(boolean visible) {
        textHidden = !visible;
        super.setTextColor(visible ? textColor : Color.TRANSPARENT);
    }

    @Override
    public void setTextColor(int color) {
        textColor = color;
        // while hidden, only the stored colour changes and the drawn text stays transparent.
        super.setTextColor(textHidden ? Color.TRANSPARENT : color);
    }
}
