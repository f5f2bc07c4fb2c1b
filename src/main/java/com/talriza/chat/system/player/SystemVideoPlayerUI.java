/*
 * Plays one local video, given as the intent's data URI, in a fullscreen, looping ExoPlayer view,
 * with the file name from MediaStore as the title. onCreate and onNewIntent both pass through
 * playVideoOrFinish, which finishes for anything other than a file or content URI. The player is
 * built lazily, paused and resumed with the activity, and released on destroy or before leaving.
 * Storage permission decides whether playback starts and whether controls show, and it gates the
 * edit button. Back and edit both lead to LaunchActivity; edit also carries the URI.
 */
package com.talriza.chat.system.player;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.lannetro.downloadstatus.simple.service.FileObserverService;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.appcore.PermissionUtils;
import com.talriza.chat.base.app.EntryFrom;
import com.talriza.chat.base.fragment.BaseSupportActivity;
import com.talriza.chat.base.fragment.PageLogDelegate;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.message.IntentHandler;
import com.talriza.chat.ui.activity.LaunchActivity;

public class SystemVideoPlayerUI extends BaseSupportActivity implements View.OnClickListener {

    private Uri videoUri;
    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private boolean hasStoragePermission = true;

    ImageButton closeButton;
    TextView titleView;

    @Override
    protected boolean isStatEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so the title-less, fullscreen,
        // keep-screen-on window is configured ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setTranslucentStatus(false);
        // The launch event is tracked only on a fresh start. A recreated activity instead restores
        // its URI from the key that saveVideoUri writes, where an empty string means no URI.
        if (savedInstanceState == null) {
            parseIntent(getIntent());
            IntentHandler.getInstance().trackLaunchEvent();
        } else {
            String uri = savedInstanceState.getString("videoUri", "");
            if (!TextUtils.isEmpty(uri)) {
                videoUri = Uri.parse(uri);
            }
        }
        setContentView(R.layout.ui_system_video_player);

        RelativeLayout localVideoTitle = (RelativeLayout) findViewById(R.id.rl_title);
        localVideoTitle.setVisibility(View.VISIBLE);
        localVideoTitle.bringToFront();

