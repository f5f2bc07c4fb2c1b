/*
 * Arguments from newInstance are read once in onCreate. The list, comment and share view models
 * are handed in through the bind and set methods, while the like and details model is created per
 * page. Playback follows the lifecycle: onResume builds the player and onPause releases it, and
 * startPlayer proceeds only when autoPlay is set or the list's status message has allowed this
 * page. Details fetched later replace videoInfo and rebind the views, and like taps update the
 * shown counts before the request goes out.
 */
package com.talriza.chat.recommend.popular.stats;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.recommend.popular.adapter.VideoPagerAdapter;
import com.talriza.chat.recommend.popular.viewmodel.PlayListViewModel;
import com.talriza.chat.recommend.popular.viewmodel.PopularActionViewModel;
import com.talriza.chat.recommend.popular.viewmodel.PopularVideoViewModel;
import com.talriza.chat.recommend.popular.viewmodel.PopularViewModel;
import com.talriza.chat.util2.CommonUtils;

/**
 * One page of the vertical feed: plays its video in a loop while the page is the resumed one
 * (ViewPager2 resumes only the current page) and, without autoPlay (the player screen), once its
 * list asks for it (PlayListViewModel.updateVideoStatus for its position); shows the cover until
 * the first frame, the author, the caption and the like, comment and share buttons. Comments open
 * the feed's comment panel (through the shared PopularViewModel) and share opens the feed's share
 * sheet (through PopularActionViewModel).
 */
public class VideoDetailFragment extends Fragment {
    private static final String KEY_VIDEO = "video_info";
    private static final String KEY_AUTO_PLAY = "auto_play";
    private static final String KEY_POSITION = "position";
    private static final String KEY_SILENT = "silent";

    private AfVideoInfo videoInfo;
    private boolean autoPlay;
    private boolean listAsked;
    private int position;
    private boolean silent;

    private PlayListViewModel interactionViewModel;
    private PopularViewModel statsViewModel;
    private PopularActionViewModel actionViewModel;
    private PopularVideoViewModel likeViewModel;
    private VideoPagerAdapter parentAdapter;

    private SimpleExoPlayer player;
    private TextureView textureView;
    private ImageView coverView;
    private ImageView avatarView;
    private TextView authorView;
    private TextView captionView;
    private ImageView likeView;
    private TextView likeCountView;
    private TextView commentCountView;

    /**
     * The arguments travel in a Bundle, so a recreated fragment gets the same video, mode,
     * position and mute flag back.
     */
    public static VideoDetailFragment newInstance(AfVideoInfo videoInfo, boolean autoPlay, int position, boolean silent) {
        VideoDetailFragment fragment = new VideoDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_VIDEO, videoInfo);
        args.putBoolean(KEY_AUTO_PLAY, autoPlay);
        args.putInt(KEY_POSITION, position);
        args.putBoolean(KEY_SILENT, silent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These models are stored here, not observed here; until each is set, the comment button, the
     * share button or the list-driven playback does nothing.
     */
    public void bindInteractionViewModel(PlayListViewModel viewModel) {
        this.interactionViewModel = viewModel;
    }

    /**
     * This method only stores the view model that the comment button calls.
     */
    public void onPlayStateEvent(PopularViewModel viewModel) {
        this.statsViewModel = viewModel;
    }

    public void bindActionViewModel(PopularActionViewModel viewModel) {
        this.actionViewModel = viewModel;
    }

    public void setParentAdapter(VideoPagerAdapter adapter) {
        this.parentAdapter = adapter;
    }

    public AfVideoInfo getVideoInfo() {
        return videoInfo;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            Object video = args.getSerializable(KEY_VIDEO);
            // A missing argument, or one of another type, becomes an empty video, so later code
            // never checks videoInfo for null.
            videoInfo = video instanceof AfVideoInfo ? (AfVideoInfo) video : new AfVideoInfo();
            // autoPlay defaults to true when the key is absent; with no arguments at all it stays
            // false.
            autoPlay = args.getBoolean(KEY_AUTO_PLAY, true);
            position = args.getInt(KEY_POSITION);
            silent = args.getBoolean(KEY_SILENT);
        }
        if (videoInfo == null) {
            videoInfo = new AfVideoInfo();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recommend_fragment_video_detail, container, false);
        textureView = view.findViewById(R.id.video_texture);
        coverView = view.findViewById(R.id.video_cover);
        avatarView = view.findViewById(R.id.video_author_avatar);
        authorView = view.findViewById(R.id.video_author_name);
        captionView = view.findViewById(R.id.video_caption);
        likeView = view.findViewById(R.id.video_like);
        likeCountView = view.findViewById(R.id.video_like_count);
        commentCountView = view.findViewById(R.id.video_comment_count);
        // The views are filled before the click listeners are set, from the video passed in or
        // from the empty placeholder.
        bindDetails();

        likeView.setOnClickListener(v -> toggleLike());
        view.findViewById(R.id.video_comment).setOnClickListener(v -> {
            if (statsViewModel != null) {
                // Hands this page's video and position to the shared model; the last two arguments
                // are null here.
                statsViewModel.updateHotVideo(videoInfo, position, null, null);
            }
        });
        view.findViewById(R.id.video_share).setOnClickListener(v -> {
            if (actionViewModel != null) {
                // Action code 0 is the one the share button sends for this video and position.
                actionViewModel.postVideoAction(videoInfo, position, 0);
            }
        });
        textureView.setOnClickListener(v -> togglePause());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment, so each page has its own like and details model, which ends
        // with the page.
        likeViewModel = ViewModelProviders.of(this).get(PopularVideoViewModel.class);
        likeViewModel.setPosition(position);
        // a page handed only its id (a deep link, an id not held) gets the creation's details
        likeViewModel.getVideoInfo().observe(getViewLifecycleOwner(), this::showDetails);
        if (TextUtils.isEmpty(videoInfo.getUrl()) && !TextUtils.isEmpty(videoInfo.vid)) {
            // An empty url with a known vid means only the id was given; the fetched details
            // arrive through the observer above.
            likeViewModel.openProfile(videoInfo, position);
        }
        // the share address (share-server/get) that the share sheet's links start with
        if (TextUtils.isEmpty(AutoPlayStrings.downCountText)) {
            likeViewModel.refreshData();
        }
        if (interactionViewModel != null) {
            // the comment panel reports the new count of this page's video
            interactionViewModel.getCommentCountLive().observe(getViewLifecycleOwner(), item -> {
                // Three checks make sure the count belongs to this page: the same position, the
                // vid as tag, and a String payload to show.
                if (item != null && item.position == position && TextUtils.equals(item.tag, videoInfo.vid)
                        && item.payload instanceof String) {
                    commentCountView.setText((String) item.payload);
                }
            });
            // without autoPlay the list starts and stops this page's video
            if (!autoPlay) {
                interactionViewModel.getStatusLive().observe(getViewLifecycleOwner(), status -> {
                    // The status code carries the list position; success true lets this page play
                    // and false pauses it.
                    if (status != null && status.code == position) {
                        listAsked = status.success;
                        if (!listAsked && player != null) {
                            // A pause keeps the player, so a later true resumes from where it
                            // stopped.
                            player.setPlayWhenReady(false);
                        } else if (isResumed()) {
                            startPlayer();
                        }
                    }
                });
            }
        }
    }

