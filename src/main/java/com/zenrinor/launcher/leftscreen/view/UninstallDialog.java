/*
 * Built from its layout in onCreate. The result line comes from a plural string, where count picks
 * the form and fills the first placeholder and the freed size fills the second. Then come the ad's
 * title and body, and the ad view is registered with the native ad for its interaction.
 */
package com.zenrinor.launcher.leftscreen.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.zenrinor.theme.clash_of_kings.R;

/**
 * after uninstalls: how much space the removed apps freed, above a native ad
 */
public class UninstallDialog extends Dialog {

    private final NativeAd nativeAd;
    private final String freedSize;
    private final int count;

    /**
     * nativeAd is used without a check in onCreate, so it must not be null.
     */
    public UninstallDialog(Context context, NativeAd nativeAd, String freedSize, int count) {
        super(context);
        this.nativeAd = nativeAd;
        this.freedSize = freedSize;
        this.count = count;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.left_screen_uninstall_dialog);
        ((TextView) findViewById(R.id.uninstall_result)).setText(getContext().getResources()
                .getQuantityString(R.plurals.left_screen_uninstall_result, count, count, freedSize));
        ((TextView) findViewById(R.id.ad_title)).setText(nativeAd.getAdTitle());
        ((TextView) findViewById(R.id.ad_body)).setText(nativeAd.getAdBody());
        nativeAd.registerViewForInteraction(findViewById(R.id.ad_view));
    }
}
