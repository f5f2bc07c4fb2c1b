/*
 * Lets the user choose a time range of a video and either returns it to the caller or, in
 * speed-crop mode, transcodes and publishes it. ExoPlayer, reading through a shared disk cache,
 * plays the file on a TextureView. A two-thumb VideoSeekBar and a scrolling thumbnail strip both
 * move startTime and endTime. A Handler loop polls the player every 50 ms to draw progress and
 * jump back to startTime once endTime is reached. When storage permission is missing, onCreate
 * skips the thumbnail strip and onRequestPermissionsResult repeats the setup steps once access is
 * granted.
 */
package com.talriza.chat.camera.recorder.activity.crop;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aliyun.common.utils.DensityUtil;
import com.aliyun.quview.FanProgressBar;
import com.aliyun.quview.HorizontalListView;
import com.aliyun.quview.SizeChangedNotifier;
import com.aliyun.quview.VideoSeekBar;
import com.aliyun.quview.VideoTrimFrameLayout;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.galviza.LannetroTranscoder;
import com.galviza.mobileffmpeg.Statistics;
import com.galviza.mobileffmpeg.Transcoder;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.downloadstatus.simple.service.FileObserverService;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.appcore.PermissionUtils;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.fragment.BaseSupportActivity;
import com.talriza.chat.base.fragment.ConfirmDialog;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.camera.edit.adapter.ThumbnailAdapter;
import com.talriza.chat.camera.edit.thumbnail.VideoClip;
import com.talriza.chat.camera.edit.widget.SorptionLayout;
import com.talriza.chat.camera.project.VideoFrameRateReader;
import com.talriza.chat.camera.recorder.activity.progress.ProgressDialog;
import com.talriza.chat.camera.recorder.common.util.BitmapSaver;
import com.talriza.chat.camera.recorder.cover.album.scroll.CoverScrollTracker;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.recommend.popular.viewmodel.PermissionViewModel;
import com.talriza.chat.recommend.popular.viewmodel2.SelectionList;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.FileUtil2;
import com.talriza.chat.util2.ViewAnimator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own Handler callback, TextureView listener, seek-bar listener and trim-frame
 * listener, so every UI and player event goes through the range fields below. Those fields are
 * read and written from these callbacks and from the polling loop.
 */
