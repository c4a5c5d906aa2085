/*
 * Builds a list dialog of targets from ShareAppManager and, when one is picked, starts sharing the
 * image at url with the title and package name. An empty target shows as a "more" row with no
 * icon. No handler is passed, so the share sends no progress messages.
 */
package com.zenrinor.launcher.share;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenrinor.theme.clash_of_kings.R;

import java.util.List;

/**
 * the list of every app the image can be shared to; picking one shares it there
 */
public class ShareDialog {

    public static final int TYPE_THEME = 1;

    private final String url;
    private final Context context;
    private final int type;
    private final String pkgName;
    private final String title;

    public ShareDialog(String url, Context context, int type, String pkgName, String title) {
        this.url = url;
        this.context = context;
        this.type = type;
        this.pkgName = pkgName;
        this.title = title;
    }

    public void show() {
        final ShareAppManager manager = new ShareAppManager(context);
        final List<ShareTarget> targets = manager.buildTargets(manager.queryApps());
        // simple_list_item_1 inflates a single TextView, so super.getView's result can be cast and
        // its text replaced.
        ArrayAdapter<ShareTarget> adapter = new ArrayAdapter<ShareTarget>(context, android.R.layout.simple_list_item_1, targets) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                ShareTarget target = getItem(position);
                // A null label marks an empty target, which is shown with the share_more string.
                view.setText(target.getLabel() != null ? target.getLabel() : context.getString(R.string.share_more));
                if (target.getIcon() != null) {
                    // setCompoundDrawables uses the drawable's bounds as they are, so the icon is
                    // first sized to share_icon_size.
                    int size = context.getResources().getDimensionPixelSize(R.dimen.share_icon_size);
                    target.getIcon().setBounds(0, 0, size, size);
                }
                // Passing a null icon also clears any icon left over on a recycled row.
                view.setCompoundDrawables(target.getIcon(), null, null, null);
                return view;
            }
        };
        new AlertDialog.Builder(context).setTitle(R.string.share_title).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the position in targets, the same list the adapter shows.
                manager.share(targets.get(which), title, type, pkgName, url, null);
            }
        }).show();
    }
}