    private void showDetails(AfVideoInfo details) {
        // Details fetched by openProfile arrive while no player exists, since startPlayer refuses
        // an empty url, so the start below builds the player with the new url.
        videoInfo = details;
        bindDetails();
        if (isResumed()) {
            startPlayer();
        }
    }

    private void bindDetails() {
        GlideUtil.loadQuick(coverView, videoInfo.getCoverUrl(), 0);
        if (videoInfo.mUserinfo != null) {
            GlideUtil.loadAvatar(avatarView, videoInfo.mUserinfo.getSmallAvatarUrl());
            // The author views change only when user info is present; a null name shows blank
            // rather than a lone @.
            authorView.setText(videoInfo.mUserinfo.name == null ? "" : "@" + videoInfo.mUserinfo.name);
        }
        captionView.setText(videoInfo.tips == null ? "" : videoInfo.tips);
        bindCounts();
    }

    private void bindCounts() {
        likeView.setSelected(videoInfo.like_status);
        likeCountView.setText(CommonUtils.formatCount(videoInfo.likecount));
        commentCountView.setText(CommonUtils.formatCount(videoInfo.comment_count));
    }

    private void toggleLike() {
        if (likeViewModel == null || TextUtils.isEmpty(videoInfo.vid)) {
            return;
        }
        // The flag and count change on screen before the request: unliking at 0 keeps 0, and
        // unliking at 12 shows 11.
        if (videoInfo.like_status) {
            videoInfo.like_status = false;
            videoInfo.likecount = Math.max(0, videoInfo.likecount - 1);
            likeViewModel.unlikeVideo(videoInfo, position);
        } else {
            videoInfo.like_status = true;
            videoInfo.likecount = videoInfo.likecount + 1;
            likeViewModel.likeVideo(videoInfo, position);
        }
        bindCounts();
    }

    private void togglePause() {
        if (player != null) {
            // Flipping playWhenReady pauses or resumes without releasing the player.
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the resumed page builds a player, and onPause releases it, so hidden pages hold
        // none.
        startPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    private void startPlayer() {
        String url = videoInfo.getUrl();
        // Playback needs permission (autoPlay or a list request), a url, an attached context and a
        // created view.
        if (!(autoPlay || listAsked) || TextUtils.isEmpty(url) || getContext() == null || textureView == null) {
            return;
        }
        // An existing player is only resumed; its media item is set once, when the player is
        // built.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            player.setVideoTextureView(textureView);
            // The video loops without end, and silent mutes it.
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.setVolume(silent ? 0f : 1f);
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    // The cover hides at the first ready state, so it shows until a frame can be
                    // drawn.
                    if (state == Player.STATE_READY && coverView != null) {
                        coverView.setVisibility(View.GONE);
                    }
                }
            });
            player.setMediaItem(MediaItem.fromUri(url));
            player.prepare();
        }
        player.setPlayWhenReady(true);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (coverView != null) {
            // The cover comes back so the next start shows it again until the new player is ready.
            coverView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is also released here, so none keeps rendering into the texture of a view
        // that is gone.
        releasePlayer();
    }
}