        playerView = (PlayerView)findViewById(R.id.player_view);
        playerView.setBackgroundColor(getResources().getColor(R.color.black));
        closeButton = (ImageButton)findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.tv_title);
        View btnEditor = findViewById(R.id.btn_edit);
        btnEditor.setOnClickListener(this);
        // Read before playVideoOrFinish, so applyStoragePermission sees the current state rather
        // than the field's initial true.
        hasStoragePermission = PermissionUtils.checkStoragePermission(this);
        playVideoOrFinish();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent replaces the URI and reloads. getPlayer returns the existing player, which
        // is prepared again with the new source; if the URI is not usable, the activity finishes.
        super.onNewIntent(intent);
        parseIntent(intent);
        playVideoOrFinish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveVideoUri(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing only clears playWhenReady, so the player and its position are kept for onResume.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Setting player to null makes a second call, for example from onDestroy after openEditor, do
     * nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1002 refreshes the storage flag and applies it to an existing player, and binds
        // FileObserverService to the application when storage permissions are held. Code 21 opens
        // the editor when every permission was granted, or else shows R.string.need_permission.
        if (1002 == requestCode)
        {
            hasStoragePermission = PermissionUtils.isAllGranted(grantResults);
            if (player!=null && playerView!=null) {
                applyStoragePermission();
            }
            if (PermissionUtils.hasStoragePermissions(getApplicationContext())) {
                FileObserverService.launcher.bind(VshowApplication.getInstance());
            }
        } else if (21 == requestCode)
        {
            if (PermissionUtils.isAllGranted(grantResults)) {
                editCurrentVideo();
            } else {
                showToastRes(R.string.need_permission);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity; exitToLaunch then opens LaunchActivity
        // without a video.
        super.onBackPressed();
        exitToLaunch();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Without permission the player stays prepared but does not play, and its controls are hidden.
     */
    private void applyStoragePermission() {
        player.setPlayWhenReady(hasStoragePermission);
        playerView.setUseController(hasStoragePermission);
    }

    private void saveVideoUri(Bundle outState) {
        if (outState != null) {
            outState.putString("videoUri", videoUri == null ? "" : videoUri.toString());
        }
    }

    private void parseIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        videoUri = intent.getData();
    }

    /**
     * Reads the DATA column of the first row and returns null when the query yields no cursor, no
     * row or no such column. The cursor comes from managedQuery, so the activity manages it; it is
     * closed here only below API 14.
     */
    private String queryFilePath(Uri data) {
        Cursor cursor = this.managedQuery(data, new String[] { MediaStore.Images.Media.DATA },
                null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = null;
        if (cursor.moveToFirst()) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                path = cursor.getString(column_index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Only file and content URIs are played. A null URI or any other scheme, such as http,
     * finishes the activity.
     */
    private void playVideoOrFinish() {
        //这里处理视频初始
        if (videoUri != null
                && (TextUtils.equals(videoUri.getScheme(), "file") || TextUtils.equals(videoUri.getScheme(), "content"))) {
            loadVideo();
        } else {
            finish();
            return;
        }
    }

    private void loadVideo() {
        try {
            String path = queryFilePath(videoUri);
            if (!TextUtils.isEmpty(path)) {
                // The title is the last path segment. For /sdcard/Movies/clip.mp4 the last '/' is
                // at index 14, which gives clip.mp4. A slash only at index 0, or no slash at all,
                // leaves the title untouched. An empty path or a failed query shows
                // R.string.empty.
                int pos = path.lastIndexOf('/');
                if (pos > 0) {
                    String title = path.substring(pos + 1);
                    titleView.setText(title);
                }
            }else {
                titleView.setText(getResources().getString(R.string.empty));
            }
        } catch (Exception err) {
            titleView.setText(getResources().getString(R.string.empty));
        }
        // Playback repeats the single item indefinitely, and the controller hides after 3100 ms.
        // Whether playback starts is left to applyStoragePermission.
        playerView.setPlayer(getPlayer());
        player.prepare(buildMediaSource());
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        playerView.setControllerShowTimeoutMs(3100);
        applyStoragePermission();
    }

    /**
     * Creates the player once with adaptive track selection; later loads reuse it until
     * releasePlayer clears it.
     */
    private Player getPlayer() {
        if (player == null) {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(
                    new AdaptiveTrackSelection.Factory());
            player = new SimpleExoPlayer.Builder(getApplicationContext(),
                    new DefaultRenderersFactory(getApplicationContext())).setTrackSelector(trackSelector).build();
        }
        return player;
    }

    private MediaSource buildMediaSource() {
        // The data source factory is built once with the user agent from getPlayerUserAgent and
        // reused for every source. The error policy retries a failing load at least 10 times
        // before reporting an error.
        if (dataSourceFactory == null) {
            dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(),
                    getPlayerUserAgent(), null);
        }
        return new ProgressiveMediaSource.Factory(dataSourceFactory)
                .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(10))
                .createMediaSource(MediaItem.fromUri(videoUri));
    }

    private void exitToLaunch()
    {
        openEditor(null);
    }

    /**
     * Releases the player before switching screens. It then starts LaunchActivity with launch type
     * 2, the video URI when one is given, and a SYSTEM_ALBUM entry source. CLEAR_TOP with
     * SINGLE_TOP reuses an existing LaunchActivity.
     */
    private void openEditor(Uri uri) {
        releasePlayer();
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("intent_launch_type", 2);
        if (null != uri) {
            intent.putExtra("intent_data_url", uri);
        }
        PageLogDelegate.params.putComeFromToIntent(intent, EntryFrom.SYSTEM_ALBUM);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (DeviceUtils.isFastDoubleClick(view, 1500)) {
            return;
        }
        if (view.getId() == R.id.btn_close) {
            onBackPressed();
        } else if (view.getId() == R.id.btn_edit) {
            // Without storage permission the edit click does nothing here.
            boolean hasPermission = PermissionUtils.checkStoragePermission(this);
            if (hasPermission) {
                //has permission
                editCurrentVideo();
            }
        }
    }

    private void editCurrentVideo() {
        // Calls the base onBackPressed, not this class's override, so the activity finishes
        // without exitToLaunch opening LaunchActivity a second time with no URI.
        super.onBackPressed();
        openEditor(videoUri);
    }

    private String getPlayerUserAgent() {
        return "lannetro-system";
    }

    @Override
    public int getPageId() {
        return 54;
    }
}