public class SpeedVideoCropActivity extends BaseSupportActivity implements MediaPlayer.OnVideoSizeChangedListener,
        Handler.Callback, TextureView.SurfaceTextureListener, View.OnClickListener, HorizontalListView.OnScrollCallBack,
        SizeChangedNotifier.Listener, VideoSeekBar.SeekBarChangeListener, VideoTrimFrameLayout.OnVideoScrollCallBack {
    private static final String TAG = "VideoCropActivity";

    /**
     * Message codes for the Handler. They share numeric values with the STATE_ constants, but
     * msg.what and playState are compared separately, so the overlap never mixes them.
     */
    private static final int MSG_START_RECORD_PROGRESS = 1000;
    private static final int MSG_PAUSE_RECORD = 1001;
    /**
     * playState starts at STATE_NULL; onVideoSingleTapUp, onResume, onPause and MSG_PAUSE_RECORD
     * move it between STATE_PLAY and STATE_PAUSE.
     */
    private static final int STATE_NULL = 1003;
    private static final int STATE_PLAY = 1000;
    private static final int STATE_PAUSE = 1001;

    private int screenWidth;
    private int contentHeight;
    private String videoPath;
    private int metaRotation;
    private String videoWidthText;
    private String videoHeightText;
    /**
     * Length of the source in ms, taken from metadata only while it is still 0, so a second
     * loadVideoMetadata call keeps the first value.
     */
    private long videoDuration = 0;
    private int currentPosition;
    private int videoWidth;
    private int videoHeight;
    private long lastScrollOffset = 0;
    private int durationLimitDefault = 60000;
    /**
     * originStartTime and originEndTime hold the last range the user settled on; setupPlayer and
     * onConfirmClick copy them back into startTime and endTime whenever they are positive.
     */
    private long originStartTime;
    private long originEndTime;
    private long startTime;
    private long endTime;
    /**
     * Times mapped from the thumbs' x at the previous position event, so each event adds only the
     * movement since then rather than the whole offset.
     */
    private long previousLeftTime;
    private long previousRightTime;
    /**
     * Milliseconds represented by the full thumb track: the smaller of videoDuration and
     * maxSelectMs.
     */
    private long maxSelectDuration;
    private long selectedDuration;
    private boolean isTouching = false;
    private long originalDuration = 0;
    /**
     * playbackStartTime and playbackWallClock record where and when startPlayback last began.
     */
    private long playbackStartTime;
    private long playbackWallClock;
    private boolean isPaused = false;
    private boolean needsPermission = false;
    private FanProgressBar cropProgressBar;
    private FrameLayout cropProgressBg;
    private ProgressDialog progressDialog;
    private boolean isCropping = false;
    private boolean hasError = false;
    /**
     * Static wall-clock marks around a transcode; their difference becomes the cost reported by
     * reportCropEvent.
     */
    private static long cropStartMillis;
    private static long cropEndMillis;
    private PermissionViewModel permissionViewModel;
    private MediaInfo mediaInfo;
    private int fromType = 0;
    private int playState = STATE_NULL;
    private int action = 0;
    private RecyclerView thumbnailRecycler;
    private ThumbnailAdapter thumbnailAdapter;
    /**
     * Bounds that onVideoScroll compares the texture view's size against; horizontalOffset and
     * verticalOffset are the pan amounts it accumulates.
     */
    private int viewWidth;
    private int viewHeight;
    private int horizontalOffset;
    private int verticalOffset;
    private String cropUri;
    private List<VideoClip> thumbnailItems;
    private int targetFrameRate;
    private int encodeProfile;
    private int encodeLevel = 2;
    private int sourceFrameRate;
    private int rotation;
    private VideoQuality qualityDefault = VideoQuality.SSD;
    private AfUploadVideoInfo uploadInfo;
    /**
     * 5 dp in pixels, used as the stroke width and offset of the crop progress ring.
     */
    private static int thumbSpacing;
    private TextView durationText;
    private TextView selectTimeText;
    /**
     * Pixel width of the thumb track (screen width minus 40 dp); x positions are divided by it to
     * become times.
     */
    private int thumbTrackWidth;
    private VideoSeekBar seekBar;
    private CoverScrollTracker timelineBar;
    /**
     * minSelectMs is 3.1 s; maxSelectMs is 1,800,000 ms, which is 30 minutes, the same upper bound
     * validateAndCrop enforces.
     */
    private int minSelectMs = 3100;
    private int maxSelectMs = 180 * 1000 * 10;
    /**
     * Set when a seek-bar drag ends, so the next resumePlayback restarts from startTime instead of
     * continuing.
     */
    private boolean isSeeking = false;
    private int outputWidth = 540;
    private int outputHeight = 960;
    // Playback speed applied to seek positions
    private float playSpeed = 1.0F;
    private final Point screenSize = new Point();
    public static final VideoDisplayMode displayModeScale = VideoDisplayMode.SCALE;
    public static final VideoDisplayMode displayModeFill = VideoDisplayMode.FILL;
    private VideoDisplayMode displayMode = VideoDisplayMode.FILL;
    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer exoPlayer;
    private DefaultExtractorsFactory extractorsFactory;
    private File cacheDir;
    /**
     * Static so every instance in the process shares one SimpleCache; ExoPlayer allows only one
     * SimpleCache per folder at a time.
     */
    private static SimpleCache videoCache;
    private TextureView textureView;
    private Surface surface;
    private View closeButton;
    /**
     * Created with this activity as its callback, so the polling messages run handleMessage on the
     * thread that built the activity.
     */
    private Handler handler = new Handler(this);
    private View playPauseButton;
    private ViewGroup bottomBarContainer;
    private View editSelectButton;
    /**
     * Never changed from false, so applyVideoSize recomputes the layout on every size report.
     */
    private boolean isSizeLockedDefault = false;
    private SorptionLayout surfaceContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen size is read before the layout is set, because initViews and initSelectionRange
        // need screenWidth.
        DeviceUtils.setFullScreen(this, true);
        permissionViewModel = ViewModelProviders.of(this).get(PermissionViewModel.class);
        permissionViewModel.getPermissionRequest().observe(this, selection -> handlePermissionState(selection));
        Point pt = new Point();
        getWindowManager().getDefaultDisplay().getSize(pt);
        screenSize.set(pt.x, pt.y);
        screenWidth = pt.x;
        // Height available below the status bar.
        contentHeight = pt.y - DeviceUtils.getStatusBarHeight(this);
        setContentView(R.layout.camera_activity_crop_speed);
        // Must run before loadVideoMetadata, since a crop_uri is turned into videoPath here when
        // permission is already held.
        needsPermission = readIntentAndRequestPermission();
        loadVideoMetadata();
        // initViews depends on videoDuration and mediaInfo, which the two calls above fill.
        initViews();
        initTextureView();
        // Without permission the metadata and clip list may be empty, so the strip is built later
        // in onRequestPermissionsResult.
        if (!needsPermission) {
            initThumbnailList();
        }
        initBaseView();
        // Runs after initViews, so the incoming mediaInfo still sets the starting range, while
        // this fresh object is the one onConfirmClick fills.
        if (isSpeedCropMode()) {
            rebuildMediaInfo();
        }
    }


    /**
     * Builds a MediaInfo for the whole file, with duration set to the full length and a fixed mp4
     * mime type. This object is what transcodeVideo, onCropSkipped and openPublish later read.
     */
    private void rebuildMediaInfo() {
        mediaInfo = new MediaInfo();
        mediaInfo.duration = (int) originalDuration;
        mediaInfo.filePath = videoPath;
        mediaInfo.mimeType = "video/mp4";
    }

    /** The trim bar takes horizontal drags, so the edge swipe that closes the page is off. */
    private void initBaseView() {
        setSwipeBackEnable(false);
    }


    /**
     * Reads the launch extras and returns true only when storage permission is missing, a uri or
     * path was given, and the SDK is 23 or higher, so that a runtime request with code 1002 has
     * gone out. Below 23 without permission it returns false and setup goes on as usual.
     */
    private boolean readIntentAndRequestPermission() {
        action = getIntent().getIntExtra("action", 0);
        videoPath = getIntent().getStringExtra("video_path");
        cropUri = getIntent().getStringExtra("crop_uri");
        fromType = getIntent().getIntExtra("key_from_type", 0);
        Intent in = getIntent();
        // upload_video_param is needed only for the publish step in speed-crop mode; when absent
        // uploadInfo stays null and no publish happens.
        if (in.getSerializableExtra("upload_video_param") != null) {
            uploadInfo = (AfUploadVideoInfo) in.getSerializableExtra("upload_video_param");
        }
        // A missing extras Bundle or a value of another type throws here and leaves mediaInfo
        // null, which later makes onConfirmClick do nothing.
        try {
            mediaInfo = (MediaInfo) getIntent().getExtras().getSerializable("args_key_info");
        } catch (Exception e) {
            mediaInfo = null;
        }
        if (PermissionUtils.hasStoragePermission(getBaseContext())) {
            if (!TextUtils.isEmpty(cropUri)) {
                // The uri wins over any video_path extra whenever permission is already held; SimpleExoPlayer
                // empty result only shows a toast and leaves videoPath empty.
                videoPath = CommonUtils.getPathFromUri(this, Uri.parse(cropUri));
                if (TextUtils.isEmpty(videoPath)) {
                    showToastRes(R.string.file_not_exist);
                }
            }
            // Permission already held, so onCreate can build the thumbnail strip at once.
            return false;
        }
        // With neither source given there is nothing to read, so no permission is requested.
        if (!TextUtils.isEmpty(cropUri) || !TextUtils.isEmpty(videoPath)) {
            if (Build.VERSION.SDK_INT >= 23) {
                PermissionUtils.requestStoragePermission(this, 1002);
                return true;
            }
        }
        return false;
    }


    /**
     * Resets the encode defaults, then reads rotation, size and duration of the video and wraps it
     * as the single clip the thumbnail adapter shows. Any failure, such as no source or a missing
     * metadata key making parseInt throw, is swallowed, so fields keep their earlier values.
     */
    private void loadVideoMetadata() {
        encodeLevel = 2;
        displayMode = VideoDisplayMode.FILL;
        qualityDefault = VideoQuality.SSD;
        sourceFrameRate = 30;
        rotation = 0;
        targetFrameRate = 25;
        encodeProfile = 2;
        hasError = false;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // A file path takes priority; the uri is used only when no path is known.
            if (!TextUtils.isEmpty(videoPath)) {
                retriever.setDataSource(videoPath);
            } else if (!TextUtils.isEmpty(cropUri)) {
                retriever.setDataSource(getApplicationContext(), Uri.parse(cropUri));
            }
            // extractMetadata returns a String, so a missing key throws in parseInt and ends the
            // whole read.
            metaRotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            videoWidthText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoHeightText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (videoDuration == 0) {
                videoDuration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            }
            // originalDuration is the bound onScrollSettled and rebuildMediaInfo use for the
            // file's end.
            originalDuration = videoDuration;
            videoWidth = Integer.parseInt(videoWidthText);
            videoHeight = Integer.parseInt(videoHeightText);
            thumbnailItems = new ArrayList<>();
            VideoClip clip = new VideoClip();
            clip.setPath(videoPath);
            clip.setTrackIndex(1);
            clip.setDuration(videoDuration);
            thumbnailItems.add(clip);
            retriever.release();
        } catch (Exception ignored) {

        }
    }


    /**
     * Finds and wires the views, then sets the first range. updateDurationText must come before
     * initSelectionRange's check below, because it fills originStartTime and originEndTime.
     */
    private void initViews() {
        // Pads the root by the status bar height, since onCreate made the window full screen.
        DeviceUtils.addStatusBarPadding((ViewGroup) findViewById(R.id.editor_root_view));
        thumbSpacing = DensityUtil.dip2px(this, 5.0f);
        seekBar = findViewById(R.id.aliyun_seek_bar);
        seekBar.setSeekBarChangeListener(this);
        thumbnailRecycler = findViewById(R.id.aliyun_video_tailor_image_list);
        closeButton = findViewById(R.id.editor_close);
        closeButton.setOnClickListener(this);
        editSelectButton = findViewById(R.id.editor_select);
        editSelectButton.setOnClickListener(this);
        durationText = findViewById(R.id.aliyun_duration_txt);
        selectTimeText = findViewById(R.id.tv_time_select);
        updateDurationText(true);
        cropProgressBg = findViewById(R.id.aliyun_crop_progress_bg);
        cropProgressBg.setVisibility(View.GONE);
        cropProgressBar = findViewById(R.id.aliyun_crop_progress);
        // Ring radius is half of 40 dp less half the spacing; at density 2 that is 80 / 2 - 10 / 2
        // = 35 px.
        int progressSize = DensityUtil.dip2px(this, 40.0f) / 2 - thumbSpacing / 2;
        cropProgressBar.setOutRadius(progressSize);
        cropProgressBar.setOffset(thumbSpacing / 2, thumbSpacing / 2);
        cropProgressBar.setOutStrokeWidth(thumbSpacing);
        playPauseButton = findViewById(R.id.crop_play_pause);
        bottomBarContainer = findViewById(R.id.ugc_edit_bottom_bar_container);
        // Sets maxSelectDuration and thumbTrackWidth, which the delayed runnable below relies on.
        initSelectionRange();
        // When a stored range ends before the video does, the thumbs are preset in percent: start
        // 10,000 and end 40,000 of 60,000 ms give 16 and 66.
        if (originEndTime != videoDuration) {
            int startProgress = (int) ((1.0d * originStartTime / videoDuration) * 100);
            int endProgress = (int) ((1.0d * originEndTime / videoDuration) * 100);
            seekBar.setStartEndProgress(startProgress, endProgress);
            // After 200 ms the right thumb's x is turned back into time and stored, so the first
            // right-thumb drag applies only its own movement.
            seekBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    float rightX = seekBar.getrightThumbX();
                    previousRightTime = (long) (maxSelectDuration * rightX / thumbTrackWidth);
                }
            }, 200);
        }
    }

    /**
     * Sets the minimum thumb gap and the first range, then shows seconds. With init true the text
     * shows the whole video length; otherwise it shows the selected length.
     */
    private void updateDurationText(boolean init) {
        // Minimum distance between the thumbs, capped at 80
        int progressSize;
        // For a 60,000 ms video: 3100 / 60000 * 80 = 4.13, truncated to 4, plus 1, so the thumbs
        // stay 5 units apart. Videos shorter than minSelectMs get the full 80.
        if (videoDuration >= minSelectMs) {
            progressSize = (int) ((float) minSelectMs / (videoDuration >= maxSelectMs? maxSelectMs: videoDuration) * 80.0f) + 1;
        }
        else progressSize = 80;

        seekBar.setProgressMinDiff(Math.min(progressSize, 80));
        // Three cases for the first range: longer than 30 minutes selects the first 30; a
        // passed-in mediaInfo supplies its stored start and length; otherwise the whole video is
        // selected.
        if (videoDuration > maxSelectMs) {
            startTime = 0;
            endTime = startTime + maxSelectMs;
        } else if (mediaInfo != null) {
            startTime = originStartTime = mediaInfo.startTime;
            // Seeds previousLeftTime so the first left-thumb delta starts from the stored start
            // rather than from 0.
            if (startTime > 0) {
                previousLeftTime = startTime;
            }
            endTime = originEndTime = originStartTime + mediaInfo.duration;
        } else {
            startTime = 0;
            endTime = startTime + videoDuration;
        }
        // Rounded to whole seconds: 59,500 ms shows as 60.
        int duration = Math.round(videoDuration / 1000.0f);
        if (!init) {
            duration = Math.round((endTime - startTime) / 1000.0f);
        }
        String hint;
        hint = String.format(getResources().getString(R.string.selected_s), duration);
        durationText.setText(hint);
    }

    /**
     * Builds a horizontal strip of nine thumbnails per screen width and hooks CoverScrollTracker
     * to it. A fling pauses playback; once the scroll settles, the range is shifted so that it
     * starts at the new position.
     */
    private void initThumbnailList() {
        int itemHeight = getResources()
                .getDimensionPixelOffset(R.dimen.speed_crop_video_bitmap_height);
        thumbnailRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        int thumbTotalWidth = DeviceUtils.getScreenWidth(this) - DeviceUtils.dipToPx(this, 40);
        // At 1080 px wide and density 3, (1080 - 120) / 9 = 106 px per thumbnail.
        int thumbItemWidth = thumbTotalWidth / 9;
        thumbnailAdapter = new ThumbnailAdapter(this, thumbnailItems, 9, thumbItemWidth, itemHeight, thumbnailRecycler);
        thumbnailRecycler.setAdapter(thumbnailAdapter);
        timelineBar = new CoverScrollTracker(videoDuration, thumbItemWidth);
        timelineBar.attach(thumbnailRecycler);
        timelineBar.setListener(new CoverScrollTracker.ProgressListener() {
            @Override
            public void onProgress(long progress) {
                Log.d(TAG, "onTimelineBarSeek" + (endTime - startTime) + "duration=" + progress);
                // Playback stays paused for the whole drag and restarts only in onScrollSettled.
                pausePlayback();
            }

            @Override
            public void onScrollSettled(long progress) {
                Log.d(TAG, "onTimelineBarSeekFinish" + (endTime - startTime) + " duration=" + progress);
                // New start is the tracker's progress plus its current duration, and it becomes
                // the stored start as well.
                startTime = progress;
                startTime += timelineBar.getCurrentDuration();
                originStartTime = startTime;
                // The length is kept when it still fits. Otherwise the end is clamped to the
                // file's end and the length shrinks: progress 50,000, length 15,000 in a 60,000 ms
                // file gives end 60,000 and length 10,000 when the tracker's current duration is
                // 0.
                if (progress + selectedDuration < originalDuration) {
                    endTime = startTime + selectedDuration;
                    originEndTime = endTime;
                } else {
                    endTime = originalDuration;
                    originEndTime = endTime;
                    selectedDuration = endTime - startTime;
                }
                Log.d(TAG, "快速滑动后开始时间" + startTime + " 时间长度=" + selectedDuration + " 开关滑动的时间和距离" + timelineBar.getCurrentDuration() + "，" + timelineBar.getProgress());
                startPlayback();
            }
        });
    }

    /**
     * The track represents at most 30 minutes; a 20-minute video (1,200,000 ms) maps entirely, and
     * the selection starts as all of it.
     */
    private void initSelectionRange() {
        long initialDuration = videoDuration;
        maxSelectDuration = initialDuration > maxSelectMs ? maxSelectMs : initialDuration;
        selectedDuration = maxSelectDuration;
        thumbTrackWidth = screenWidth - DeviceUtils.dipToPx(getApplicationContext(), 40);
    }

    /**
     * The player is created only from onSurfaceTextureAvailable, once this listener is attached
     * and a surface exists.
     */
    public void initTextureView() {
        textureView = findViewById(R.id.aliyun_video_textureview);
        surfaceContainer = findViewById(R.id.editor_surface_container);
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * fromType comes from the key_from_type extra; 2 selects the transcode-and-publish flow.
     */
    private boolean isSpeedCropMode() {
        return fromType == 2;
    }

    /**
     * Creates the extractor and data-source factories once per activity and reuses them; each call
     * returns a new progressive MediaSource for the given uri.
     */
    private MediaSource createMediaSource(Context context, Uri uri) {
        if (extractorsFactory == null) {
            extractorsFactory = new DefaultExtractorsFactory();
            extractorsFactory.setMp4ExtractorFlags(1);
        }
        if (dataSourceFactory == null) {
            dataSourceFactory = createDataSourceFactory(context);
        }
        return createMediaSourceWithCache(uri);
    }

    /**
     * A null context falls back to the application instance. Reads go through the disk cache, with
     * DefaultDataSourceFactory as the upstream source and getCacheKey's string as its user agent.
     */
    private DataSource.Factory createDataSourceFactory(Context context) {
        Context appContext = context == null ? VshowApplication.getInstance() : context;
        DefaultDataSourceFactory httpSource
                = new DefaultDataSourceFactory(appContext, getCacheKey(),
                null);
        com.google.android.exoplayer2.upstream.cache.Cache cache = getVideoCache(appContext);
        return createCacheDataSourceFactory(httpSource, cache);
    }


    /**
     * Synchronized lazy creation of the process-wide cache in a .crop_cache folder, with
     * least-recently-used eviction once the size limit is reached.
     */
    private synchronized com.google.android.exoplayer2.upstream.cache.Cache getVideoCache(Context context) {
        if (videoCache == null) {
            File parent = getCacheFolder(context);
            File cacheDir = new File(parent, ".crop_cache");
            // Cache limited to 50 MB
            LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(52428800L);
            byte[] keyBytes = "CACHE_SECRET_KEY".getBytes();
            videoCache = new SimpleCache(cacheDir, evictor, keyBytes);
        }
        return videoCache;
    }

    /**
     * Memoized per activity; falls back to internal cache storage when getExternalCacheDir returns
     * null, for example when external storage is unavailable.
     */
    private File getCacheFolder(Context context) {
        if (cacheDir == null) {
            File dir = context.getExternalCacheDir();
            cacheDir = dir == null ? context.getCacheDir() : dir;
        }
        return cacheDir;
    }

    /**
     * Progressive source over the cached data-source factory, checking every 256 KB whether
     * loading should continue and retrying failed loads at least 15 times.
     */
    private MediaSource createMediaSourceWithCache(Uri uri) {
        ProgressiveMediaSource.Factory builder
                = new ProgressiveMediaSource.Factory(dataSourceFactory);
        final int bufferSize = 256 * 1024;
        builder.setContinueLoadingCheckIntervalBytes(bufferSize);
        final int minLoadRetry = 15;
        builder.setLoadErrorHandlingPolicy(new com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy(minLoadRetry));
        builder.setExtractorsFactory(extractorsFactory);
        return builder.createMediaSource(uri);
    }

    /**
     * Wraps the upstream factory so that reads are served from and written into the given cache.
     */
    private CacheDataSourceFactory createCacheDataSourceFactory(
            DefaultDataSourceFactory upstreamFactory,
            com.google.android.exoplayer2.upstream.cache.Cache cache) {
        return new CacheDataSourceFactory(cache, upstreamFactory, 2);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // seekStart is false, so an existing player survives a surface that becomes available
        // again.
        setupPlayer(surfaceTexture, false);
    }

    /**
     * Builds a fresh player when none exists or when seekStart forces it (the permission path
     * passes true to pick up the newly resolved path). The old player is released first, then the
     * new one is prepared, seeked to the stored start and set playing, and the polling loop
     * starts.
     */
    private void setupPlayer(SurfaceTexture surfaceTexture, boolean seekStart) {
        if (exoPlayer == null || seekStart) {
            releasePlayer();
            surface = new Surface(surfaceTexture);
            exoPlayer = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this))
                    .setTrackSelector(new DefaultTrackSelector(this,
                            new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory()))
                    .setLoadControl(new DefaultLoadControl())
                    .setBandwidthMeter(new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter.Builder(this).build())
                    .build();
            exoPlayer.setVideoTextureView(textureView);
            // With an empty path the player is built but never prepared, so nothing plays.
            if (!TextUtils.isEmpty(videoPath)) {
                MediaSource playbackSource = createMediaSource(this, Uri.parse(videoPath));
                exoPlayer.prepare(playbackSource);
            }
            exoPlayer.addListener(new com.google.android.exoplayer2.Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                }
            });

            // Size reports are posted to the UI thread because they change view layout params.
            exoPlayer.addVideoListener(new com.google.android.exoplayer2.video.VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    int videowidth = width;
                    int videoheight = height;
                    SpeedVideoCropActivity.this.runOnUiThread(() -> applyVideoSize(videowidth, videoheight));
                }

                private void applyVideoSize(int videowidth, int videoheight) {
                    ViewGroup.LayoutParams lp = textureView.getLayoutParams();
                    // isSizeLockedDefault is false, so this condition always holds and the layout
                    // is recomputed on every report.
                    if (lp != null && (lp.width != videowidth || lp.height != videoheight) || !isSizeLockedDefault) {
                        ViewGroup.LayoutParams playerParams = computeVideoLayoutParams(videowidth, videoheight);
                        if (playerParams != null) {
                            textureView.setLayoutParams(playerParams);
                        }
                    }
                }
            });
            // A stored start of 0 leaves the player at the beginning; a positive one seeks there
            // and restores the stored range.
            if (originStartTime>0) {
                exoPlayer.seekTo(originStartTime);
                startTime = originStartTime;
                endTime = originEndTime;
                playbackStartTime = startTime;
            }
            exoPlayer.setPlayWhenReady(true);
            Log.d(TAG, "播放器状态" + exoPlayer.getPlayWhenReady());
            // Starts the 50 ms progress loop in handleMessage.
            handler.sendEmptyMessage(MSG_START_RECORD_PROGRESS);
            playbackWallClock = System.currentTimeMillis();
            DeviceUtils.setProgressText(selectTimeText, (int) (exoPlayer.getCurrentPosition() - startTime), (int) (endTime - startTime));
        }
    }


    /**
     * Sizes the texture view to the video's aspect ratio inside surfaceContainer, centered,
     * rounding up. Wide videos at least as large as the container in both directions scale down by
     * the larger ratio; other wide and square videos match the container width; tall videos scale
     * by the larger ratio, whether up or down. Example: 1920x1080 in 1080x1920 gives width 1080
     * and height ceil(1080 / 1.78) = 608; 720x1280 in the same container grows to about 1080x1920.
     */
    private ViewGroup.LayoutParams computeVideoLayoutParams(int videoWidth, int videoHeight) {
        int layoutWidth;
        int layoutHeight;
        int playbackWidth = videoWidth;
        int playbackHeight = videoHeight;
        if (playbackHeight < playbackWidth) {
            if (playbackWidth >= surfaceContainer.getWidth()
                    && playbackHeight >= surfaceContainer.getHeight()) {
                float widthRatio = playbackWidth / (float) surfaceContainer.getWidth();
                float heightRatio = playbackHeight / (float) surfaceContainer.getHeight();
                float ratio = Math.max(widthRatio, heightRatio);
                layoutWidth = (int) Math.ceil(playbackWidth / ratio);
                layoutHeight = (int) Math.ceil(playbackHeight / ratio);
            } else {
                float widthRatio = playbackWidth / (float) surfaceContainer.getWidth();
                layoutWidth = surfaceContainer.getWidth();
                layoutHeight = (int) Math.ceil(playbackHeight / widthRatio);
            }
        } else if (playbackHeight == playbackWidth) {
            float widthRatio = playbackWidth / (float) surfaceContainer.getWidth();
            layoutWidth = surfaceContainer.getWidth();
            layoutHeight = (int) Math.ceil(playbackHeight / widthRatio);
        } else if (playbackWidth <= surfaceContainer.getWidth()
                && playbackHeight <= surfaceContainer.getHeight()) {
            float widthRatio = videoWidth / (float) surfaceContainer.getWidth();
            float heightRatio = playbackHeight / (float) surfaceContainer.getHeight();
            float ratio = Math.max(widthRatio, heightRatio);
            layoutWidth = (int) Math.ceil(playbackWidth / ratio);
            layoutHeight = (int) Math.ceil(playbackHeight / ratio);
        } else {
            float widthRatio = playbackWidth / (float) surfaceContainer.getWidth();
            float heightRatio = playbackHeight / (float) surfaceContainer.getHeight();
            float ratio = Math.max(widthRatio, heightRatio);
            layoutWidth = (int) Math.ceil(playbackWidth / ratio);
            layoutHeight = (int) Math.ceil(playbackHeight / ratio);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        releasePlayer();
        return false;
    }

    /**
     * Does nothing on a second call; the Surface is released only together with a player.
     */
    private void releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
            if (surface != null) {
                surface.release();
                surface = null;
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onSizeChanged(View view, int width, int height, int oldWidth, int oldHeight) {

    }

    @Override
    public void onSeekStart() {
        // Playback pauses while a thumb is dragged; the drag's seeks happen in onPositionChanged.
        pausePlayback();
    }

    @Override
    public void onSeekEnd() {
        // Flagged so that a later resumePlayback restarts from the new startTime.
        isSeeking = true;
        if (playState == STATE_PLAY) {
            startPlayback();
        }
    }

    /**
     * side 0 is the left thumb and 1 the right. A thumb's x becomes time as maxSelectDuration * x
     * / thumbTrackWidth, and only the change since the previous event is added to the range end.
     * The range is kept at least 3000 ms long, start stays at 0 or above, and end stays at
     * maxSelectDuration or below; afterwards the player seeks to the new start.
     */
    @Override
    public void onPositionChanged(float leftPos, float rightPos, int side) {
        Log.e(TAG, "onPositionChanged leftThumbX = " + leftPos + " rightThumbX = " + rightPos +"  whitchSide= "+side);
        if (side == 0) {
            // With 60,000 ms over 960 px, moving from x 96 to x 192 maps 6,000 to 12,000 ms, so
            // startTime grows by 6,000.
            long leftTime = (long) (maxSelectDuration * leftPos / thumbTrackWidth);
            long diff = leftTime - previousLeftTime;
            startTime+=diff;
            // The left thumb gives way when the range would drop under 3 s; the start is then
            // pinned 3000 ms before the end.
            if (endTime - startTime<3000){
                startTime =endTime-3000;
            }

            if (startTime < 0) {
                startTime = 0;
            }
            originStartTime = startTime;
            Log.d(TAG, "duration=" + (endTime - startTime) + " diff=" + diff + " mStartTime=" + startTime + ", mOriginDuration=" + originalDuration);
            // Keeps the strip's tracker in step with the left thumb.
            timelineBar.setProgress(leftPos);
            previousLeftTime = leftTime;
        } else if (side == 1) {
            long rightTime = (long) (maxSelectDuration * rightPos / thumbTrackWidth);
            long diff = rightTime - previousRightTime;
            Log.d(TAG, "duration=" + (endTime - startTime) + " diff=" + diff);
            endTime+=diff;
            if (endTime - startTime<3000){
                endTime =startTime+3000;
            }
            // The end is limited to maxSelectDuration, the time the full track width represents.
            if (endTime>maxSelectDuration){
                endTime = maxSelectDuration;
            }
            originEndTime =endTime;
            previousRightTime = rightTime;
        }
        selectedDuration = endTime - startTime;
        int selectedSeconds = Math.round(selectedDuration / 1000f);
        String duration = String.format(getResources().getString(R.string.selected_s), selectedSeconds);
        // Rounded seconds of 3 cover 2,500 to 3,499 ms, so the minimum-length hint appears
        // whenever the range sits near the 3 s floor.
        if (selectedSeconds == 3) {
            showToastRes(R.string.min_seconds_to_export);
        }
        durationText.setText(duration);

        if (exoPlayer != null) {
            // The seek position is startTime scaled by playSpeed.
            exoPlayer.seekTo((long) ((int) (startTime * playSpeed)));
        }
    }

    /**
     * Converts a drag of the trim frame into time and moves both ends by the same amount, keeping
     * the length. It acts only while isTouching is set and the slice distance is nonzero, which
     * also avoids a division by zero.
     */
    @Override
    public void onScrollDistance(Long scrollDifference, int elapsedTime) {
        if (!isTouching || seekBar == null || seekBar.getDefaultThumbSliceDistance() == 0) {
            return;
        }
        // With 60,000 ms over a slice distance of 600, an elapsed 60 px maps to 6,000 ms; against
        // a previous 4,000 that shifts the range by 2,000.
        long currentTime = maxSelectDuration * elapsedTime / seekBar.getDefaultThumbSliceDistance();
        long timeDiff = currentTime - lastScrollOffset;
        Log.d(TAG, "duration=" + (endTime - startTime) + ";dist=" + elapsedTime + "diff=" + timeDiff);
        if (timeDiff == 0) {
            return;
        }
        startTime += timeDiff;
        originStartTime = startTime;
        endTime += timeDiff;
        originEndTime = endTime;
        lastScrollOffset = currentTime;
        selectedDuration = endTime - startTime;
        startPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the player exists on the first resume, in which case resumePlayback returns
        // at once; the state is set to playing either way.
        resumePlayback();
        playState = STATE_PLAY;
    }

    @Override
    public int getPageId() {
        return 37;
    }

    @Override
    public HashMap<String, String> eventObjectId() {
        // The base map may be null, so a new one is made before the path id is added.
        HashMap<String, String> params = super.eventObjectId();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("generate_path_id", getPathID());
        return params;
    }

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing state is paused and remembered, so a user pause is not undone here.
        if (playState == STATE_PLAY) {
            pausePlayback();
            playState = STATE_PAUSE;
        }
        isPaused = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Asks the transcoder whether the file must be re-encoded. If so, it shows a progress dialog,
     * collects resolution, frame rate and bitrate for reporting, and transcodes to a new mp4 named
     * by the current millisecond. If no re-encode is needed it finishes at once, and a missing
     * file shows a toast; any other code does nothing.
     */
    private void transcodeVideo(MediaInfo videoInfo) {
        int codecCode = LannetroTranscoder.getInstance().needCrop(videoInfo.filePath);
        if (codecCode == AutoPlayStrings.CROP_NEEDED) {
            if (!isFinishing()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.show();
                progressDialog.updateProgress(0);
                String fileId = "" + System.currentTimeMillis();
                FileUtils2.createLannetroDirs();
                // Output goes into the app's video folder, which the line above creates if needed.
                String outputFile = FileUtils2.VIDEO_DIR + fileId + ".mp4";
                String resolution = "";
                String frameRate = "";
                String encodedQuality = "";
                // Fixed 540x960 target with both cropped sizes 0, passed as they are to cropVideo.
                int width = 540;
                int height = 960;
                int croppedWidth = 0;
                int croppedHeight = 0;
                cropStartMillis = System.currentTimeMillis();
                MediaMetadataRetriever mmd = new MediaMetadataRetriever();
                try {
                    mmd.setDataSource(videoInfo.filePath);
                    String videoWidth = mmd.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String videoHeight = mmd.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Below API 23 frameRate stays the empty string, not null, so the fallback
                        // reader further down runs only when the key is missing on newer devices.
                        frameRate = mmd.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
                    }
                    resolution = videoWidth + "*" + videoHeight;
                    // If getFileSize returns 7,680,000 for a 60,000 ms clip, the next line gives
                    // 7680000 / 1024 * 8 / 60 = 1000.
                    long fileSize = (long) FileUtils2.getFileSize(videoInfo.filePath, 1);
                    // Bitrate in kbit/s
                    encodedQuality = "" + (int) (fileSize * 1.0f / 1024 * 8 / (videoInfo.duration * 1.0f / 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                    encodedQuality = "";
                } finally {
                    try { mmd.release(); } catch (IOException ignored) { }
                }
                // The fallback reader's 0 means unknown, so frameRate then stays null in the
                // report.
                if (frameRate == null) {
                    int vFR = VideoFrameRateReader.getFrameRate(videoInfo.filePath);
                    if (vFR != 0) {
                        frameRate = String.valueOf(vFR);
                    }
                }

                // Copies into effectively final locals so the completion lambda can capture them.
                String finalResolution = resolution;
                String finalFrameRate = frameRate;
                String finalEncodeQuality = encodedQuality;
                // The whole source length, videoDuration, is passed as the duration, so progress
                // is measured against the full file.
                Transcoder.cropVideo(videoInfo.filePath, width, height, croppedWidth, 1.0f, croppedHeight, (int) videoDuration,
                        outputFile, statistics -> onTranscodeProgress(statistics),
                        (resultCode, errorMessage) -> {
                            onTranscodeDone(videoInfo, outputFile, finalResolution, finalEncodeQuality, finalFrameRate, resultCode, errorMessage);
                        });
            }
        } else if (codecCode == AutoPlayStrings.CROP_NOT_NEEDED) {
            onCropSkipped();
        } else if (codecCode == AutoPlayStrings.CROP_FILE_MISSING) {
            showToastRes(R.string.file_not_exist);
        }
    }

    /**
     * Progress is transcoded time over videoDuration, for example 15,000 of 60,000 ms gives 25. It
     * is posted to the UI thread, and errors there are swallowed because the dialog may already be
     * gone.
     */
    private void onTranscodeProgress(Statistics statistics) {
        int transcodeProgress = (int) ((statistics.getTime() / (float) videoDuration) * 100);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.updateProgress(transcodeProgress);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * info is the activity's own mediaInfo, so on success the path is replaced with the output
     * file before onCropSkipped returns it. Result 0 reports status 0; 255 reports 1 and shows no
     * toast; any other code reports 2 and shows a generic error toast.
     */
    private void onTranscodeDone(MediaInfo info, String fullPath, String resolution, String bitrate, String frameRate, int resultCode, String message) {
        if (resultCode == 0) {
            info.filePath = fullPath;
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ignored) {
            } finally {
                // Cleared in finally so a later transcode always creates a new dialog.
                progressDialog = null;
            }
            cropEndMillis = System.currentTimeMillis();
            reportCropEvent(info, resolution, bitrate, frameRate, cropEndMillis - cropStartMillis, 0, resultCode);
            onCropSkipped();
        } else {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                cropEndMillis = System.currentTimeMillis();
                reportCropEvent(info, resolution, bitrate, frameRate, cropEndMillis - cropStartMillis, resultCode == 255 ? 1 : 2, resultCode);
            } catch (Exception ignored) {
            } finally {
                progressDialog = null;
            }
            if (resultCode != 255) {
                showToastRes(R.string.something_wrong);
            }
        }
    }

    /**
     * Sends one event 100228 with resolution, bitrate, clip duration, frame rate, time taken in
     * ms, status (0 ok, 1 for code 255, 2 other) and the raw result code.
     */
    private void reportCropEvent(MediaInfo info, String resolution, String bitrate,
                                 String frameRate, long costMillis, int status, int resultCode) {
        Event1Min event = EventReporter.getInstance().createEvent(100228);
        event.item_type = resolution;
        event.item_id = bitrate;
        event.play_duration = new Long(info.duration);
        event.extra_2 = frameRate;
        event.buffer_time = new Long(costMillis);
        event.user_status = String.valueOf(status);
        event.extra_1 = String.valueOf(resultCode);
        EventReporter.getInstance().onEventStubFlag(event, true);
    }

    /**
     * Shared by the no-re-encode case and the successful transcode. It returns mediaInfo under
     * cropvideo with RESULT_OK, stops the player, opens publishing in speed-crop mode when an
     * upload info was passed, and finishes.
     */
    private void onCropSkipped() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("cropvideo", mediaInfo);
        Intent data = new Intent().putExtras(bundle);
        setResult(RESULT_OK, data);
        releasePlayer();
        if (isSpeedCropMode() && uploadInfo != null) {
            openPublish();
        }
        finish();
    }

    /**
     * Speed-crop mode ends on the publish screen, as a video picked in the picker does: the edited
     * video with its chosen start and length, and its frame at that start as the cover.
     */
    private void openPublish() {
        // The publish request carries the file, the start and length in ms, and uses that length
        // as its time.
        uploadInfo.videoFile = mediaInfo.filePath;
        uploadInfo.m_start_time = (int) mediaInfo.startTime;
        uploadInfo.m_during_time = mediaInfo.duration;
        uploadInfo.time = mediaInfo.duration;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mediaInfo.filePath);
            String cover = FileUtil2.createTempPicPath(this);
            // getFrameAtTime takes microseconds, so the ms start is multiplied by 1000. picFile is
            // set only if the frame was saved.
            if (BitmapSaver.saveBitmap(retriever.getFrameAtTime(mediaInfo.startTime * 1000), cover, true)) {
                uploadInfo.picFile = cover;
            }
        } catch (Exception e) {
            // A cover failure is logged only; navigation to publish still happens below.
            LannetroLog.logException(e);
        } finally {
            try { retriever.release(); } catch (IOException ignored) { }
        }
        ARouter.getInstance().build("/main/publish_media")
                .withSerializable("AfUploadVideoInfo", uploadInfo)
                .navigation(this);
    }

    /**
     * Restarts the loop from startTime. It hides the play button, seeks, makes sure the player is
     * playing, notes the start point and time, and posts the first progress message. A null player
     * makes it a no-op.
     */
    private void startPlayback() {
        if (exoPlayer == null) {
            return;
        }
        playPauseButton.setVisibility(View.INVISIBLE);
        exoPlayer.seekTo((long) ((int) (startTime * playSpeed)));
        if (!exoPlayer.getPlayWhenReady()) {
            exoPlayer.setPlayWhenReady(true);
        }
        playbackStartTime = startTime;
        playbackWallClock = System.currentTimeMillis();
        handler.sendEmptyMessage(MSG_START_RECORD_PROGRESS);
    }

    /**
     * Stops playback and the polling loop, keeping the seek bar's frame marker visible at the
     * point reached.
     */
    private void pausePlayback() {
        if (exoPlayer == null) {
            return;
        }
        playPauseButton.setVisibility(View.VISIBLE);
        if (exoPlayer.getPlayWhenReady()) {
            exoPlayer.setPlayWhenReady(false);
        }
        // Removing pending messages ends the 50 ms loop, which only runs while messages keep being
        // re-posted.
        handler.removeMessages(MSG_START_RECORD_PROGRESS);
        seekBar.showFrameProgress(true);
        seekBar.invalidate();
        isPaused = true;
    }

    /**
     * After a seek-bar drag it restarts from startTime and clears the flag; otherwise it continues
     * from where the player paused.
     */
    private void resumePlayback() {
        if (exoPlayer == null) {
            return;
        }
        playPauseButton.setVisibility(View.INVISIBLE);
        if (isSeeking) {
            startPlayback();
            isSeeking = false;
        } else {
            exoPlayer.setPlayWhenReady(true);
            handler.sendEmptyMessage(MSG_START_RECORD_PROGRESS);
        }
    }

    @Override
    public void onBackPressed() {
        // During a crop, Back cancels the crop and keeps the page open instead of leaving.
        if (isCropping) {
            Log.e(TAG, "... ... todo cancel crop video");
            cancelCrop();
        } else {
            releasePlayer();
            super.onBackPressed();
        }
    }

    /**
     * Pans a texture view larger than viewWidth by viewHeight. Offsets accumulate from drags and
     * are clamped to plus or minus half the overflow, then applied as right and bottom margins.
     * Example: 1200 px wide against 1080 allows plus or minus 60. The float deltas are truncated
     * to int by the compound assignment.
     */
    @Override
    public void onVideoScroll(float xDiff, float yDiff) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        int viewWidth = params.width;
        int viewHeight = params.height;
        if (viewWidth > this.viewWidth || viewHeight > this.viewHeight) {
            int hScrollRange = viewWidth - this.viewWidth;
            int vScrollRange = viewHeight - this.viewHeight;
            if (hScrollRange > 0) {
                int halfHScrollRange = hScrollRange / 2;
                horizontalOffset += xDiff;
                if (horizontalOffset > halfHScrollRange) {
                    horizontalOffset = halfHScrollRange;
                }
                if (horizontalOffset < -halfHScrollRange) {
                    horizontalOffset = -halfHScrollRange;
                }
            }
            if (vScrollRange > 0) {
                int halfVScrollRange = vScrollRange / 2;
                verticalOffset += yDiff;
                if (verticalOffset > halfVScrollRange) {
                    verticalOffset = halfVScrollRange;
                }
                if (verticalOffset < -halfVScrollRange) {
                    verticalOffset = -halfVScrollRange;
                }
            }
            params.setMargins(0, 0, horizontalOffset, verticalOffset);
        }
        textureView.setLayoutParams(params);
    }

    @Override
    public void onVideoSingleTapUp() {
        // Taps cycle through the states: the first tap starts from startTime, then taps alternate
        // pause and resume.
        if (playState == STATE_NULL) {
            startPlayback();
            playState = STATE_PLAY;
        } else if (playState == STATE_PLAY) {
            pausePlayback();
            playState = STATE_PAUSE;
        } else if (playState == STATE_PAUSE) {
            resumePlayback();
            playState = STATE_PLAY;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == editSelectButton) {
            // The click animation plays first; the action runs from its callback.
            ViewAnimator.animateClick(view, getLifecycle(), (v, a) -> onConfirmClick(v, a));
        } else if (view == closeButton) {
            ViewAnimator.animateClick(view, getLifecycle(), (v, a) -> onCancelClick(v, a));
        }
    }

    /**
     * With no mediaInfo nothing happens. Otherwise stored positive bounds win over the working
     * start and end, which are written into mediaInfo as start and length. Speed-crop mode goes on
     * to validation and transcode; other modes return the range at once, stop polling, release the
     * player and finish.
     */
    private void onConfirmClick(View v, Animator animation) {
        if (mediaInfo != null) {
            if (originStartTime > 0) {
                startTime = originStartTime;
            }
            mediaInfo.startTime = startTime;
            if (originEndTime > 0) {
                endTime = originEndTime;
            }
            // For example a stored range of 10,000 to 40,000 gives mediaInfo.duration 30,000.
            mediaInfo.duration = (int) (endTime - startTime);
            if (isSpeedCropMode()) {
                validateAndCrop();
            } else {
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("cropvideo", mediaInfo);
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                releasePlayer();
                finish();
            }
        }
    }

    private void onCancelClick(View v, Animator animation) {
        // Pending progress messages are cleared before leaving so the loop cannot touch a released
        // player.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        onBackPressed();
    }

    private void validateAndCrop() {
        if (null == mediaInfo) {
            return;
        }
        // Bounds are 3 s and 30 minutes inclusive: exactly 3000 ms passes and 2,999 ms shows the
        // too-short toast.
        if (mediaInfo.duration < 3 * 1000) {
            ToastHelper.getInstance().show(this, R.string.min_video_dutation);
            return;
        }
        if (mediaInfo.duration > 30 * 60 * 1000) {
            ToastHelper.getInstance().show(this, R.string.camera_edit_video_too_long);
            return;
        }
        transcodeVideo(mediaInfo);
    }

    private void setConfirmEnabled(boolean enabled) {
        editSelectButton.setEnabled(enabled);
    }

    /**
     * Returns the controls to their idle state: the confirm button enabled, the progress ring
     * hidden and the slider free to move.
     */
    private void resetCropState() {
        isCropping = false;
        setConfirmEnabled(true);
        cropProgressBg.setVisibility(View.GONE);
        seekBar.setSliceBlocked(false);
    }

    /**
     * Stops the running transcode and sets RESULT_CANCELED, but leaves the activity open.
     */
    private void cancelCrop() {
        resetCropState();
        Transcoder.cancel();
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_RECORD_PROGRESS: {
                // Each tick redraws the frame marker and time text and re-posts itself 50 ms
                // later, until the position reaches endTime; then startPlayback seeks back to the
                // start, which keeps the selection looping.
                if (exoPlayer != null) {
                    currentPosition = (int) exoPlayer.getCurrentPosition();
                    if (currentPosition < endTime) {
                        seekBar.showFrameProgress(true);
                        // The marker is a fraction of the full track: position 25,000 with start
                        // 10,000 and a 60,000 ms track gives 0.25.
                        float progress = (currentPosition - startTime) / (maxSelectDuration * 1.0f);
                        seekBar.setFrameProgress(progress);
                        DeviceUtils.setProgressText(selectTimeText, (int) (exoPlayer.getCurrentPosition() - startTime), (int) (endTime - startTime));
                        handler.sendEmptyMessageDelayed(MSG_START_RECORD_PROGRESS, 50);
                    } else {
                        startPlayback();
                    }
                }
                break;
            }
            case MSG_PAUSE_RECORD:
                pausePlayback();
                playState = STATE_PAUSE;
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this one.
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 1002, sent by readIntentAndRequestPermission, is handled here. On grant it
        // repeats the setup that onCreate skipped, rebuilds the player with the now-known path and
        // binds the file observer service. On denial the result goes to the view model, whose
        // LiveData calls handlePermissionState.
        if (requestCode == 1002) {
            if (PermissionUtils.isAllGranted(grantResults)) {
                // needsPermission guards against running setup twice when the permission was
                // already present at launch.
                if (needsPermission) {
                    if (!TextUtils.isEmpty(cropUri)) {
                        videoPath = CommonUtils.getPathFromUri(this, Uri.parse(cropUri));
                        if (TextUtils.isEmpty(videoPath)) {
                            showToastRes(R.string.file_not_exist);
                        }
                    }
                    loadVideoMetadata();
                    initViews();
                    initTextureView();
                    initThumbnailList();
                    if (isSpeedCropMode()) {
                        rebuildMediaInfo();
                    }
                    // true forces a new player even if one was built from an empty path earlier.
                    setupPlayer(textureView.getSurfaceTexture(), true);
                    FileObserverService.launcher.bind(VshowApplication.getInstance());
                }
            } else {
                if (null != permissionViewModel) {
                    permissionViewModel.onPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * When any permission is still denied, it asks whether a rationale should be shown for the
     * first permission name, using an empty string when none are listed, and opens the same dialog
     * with that answer as its flag.
     */
    private void handlePermissionState(SelectionList selection) {
        if (null == selection) {
            return;
        }
        if (!PermissionUtils.isAllGranted(selection.ids)) {
            boolean isDenied = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                    selection.names.length > 0 ? selection.names[0] : "");
            if (!isDenied) {
                showPermissionDialog(SpeedVideoCropActivity.this, selection.count, isDenied);
            } else {
                showPermissionDialog(SpeedVideoCropActivity.this, selection.count, isDenied);
            }
        }
    }

    /**
     * The left button closes the dialog and the activity. With the flag false (no rationale
     * expected, for example after "don't ask again"), the right button opens app settings with
     * code 14. With it true, storage permissions are requested again using the given request code.
     */
    private void showPermissionDialog(Activity activity, final int requestCode, final boolean isDenied) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.showMessage(activity, 0, activity.getString(R.string.permission_deny_share_video,
                "\"" + activity.getString(R.string.system_settings) + "\"", "\"" + activity.getString(com.lannetro.status.R.string.app_name) + "\""),
                R.string.cancel, R.string.setting, AutoPlayStrings.CONFIRM_DIALOG_TYPE, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onRightClick() {
                        if (!isDenied) {
                            PermissionUtils.openAppSettings(activity, 14);
                        } else {
                            PermissionUtils.requestPermissions(activity, PermissionUtils.STORAGE_PERMISSIONS, requestCode);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onLeftClick() {
                        dialog.dismiss();
                        SpeedVideoCropActivity.this.finish();
                    }
                });
        dialog.styleRightButton();
        dialog.show();
    }

    /**
     * Passed as the user-agent string of the upstream DefaultDataSourceFactory.
     */
    private String getCacheKey() {
        return "lannetro_speed_crop";
    }
}
