/*
 * One page of the album pager. It shows a cover image, taken from the thumbnail file when that
 * exists and from ThumbnailLoader otherwise. When pvLog finds the page showing, the local file
 * plays through ExoPlayerManager's shared player; when it is hidden, playback pauses and the cover
 * comes back. The page position is compared with the manager's owning position, so returning to
 * the same page resumes instead of preparing again. The player listener hides the cover once
 * playback is ready and playing, and on a source error shows the cover and an error dialog.
 */
package com.talriza.chat.system.player.album;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.VideoListener;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.base.config.MonkeyUtils;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.camera.recorder.common.media.ThumbnailLoader;
import com.talriza.chat.net.glide.GlideUtil;

import java.io.File;
import java.io.Serializable;

public class VideoPlayerFragment extends BaseFragment {

    /**
     * info may be null, which the adapter passes when it has no list. onCreate only keeps the
     * argument when it is a MediaInfo.
     */
    public static VideoPlayerFragment newInstance(MediaInfo info, int position) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable("args_key_info", info);
        args.putInt("ARGS_KEY_POSITION", position);
        fragment.setArguments(args);
        return fragment;
    }

    private PlayerView playerView;
    private MediaInfo mediaInfo;
    private ThumbnailLoader thumbnailLoader;
    private int position;
    private ImageView coverView;
    /**
     * Set once a load starts, so the calls from onCreate and onCreateView load the cover only
     * once.
     */
    private boolean coverLoaded;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            position = arguments.getInt("ARGS_KEY_POSITION", 0);
            Serializable serializable = arguments.getSerializable("args_key_info");
            if (serializable instanceof MediaInfo) {
                mediaInfo = (MediaInfo) serializable;
                // On first creation coverView is still null here, so this call does nothing and
                // onCreateView performs the load.
                loadCover();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.video_layout_album, container, false);
        playerView = rootView.findViewById(R.id.player_view);
        coverView = rootView.findViewById(R.id.cover);
        loadCover();
        return rootView;
    }

    @Override
    protected boolean needPvLog() {
        return false;
    }

    /**
     * isShowing() decides between playing and stopping, so this is where the page starts or pauses
     * the shared player.
     */
    @Override
    protected void pvLog() {
        super.pvLog();
        if (isShowing()) {
            startPlayback();
        } else {
            stopPlayback();
        }
    }

    /**
     * The loader is released and dropped, so a later loadCover would create a new one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
            thumbnailLoader = null;
        }
    }

    private void loadCover() {
        if (!coverLoaded && mediaInfo != null && coverView != null) {
            coverLoaded = true;
            coverView.setVisibility(View.VISIBLE);
            // The thumbnail file is decoded once only to pick the scale type from its dimensions,
            // then recycled; Glide loads the image that is shown. The return skips the
            // ThumbnailLoader fallback.
            if (!TextUtils.isEmpty(mediaInfo.thumbnailPath)) {
                if (FileUtils2.fileExists(mediaInfo.thumbnailPath)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(mediaInfo.thumbnailPath);
                    if (bitmap != null) {
                        adjustCoverScale(bitmap);
                        bitmap.recycle();
                    }
                    GlideUtil.loadQuick(coverView, mediaInfo.thumbnailPath,
                            R.color.color_2e324b);
                    return;
                }
            }

            //no thumbnail image, decode from origin file
            Context context = getContext();
            if (context == null) {
                context =VshowApplication.getInstance();
            }
            coverView.setBackgroundColor(context.getResources().getColor(R.color.color_2e324b));

            if (thumbnailLoader == null) {
                thumbnailLoader = new ThumbnailLoader(context);
            }

            // context is reassigned above, so it is not effectively final and cannot be captured
            // by the lambda; this copy can.
            Context loaderContext = context;
            thumbnailLoader.loadThumbnail(mediaInfo.type, mediaInfo.id, 0,
                    (sizeIndex, bitmap) -> onThumbnailLoaded(loaderContext, sizeIndex, bitmap));
        }
    }

    /**
     * Callbacks whose sizeIndex differs from ThumbnailLoader.getThumbnailId for this media's type
     * and id are dropped.
     */
    private void onThumbnailLoaded(Context context, int sizeIndex, Bitmap bitmap) {
        if (sizeIndex != ThumbnailLoader.getThumbnailId(mediaInfo.type, mediaInfo.id)) {
            return;
        }
        adjustCoverScale(bitmap);
        coverView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
        coverView.setImageBitmap(bitmap);
    }

    /**
     * Portrait images fill the view by cropping, while landscape and square images fit inside it.
     * For example, 720x1280 gives CENTER_CROP, and 1280x720 or 500x500 gives FIT_CENTER.
     */
    private void adjustCoverScale(Bitmap bitmap) {
        if (bitmap.getWidth() < bitmap.getHeight()) {
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    private Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY && playWhenReady) {
                hideCover();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Only source errors, such as an unreadable file, bring back the cover and the dialog;
            // other error types leave the view as it is.
            if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                showCover();
                showLoadError();
            }
        }
    };

    /**
     * A null filePath returns before the player is touched. When this position already owns
     * playback, it only resumes, keeping the prepared media and playback position.
     */
    private void startPlayback() {
        if (mediaInfo.filePath == null) {
            return;
        }
        SimpleExoPlayer player = ExoPlayerManager.getInstance().getPlayer(getContext());
        player.addListener(playerListener);

        player.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
            }

            @Override
            public void onRenderedFirstFrame() {
            }
        });

        if (ExoPlayerManager.getInstance().getPlayingPosition() == position) {
            ExoPlayerManager.getInstance().startPlaying(position);
            return;
        }
        // Stopping with reset clears the previous page's media before this page's media is
        // prepared.
        if (player.getPlaybackState() != SimpleExoPlayer.STATE_IDLE) {
            player.stop(true);
        }
        // PlayerView ignores a setPlayer call for the player it already holds, so clearing it
        // first forces the next call to bind this player again.
        playerView.setPlayer(null);
        playerView.setPlayer(player);
        playerView.setUseController(true);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        // 用于播放界面是否展示隐藏控制bar的控制。
        playerView.setControllerShowTimeoutMs(3100);
        // The video loops until the page is hidden.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        File file = new File(mediaInfo.filePath);
        // A missing or unreadable file shows the error dialog without preparing anything and
        // without taking ownership of playback.
        if (!file.exists() || !file.canRead()) {
            showLoadError();
            return;
        }
        Uri uri = Uri.fromFile(file);
        MediaSource mediaSource = ExoPlayerManager.getInstance().createMediaSource(getContext(),
                "albumVideo", uri);
        player.prepare(mediaSource);
        // Ownership is recorded only after prepare, so a later pvLog on this same page takes the
        // resume shortcut.
        ExoPlayerManager.getInstance().startPlaying(position);
    }

    /**
     * getPlayer creates a player if none exists. The pause applies only when this page owns
     * playback, but the cover is shown in every case.
     */
    private void stopPlayback() {
        SimpleExoPlayer player = ExoPlayerManager.getInstance().getPlayer(getContext());
        player.removeListener(playerListener);
        if (ExoPlayerManager.getInstance().getPlayingPosition() == position) {
            ExoPlayerManager.getInstance().pausePlaying(position);
        }
        showCover();
    }

    private void showCover() {
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    private void hideCover() {
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        }
    }

    /**
     * The parent chain is walked up to the top-level activity, which hosts the dialog. A finishing
     * activity gets no dialog, and when MonkeyUtils.isMonkey() reports true, the fragment's
     * activity finishes at once.
     */
    private void showLoadError() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (MonkeyUtils.isMonkey()) {
            getActivity().finish();
            return;
        }

        new AlertDialog.Builder(activity)
                .setMessage(R.string.video_file_no_found)
                .setPositiveButton(getString(R.string._ok), this::onErrorDialogConfirmed)
                .setCancelable(false)
                .show();

    }

    /**
     * The dialog cannot be cancelled, so this confirm button is the only way out, and it finishes
     * the host activity.
     */
    private void onErrorDialogConfirmed(DialogInterface dialog, int which) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public String getClsName() {
        return "VideoPlayerFragment";
    }
}
