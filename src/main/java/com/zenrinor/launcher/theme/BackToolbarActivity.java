package com.zenrinor.launcher.theme;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenrinor.theme.clash_of_kings.R;

/**
 * a store screen whose layout's toolbar is its action bar, with a back arrow that closes it
 */
public class BackToolbarActivity extends AppCompatActivity {

    protected void setContentViewWithToolbar(int layoutId) {
        setContentView(layoutId);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
