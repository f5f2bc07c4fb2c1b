package com.galviza.recommend.fragment;

import androidx.fragment.app.FragmentActivity;

import com.lannetro.statistics.upload.InetUtil;

import kotlin.jvm.internal.Intrinsics;

final class RecommendFragment$onConnectivityUnAvailable$1 implements Runnable {
    final RecommendFragment fragment;

    @Override
    public final void run() {
        // When the fragment is detached, the activity is null and the network type is read with a
        // null context.
        FragmentActivity activity = this.fragment.getActivity();
        String str = InetUtil.getNetworkType(activity != null ? activity.getApplicationContext() : null);
        // Only "none" or "offline" count as down, so a brief drop that has since recovered leaves
        // the UI alone.
        if (Intrinsics.areEqual((Object) str, (Object) "none") || Intrinsics.areEqual((Object) str, (Object) "offline")) {
            this.fragment.runOnUiThread(new RecommendFragment$onConnectivityUnAvailable$1$1(this));
        }

    }

    RecommendFragment$onConnectivityUnAvailable$1(RecommendFragment fragment) {
        this.fragment = fragment;
    }
}
