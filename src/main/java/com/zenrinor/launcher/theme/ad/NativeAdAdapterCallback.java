package com.zenrinor.launcher.theme.ad;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;

/**
 * what a list adapter does for the native ad rows placed among its items
 */
public interface NativeAdAdapterCallback {

    RecyclerView.ViewHolder createAdViewHolder(ViewGroup parent);

    void bindAdViewHolder(RecyclerView.ViewHolder holder, FacebookNativeAdBean facebookNativeAdBean);
}
