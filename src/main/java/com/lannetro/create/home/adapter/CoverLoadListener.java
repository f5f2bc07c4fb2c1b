/*
 * Glide listener that times one cover image request and reports its outcome. When the load
 * finishes or fails, it passes the start time and URL, plus "success" or "failed", to
 * MvModelAdapter.reportCoverLoad, which records the statistics event. Both callbacks return false,
 * so Glide still applies the result to the target itself.
 */
package com.lannetro.create.home.adapter;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lannetro.create.home.bean.MvModel;
import com.lannetro.create.home.widget.MvModelView;

public final class CoverLoadListener implements RequestListener {

    /**
     * Wall-clock milliseconds taken just before the request was issued; the adapter subtracts it
     * from the finish time to get the duration.
     */
    final long startTime;
    final String coverUrl;
    final MvModelView mvView;
    final MvModelAdapter adapter;
    final MvModel model;
    final boolean animatedCover;

    CoverLoadListener(long startTime, String coverUrl, MvModelView mvView, MvModelAdapter adapter,
                      MvModel model, boolean animatedCover) {
        this.startTime = startTime;
        this.coverUrl = coverUrl;
        this.mvView = mvView;
        this.adapter = adapter;
        this.model = model;
        this.animatedCover = animatedCover;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource,
                                   boolean isFirstResource) {
        // The cast assumes the request loads Drawables, as the adapter's Glide call into an
        // ImageView does; any other resource type would throw ClassCastException here.
        return reportCoverSuccess((Drawable) resource, model, target, dataSource, isFirstResource);
    }

    @Override
    public boolean onLoadFailed(GlideException exception, Object model, Target target, boolean isFirstResource) {
        MvModelAdapter.reportCoverLoad(adapter, startTime, coverUrl, "failed");
        // Returning false leaves failure handling to Glide, so any error placeholder set on the
        // request is still shown.
        return false;
    }


    public boolean reportCoverSuccess(Drawable drawable, Object obj, Target<Drawable> target,
                                      DataSource dataSource, boolean isFirstResource) {
        MvModelAdapter.reportCoverLoad(adapter, startTime, coverUrl, "success");
        return false;
    }
}
