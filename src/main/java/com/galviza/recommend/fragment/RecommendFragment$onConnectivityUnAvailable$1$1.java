package com.galviza.recommend.fragment;

final class RecommendFragment$onConnectivityUnAvailable$1$1 implements Runnable {
    final RecommendFragment$onConnectivityUnAvailable$1 owner;

    RecommendFragment$onConnectivityUnAvailable$1$1(RecommendFragment$onConnectivityUnAvailable$1 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Shows the tip and hides the tabs, the same as initFromCache does when it starts offline.
        this.owner.fragment.showNetworkTip();
        this.owner.fragment.hideTabLayout();
    }
}
