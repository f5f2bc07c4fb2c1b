/*
 * Shows one sound from the AfMusicColletInfo passed in the intent. onCreate closes the page when
 * that bean or its music_id is missing. Otherwise it adds the LatestVideoFragment, draws the
 * header from the bean and asks MusicCollectPresenter for fresh details, which come back through
 * showMusicInfo. Share, subscribe and title edit all act on the bean currently held, and the edit
 * screen's new name returns through onActivityResult. Subscribe results arrive as
 * showSubscribeDesc and showDone.
 */
package com.talriza.chat.collect.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannetro.common.me.bean.AfMusicColletInfo;
import com.lannetro.status.R;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.collect.common.protocal.MusicCollectView;
import com.talriza.chat.collect.common.protocal.impl.MusicCollectPresenter;
import com.talriza.chat.collect.fragment.LatestVideoFragment;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.share.ShareManager;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.UserPreferences;

/**
 * Page of one sound: its picture, title, author and use count, subscribe and share buttons, the
 * title edit (own sounds only, MusicTitleEditActivity) and the latest videos that use it.
 * Extras: musiccollectinfo (AfMusicColletInfo), musiccollectvideo, musiccollectuser.
 */
public class MusicCollectActivity extends AppCompatActivity implements MusicCollectView {
    public static final String EXTRA_INFO = "musiccollectinfo";
    /**
     * Matched in onActivityResult to recognise the title edit's result.
     */
    private static final int REQUEST_EDIT_TITLE = 1;
    private static final int SHARE_TYPE_WHATSAPP = 1;

    /**
     * One presenter per page. It is attached in onCreate after the bean check and detached in
     * onDestroy.
     */
    private final MusicCollectPresenter presenter = new MusicCollectPresenter();
    private AfMusicColletInfo musicInfo;
    private LatestVideoFragment videoFragment;

    private ImageView pictureView;
    private TextView titleView;
    private TextView authorView;
    private TextView joinView;
    private TextView subscribeView;
    private TextView editView;

    public static void start(Context context, AfMusicColletInfo info) {
        if (context == null || info == null) {
            return;
        }
        Intent intent = new Intent(context, MusicCollectActivity.class);
        intent.putExtra(EXTRA_INFO, info);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_activity_music_collect);
        pictureView = findViewById(R.id.music_picture);
        titleView = findViewById(R.id.music_title);
        authorView = findViewById(R.id.music_author);
        joinView = findViewById(R.id.music_join);
        subscribeView = findViewById(R.id.music_subscribe);
        editView = findViewById(R.id.music_edit_title);
        findViewById(R.id.music_back).setOnClickListener(v -> finish());
        findViewById(R.id.music_share).setOnClickListener(v -> {
            if (musicInfo != null) {
                presenter.getShareUrl(musicInfo.music_id, SHARE_TYPE_WHATSAPP);
            }
        });
        subscribeView.setOnClickListener(v -> {
            if (musicInfo != null) {
                presenter.subscribe(musicInfo.music_id);
            }
        });
        // The edit button is visible only for the current user's own sound (see showMusicInfo).
        // The held bean is passed so the edit screen starts from the current title.
        editView.setOnClickListener(v -> {
            Intent intent = new Intent(this, MusicTitleEditActivity.class);
            intent.putExtra(EXTRA_INFO, musicInfo);
            startActivityForResult(intent, REQUEST_EDIT_TITLE);
        });

        Object info = getIntent().getSerializableExtra(EXTRA_INFO);
        musicInfo = info instanceof AfMusicColletInfo ? (AfMusicColletInfo) info : null;
        // Without music_id nothing can be loaded, shared or subscribed, so the page closes.
        // Returning here skips the fragment and presenter setup below.
        if (musicInfo == null || TextUtils.isEmpty(musicInfo.music_id)) {
            finish();
            return;
        }
        // On a fresh start the fragment is added with commitNow, so it exists before showMusicInfo
        // calls it. After recreation the restored fragment is looked up instead of being added
        // twice.
        if (savedInstanceState == null) {
            videoFragment = new LatestVideoFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.music_videos, videoFragment).commitNow();
        } else {
            videoFragment = (LatestVideoFragment) getSupportFragmentManager().findFragmentById(R.id.music_videos);
        }
        presenter.attachView(this);
        // The header is drawn from the intent bean first, so the page is not blank while
        // loadMusicDetail runs.
        showMusicInfo(musicInfo);
        presenter.loadMusicDetail(musicInfo.music_id);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit result with data changes anything; a cancelled edit leaves the
        // title as it was.
        if (requestCode == REQUEST_EDIT_TITLE && resultCode == RESULT_OK && data != null && musicInfo != null) {
            // The new title is read from the "musicname" extra, and an empty name is ignored. The
            // title is changed only in this page's bean and view.
            String name = data.getStringExtra("musicname");
            if (!TextUtils.isEmpty(name)) {
                musicInfo.title = name;
                titleView.setText(name);
            }
        }
    }

    private boolean isOwnSound(AfMusicColletInfo info) {
        // Without user info the sound does not count as the current user's own, so the edit button
        // stays hidden.
        return info.userInfo != null && UserPreferences.isCurrentUser(info.userInfo);
    }

    @Override
    public void showError(int requestCode, String message, int businessCode) {
        if (!TextUtils.isEmpty(message)) {
            ToastHelper.getInstance().show(this, message);
        }
    }

    @Override
    public void showMusicInfo(AfMusicColletInfo info) {
        if (info == null) {
            return;
        }
        musicInfo = info;
        GlideUtil.loadQuick(pictureView, info.picture_url, R.color.color_2e324b);
        titleView.setText(info.title == null ? "" : info.title);
        // The author line comes from userInfo.name and stays empty when either is missing.
        authorView.setText(info.userInfo != null && info.userInfo.name != null ? info.userInfo.name : "");
        joinView.setText(getString(R.string.collect_join_count, CommonUtils.formatCount(info.music_join_num)));
        // Checked again on every refresh, so the edit button follows the latest bean.
        editView.setVisibility(isOwnSound(info) ? android.view.View.VISIBLE : android.view.View.GONE);
        if (videoFragment != null) {
            // Passes source kind 1 with the music's title and id; the topic and duet pages use 0
            // and 2.
            videoFragment.loadSourceVideos(info.title, info.music_id, 1);
        }
    }

    @Override
    public void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastHelper.getInstance().show(this, message);
        }
    }

    @Override
    public void showShareUrl(String url, int shareType) {
        // Uses the held bean, so a title changed by the edit screen is shared as well.
        if (!TextUtils.isEmpty(url) && musicInfo != null) {
            ShareManager.getInstance().shareMusicCollection(this, musicInfo, url);
        }
    }

    @Override
    public void showFollowStatus(boolean followStatus) {
    }

    @Override
    public void showSubscribeDesc(String desc) {
        if (!TextUtils.isEmpty(desc)) {
            subscribeView.setText(desc);
        }
    }

    @Override
    public void showDone() {
        // The subscribe button is disabled after success, so it cannot be sent again from this
        // page.
        subscribeView.setEnabled(false);
        ToastHelper.getInstance().show(this, R.string.collect_subscribed);
    }

    /** The grid (VideoGridAdapter) calls this as one of its videos opens; the page stays as it is. */
    public void showUpdated() {
    }

    /** PersonVideoAdapter calls this as one of the grid's videos opens; the page stays as it is. */
    public void onVideoClick() {
    }

    /** The music's id, for the click report of a video that carries none. */
    public String showNetworkError() {
        // Returns an empty string when no bean is held.
        return musicInfo == null ? "" : musicInfo.music_id;
    }
}
