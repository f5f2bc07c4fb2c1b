/*
 * Concrete record manager that supplies the state BaseRecordWrapper reaches through overridden
 * accessors: the "preview" and "record" handler proxies from HandlerManager, the list of recorded
 * sections and the video SurfaceView. The instance initializer fills the handlers and list and
 * sets the log tag. After it has run, the handler and list getters return non-null values, because
 * their setters reject null.
 */
package com.galviza.lannetro.duet.recoder;

import android.view.SurfaceView;

import com.galviza.lannetro.duet.model.SubSection;
import com.galviza.lannetro.duet.utils.HandlerManager;
import com.galviza.lannetro.duet.utils.HandlerManager.HandlerProxy;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

import java.util.ArrayList;

@Metadata
public final class MediaRecordManager extends BaseRecordWrapper {
    private HandlerProxy mPreviewHandler;
    private HandlerProxy mRecordHandler;
    /**
     * Recorded sections; starts empty, and setMPaths replaces the whole list rather than its
     * contents.
     */
    private ArrayList<SubSection> mPaths;
    private SurfaceView videoSurfaceView;

    @Override
    public HandlerProxy getMPreviewHandler() {
        return mPreviewHandler;
    }

    @Override
    public void setMPreviewHandler(HandlerProxy value) {
        // A null handler is rejected here, so getMPreviewHandler keeps returning the handler set
        // last.
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        mPreviewHandler = value;
    }

    @Override
    public HandlerProxy getMRecordHandler() {
        return mRecordHandler;
    }

    @Override
    public void setMRecordHandler(HandlerProxy value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        mRecordHandler = value;
    }

    @Override
    public ArrayList<SubSection> getMPaths() {
        return mPaths;
    }

    @Override
    public void setMPaths(ArrayList<SubSection> value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        mPaths = value;
    }

    @Override
    public SurfaceView getVideoSurfaceView() {
        return videoSurfaceView;
    }

    @Override
    public void setVideoSurfaceView(SurfaceView value) {
        // Unlike the other setters, this one accepts null.
        videoSurfaceView = value;
    }

    {
        // Handlers are looked up by name; the check on the next line throws at once if
        // HandlerManager returns null for "preview", and the same holds for "record" below.
        HandlerProxy handler = HandlerManager.getInstance().getHandler("preview");
        Intrinsics.checkNotNullExpressionValue(handler, "HandlerManager.getInstance().getHandler(\"preview\")");
        mPreviewHandler = handler;
        handler = HandlerManager.getInstance().getHandler("record");
        Intrinsics.checkNotNullExpressionValue(handler, "HandlerManager.getInstance().getHandler(\"record\")");
        mRecordHandler = handler;
        mPaths = new ArrayList<SubSection>();
        // The tag lives on BaseRecordWrapper's companion, so it is shared, and each new
        // MediaRecordManager writes it again.
        BaseRecordWrapper.Companion.setTAG("LSRecordManager");
    }
}
