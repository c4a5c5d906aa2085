/*
 * Shows the icon layout settings as one fragment that fills the activity's content view, under the
 * icon layout title.
 */
package com.zenrinor.launcher.preference;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenrinor.theme.clash_of_kings.R;

/**
 * the launcher's settings screen: hosts IconLayoutFragment
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.icon_layout_title);
        // Only on a fresh start, because after a recreation the fragment manager restores the
        // fragment itself and a second replace would throw away its state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new IconLayoutFragment()).commit();
        }
    }
}
