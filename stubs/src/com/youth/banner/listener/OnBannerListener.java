// Stand-in for the youth Banner library (com.youth.banner), which no registry serves.
package com.youth.banner.listener;

/** Told which page of the banner was tapped. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
