/*
 * Each share entry point checks that a host activity and its input exist, then sends a plain-text
 * intent with the video's caption and link, hands a local file to ShareManager, or, for Facebook
 * and WhatsApp, goes through ShareManager's own flows. Every failure path ends in fail, which
 * reports onShareFailed for that channel. The host is a fragment or an activity and is resolved
 * through getActivity on each call. A WhatsApp link share is reported later: its listener is
 * parked until onActivityResult sees REQUEST_SHARE. Downloads and gallery saves run on the network
 * executor and post their toasts and callbacks back through mainHandler.
 */
package com.talriza.chat.recommend.popular.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.lannetro.common.main.service.IShareDialogListener;
import com.lannetro.common.main.service.IVideoShareHandler;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.base.beans.ProfileInfo;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.camera.recorder.common.util.BitmapSaver;
import com.talriza.chat.data.UploadVideoManager;
import com.talriza.chat.executor.ExecutorManager;
import com.talriza.chat.ui.share.ShareManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares a feed video (as its link) or a local file (as the file) to one app: Facebook, WhatsApp,
 * Instagram feed or story, Xender, Xshare, Twitter, Messenger, Line, or the system share sheet;
 * also copies the link, downloads the video to the gallery and saves a local file there.
 * The listener is told success when the target app was opened, failure when it could not be.
 */
public class ShareDialogHelper implements IVideoShareHandler {
    /**
     * Channel codes passed to the listener callbacks so it can tell which target a result belongs
     * to; no constant uses 9.
     */
    public static final int PLATFORM_FACEBOOK = 1;
    public static final int PLATFORM_WHATSAPP = 2;
    public static final int PLATFORM_INSTAGRAM = 3;
    public static final int PLATFORM_INSTAGRAM_STORY = 4;
    public static final int PLATFORM_XENDER = 5;
    public static final int PLATFORM_XSHARE = 6;
    public static final int PLATFORM_MORE = 7;
    public static final int PLATFORM_COPY_LINK = 8;
    // the share sheet (ShareDialogHelper2.shareToSocial) reports a download result under channel 0
    public static final int PLATFORM_DOWNLOAD = 0;
    public static final int PLATFORM_TWITTER = 10;
    public static final int PLATFORM_MESSENGER = 11;
    public static final int PLATFORM_LINE = 12;

    /**
     * Request code the WhatsApp flow is started with; onActivityResult matches it to find the
     * parked listener.
     */
    private static final int REQUEST_SHARE = 32769;
    /**
     * Target app packages: checked with isInstalled before text shares and set on the intent, so
     * the intent opens that app directly.
     */
    private static final String PKG_FACEBOOK = "com.facebook.katana";
    private static final String PKG_WHATSAPP = "com.whatsapp";
    private static final String PKG_INSTAGRAM = "com.instagram.android";
    private static final String PKG_XENDER = "cn.xender";
    private static final String PKG_XSHARE = "com.infinix.xshare";
    private static final String PKG_TWITTER = "com.twitter.android";
    private static final String PKG_MESSENGER = "com.facebook.orca";
    private static final String PKG_LINE = "jp.naver.line.android";
    /**
     * Activity inside the Instagram package that receives story shares; only local-file story
     * shares name it.
     */
    private static final String INSTAGRAM_STORY_CLASS = "com.instagram.share.handleractivity.StoryShareHandlerActivity";

    /**
     * The constructor used decides which one of fragment and hostActivity is set.
     */
    private final Fragment fragment;
    private final FragmentActivity hostActivity;
    /**
     * Worker results are posted back through this handler to the main thread, where toasts and
     * listener calls happen.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Passed to getVideoShareUrl, so links built after setTabIndex carry the current tab.
     */
    private int tabIndex;
    /**
     * Listener and channel of the WhatsApp share that is waiting for its activity result; a second
     * WhatsApp share before that result replaces them.
     */
    private IShareDialogListener pendingListener;
    private int pendingPlatform;

    public ShareDialogHelper(Fragment fragment) {
        this.fragment = fragment;
        this.hostActivity = null;
    }

    public ShareDialogHelper(FragmentActivity activity) {
        this.fragment = null;
        this.hostActivity = activity;
    }

    private FragmentActivity getActivity() {
        // With a fragment host this is null once the fragment is detached, and every entry point
        // then fails instead of launching anything.
        return fragment != null ? fragment.getActivity() : hostActivity;
    }

    @Override
    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE && pendingListener != null) {
            // The field is cleared before the callback so a repeated result cannot report twice;
            // resultCode is not read, so coming back at all counts as success.
            IShareDialogListener listener = pendingListener;
            pendingListener = null;
            listener.onShareSuccess(pendingPlatform);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    // ---- links of feed videos ----

    private String shareText(AfVideoInfo video) {
        if (video == null) {
            return null;
        }
        String url = video.getVideoShareUrl(tabIndex);
        // The caption comes first, then the link: tips "Look" with link u gives "Look u", and no
        // caption gives the bare link. A null video gives null, which the text helper turns into a
        // failure.
        return TextUtils.isEmpty(video.tips) ? url : video.tips + " " + url;
    }

    @Override
    public void shareToFacebook(AfVideoInfo video, IShareDialogListener listener) {
        if (video == null) {
            // A null video fails before the host is looked at.
            fail(listener, PLATFORM_FACEBOOK);
            return;
        }
        if (fragment != null) {
            // Only a fragment host runs the Facebook dialog, whose callback reports success,
            // cancel or error; the returned boolean says whether the dialog could be shown at all.
            boolean shown = ShareManager.getInstance().shareLinkToFacebook(fragment, video.tips, video.tips,
                    video.getCoverUrl(), video.getVideoShareUrl(tabIndex), new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            if (listener != null) listener.onShareSuccess(PLATFORM_FACEBOOK);
                        }

                        @Override
                        public void onCancel() {
                            if (listener != null) listener.onShareCancel(PLATFORM_FACEBOOK);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            if (listener != null) listener.onShareFailed(PLATFORM_FACEBOOK);
                        }
                    });
            if (!shown) {
                fail(listener, PLATFORM_FACEBOOK);
            }
            return;
        }
        // An activity host falls back to a plain-text intent aimed at the Facebook app.
        shareText(PKG_FACEBOOK, shareText(video), PLATFORM_FACEBOOK, listener);
    }

    @Override
    public void shareToWhatsApp(AfVideoInfo video, IShareDialogListener listener) {
        FragmentActivity activity = getActivity();
        if (activity == null || video == null) {
            fail(listener, PLATFORM_WHATSAPP);
            return;
        }
        // When the share starts, the outcome arrives later through onActivityResult, so the
        // listener is parked and is only told to dismiss the sheet now.
        if (ShareManager.getInstance().shareTextToWhatsApp(activity, shareText(video), video.tips, REQUEST_SHARE)) {
            pendingListener = listener;
            pendingPlatform = PLATFORM_WHATSAPP;
            if (listener != null) listener.onDismissDialog();
        } else {
            fail(listener, PLATFORM_WHATSAPP);
        }
    }

    @Override
    public void shareToInstagram(AfVideoInfo video, IShareDialogListener listener) {
        shareText(PKG_INSTAGRAM, shareText(video), PLATFORM_INSTAGRAM, listener);
    }

    @Override
    public void shareToInstagramStory(AfVideoInfo videoInfo, IShareDialogListener listener) {
        // A link share to the story sends the same Instagram text intent as a feed share; only the
        // reported channel differs.
        shareText(PKG_INSTAGRAM, shareText(videoInfo), PLATFORM_INSTAGRAM_STORY, listener);
    }

    @Override
    public void shareToTwitter(AfVideoInfo video, IShareDialogListener listener) {
        shareText(PKG_TWITTER, shareText(video), PLATFORM_TWITTER, listener);
    }

    @Override
    public void shareToMessenger(AfVideoInfo video, IShareDialogListener listener) {
        shareText(PKG_MESSENGER, shareText(video), PLATFORM_MESSENGER, listener);
    }

    @Override
    public void shareToLine(AfVideoInfo videoInfo, IShareDialogListener listener) {
        shareText(PKG_LINE, shareText(videoInfo), PLATFORM_LINE, listener);
    }

    @Override
    public void shareToXender(AfVideoInfo videoInfo, IShareDialogListener listener) {
        shareText(PKG_XENDER, shareText(videoInfo), PLATFORM_XENDER, listener);
    }

    @Override
    public void shareToXshare(AfVideoInfo videoInfo, IShareDialogListener listener) {
        shareText(PKG_XSHARE, shareText(videoInfo), PLATFORM_XSHARE, listener);
    }

    @Override
    public void shareToMore(AfVideoInfo videoInfo, IShareDialogListener listener) {
        // A null package makes the text helper skip the install check and open the system chooser.
        shareText(null, shareText(videoInfo), PLATFORM_MORE, listener);
    }

    @Override
    public void shareToCopyLink(AfVideoInfo videoInfo, IShareDialogListener listener) {
        FragmentActivity activity = getActivity();
        if (activity == null || videoInfo == null) {
            fail(listener, PLATFORM_COPY_LINK);
            return;
        }
        // Only the link is copied, without the caption that text shares put before it.
        ShareManager.getInstance().copyLinkToClipboard(activity, videoInfo.getVideoShareUrl(tabIndex));
        ToastHelper.getInstance().show(activity, R.string.share_link_copied);
        if (listener != null) listener.onShareSuccess(PLATFORM_COPY_LINK);
    }

    /**
     * Downloads the video file, or each picture of a picture post (creationType 1), and adds it to
     * the gallery on a worker thread; the listener hears the outcome on the main thread.
     */
    @Override
    public void shareToDownload(AfVideoInfo videoInfo, IShareDialogListener listener) {
        FragmentActivity activity = getActivity();
        if (activity == null || videoInfo == null) {
            fail(listener, PLATFORM_DOWNLOAD);
            return;
        }
        final Context context = activity.getApplicationContext();
        // A picture post does not need a video url; any other post without one fails at once and
        // is reported twice, as a result with code -1 and as a failure.
        if (videoInfo.creationType != 1 && TextUtils.isEmpty(videoInfo.getUrl())) {
            ToastHelper.getInstance().show(context, R.string.share_save_failed);
            if (listener != null) listener.onShareResult(PLATFORM_DOWNLOAD, -1, "no video url");
            fail(listener, PLATFORM_DOWNLOAD);
            return;
        }
        final String url = videoInfo.getUrl();
        // One cached download file per vid, reused across calls and fetched again only when it is
        // missing or empty.
        final File target = new File(FileUtils2.getAppCacheDir(context), "video_" + videoInfo.vid + ".mp4");
        ExecutorManager.getInstance().getNetworkExecutor().submit(() -> {
            boolean saved;
            boolean had = false;
            String error = "not saved";
            try {
                if (videoInfo.creationType == 1) {
                    // saved when any picture is new, already saved when the gallery holds them all
                    boolean all = true;
                    saved = false;
                    for (int i = 0; i < videoInfo.picList.size(); i++) {
                        ProfileInfo.PhotoProfile pic = videoInfo.picList.get(i);
                        File file = new File(FileUtils2.getAppCacheDir(context), "picture_" + videoInfo.vid + "_" + i + ".jpg");
                        // Each picture is fetched into its own cache file once; a non-empty file
                        // from an earlier run is reused.
                        if (!file.exists() || file.length() == 0) {
                            BitmapSaver.saveFromUri(pic.getPicUrl(), file);
                        }
                        // This is the gallery file the picture would be copied to; if it exists,
                        // the picture was saved before.
                        File copy = FileUtils2.buildVstatusFile(context, file, null, 1);
                        all &= copy.exists();
                        // copyAndInsertMedia runs only for pictures whose gallery copy is absent,
                        // because && stops at an existing copy.
                        saved |= !copy.exists() && FileUtils2.copyAndInsertMedia(context, file, copy,
                                file.lastModified(), pic.getWidth(), pic.getHeight(), 0, 1);
                    }
                    // With three pictures, two already in the gallery and one copied now, all is
                    // false and saved is true, so the result is success; with all three already
                    // there, saved is false and all is true, so had reports them as already
                    // downloaded.
                    had = !saved && all;
                } else {
                    if (!target.exists() || target.length() == 0) {
                        BitmapSaver.saveFromUri(url, target);
                    }
                    // Media type 2 is used for video here, where the picture path uses type 1.
                    saved = FileUtils2.copyMediaIfAbsent(context, target.getAbsolutePath(), 2);
                    // false also when the gallery already holds this video (its copy exists)
                    had = !saved && FileUtils2.buildVstatusFile(context, target, null, 2).exists();
                }
            } catch (Exception e) {
                // Any exception counts as a failure and its text becomes the reason; had stays
                // false because it is only assigned after the work finishes.
                saved = false;
                error = String.valueOf(e);
            }
            // Copied into final locals because the posted lambda can only capture effectively
            // final values.
            final boolean result = saved;
            final boolean already = had;
            final String reason = error;
            mainHandler.post(() -> {
                // There are three outcomes: saved, already in the gallery (not an error, so the
                // sheet is only dismissed), or failed.
                ToastHelper.getInstance().show(context, result ? R.string.share_saved_to_gallery
                        : already ? R.string.have_been_video_downloaded : R.string.share_save_failed);
                if (listener != null) {
                    if (result) listener.onShareSuccess(PLATFORM_DOWNLOAD);
                    else if (already) listener.onDismissDialog();
                    else {
                        // the sheet reports the failed download (ShareDialogHelper2.reportDownloadResult)
                        listener.onShareResult(PLATFORM_DOWNLOAD, -1, reason);
                        listener.onShareFailed(PLATFORM_DOWNLOAD);
                    }
                }
            });
        });
    }

    // ---- local files ----

    @Override
    public void shareToFacebook(String videoPath, int playVideoType, IShareDialogListener listener) {
        // A local file goes straight to the named app through ShareManager; the path must name an
        // existing file or the share fails.
        shareFile(PKG_FACEBOOK, null, videoPath, playVideoType, PLATFORM_FACEBOOK, listener);
    }

    @Override
    public void shareToInstagram(String videoPath, int playVideoType, IShareDialogListener listener) {
        shareFile(PKG_INSTAGRAM, null, videoPath, playVideoType, PLATFORM_INSTAGRAM, listener);
    }

    @Override
    public void shareToInstagramStory(String videoPath, int playVideoType, IShareDialogListener listener) {
        // A story share of a file also names Instagram's story activity, so the intent targets
        // that activity and not the app's default share entry.
        shareFile(PKG_INSTAGRAM, INSTAGRAM_STORY_CLASS, videoPath, playVideoType, PLATFORM_INSTAGRAM_STORY, listener);
    }

    @Override
    public void shareToWhatsApp(String videoPath, int playVideoType, IShareDialogListener listener) {
        shareFile(PKG_WHATSAPP, null, videoPath, playVideoType, PLATFORM_WHATSAPP, listener);
    }

    @Override
    public void shareToTwitter(String videoPath, int playVideoType, IShareDialogListener listener) {
        shareFile(PKG_TWITTER, null, videoPath, playVideoType, PLATFORM_TWITTER, listener);
    }

    @Override
    public void shareToMessenger(String videoPath, int playVideoType, IShareDialogListener listener) {
        shareFile(PKG_MESSENGER, null, videoPath, playVideoType, PLATFORM_MESSENGER, listener);
    }

    @Override
    public void shareToLine(String videoPath, int playVideoType, IShareDialogListener listener) {
        shareFile(PKG_LINE, null, videoPath, playVideoType, PLATFORM_LINE, listener);
    }

    @Override
    public void shareToXender(String videoPath, int playVideoType, IShareDialogListener listener) {
        shareFile(PKG_XENDER, null, videoPath, playVideoType, PLATFORM_XENDER, listener);
    }

    @Override
    public void shareToXshare(String videoPath, int playVideoType, IShareDialogListener listener) {
        shareFile(PKG_XSHARE, null, videoPath, playVideoType, PLATFORM_XSHARE, listener);
    }

    @Override
    public void shareToMore(String videoPath, int playVideoType) {
        FragmentActivity activity = getActivity();
        if (activity == null || TextUtils.isEmpty(videoPath)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // playVideoType 1 marks a picture; any other value is shared as video.
        intent.setType(playVideoType == 1 ? "image/*" : "video/*");
        // The file is exposed through the app's FileProvider, whose authority is the package name
        // plus .fileprovider; the read grant lets the chosen app open it.
        intent.putExtra(Intent.EXTRA_STREAM, androidx.core.content.FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".fileprovider", new File(videoPath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
        } catch (ActivityNotFoundException e) {
            // There is no listener here, so a missing chooser target is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Adds the local file to the gallery on a worker thread.
     */
    @Override
    public void saveVideo(String videoPath, int playVideoType) {
        FragmentActivity activity = getActivity();
        if (activity == null || TextUtils.isEmpty(videoPath)) {
            return;
        }
        final Context context = activity.getApplicationContext();
        ExecutorManager.getInstance().getNetworkExecutor().submit(() -> {
            // playVideoType is passed on as the media type copyMediaIfAbsent expects, and the
            // toast reports the boolean it returns.
            boolean saved = FileUtils2.copyMediaIfAbsent(context, videoPath, playVideoType);
            mainHandler.post(() -> ToastHelper.getInstance().show(context,
                    saved ? R.string.share_saved_to_gallery : R.string.share_save_failed));
        });
    }

    /**
     * Cancels the pending upload at that place in the list of uploads not yet done.
     */
    @Override
    public void cancelUpload(int position) {
        // The pending list is rebuilt on every call, so position indexes the uploads pending right
        // now; an out-of-range position does nothing.
        List<AfUploadVideoInfo> uploads = new ArrayList<>();
        UploadVideoManager.getInstance().collectPendingUploads(uploads);
        if (position >= 0 && position < uploads.size()) {
            UploadVideoManager.getInstance().cancelUpload(uploads.get(position));
        }
    }

    // ---- helpers ----

    private boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 are enough because only existence matters; an absent package throws
            // NameNotFoundException, which reads as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void shareText(String packageName, String text, int platform, IShareDialogListener listener) {
        FragmentActivity activity = getActivity();
        // Empty text also covers a null video, since the caption-and-link builder returns null for
        // it.
        if (activity == null || TextUtils.isEmpty(text)) {
            fail(listener, platform);
            return;
        }
        if (packageName != null && !isInstalled(activity, packageName)) {
            // The toast tells the user why nothing opened before the failure is reported.
            ToastHelper.getInstance().show(activity, R.string.share_app_not_installed);
            fail(listener, platform);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            if (packageName != null) {
                intent.setPackage(packageName);
                activity.startActivity(intent);
            } else {
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
            }
            // Success means the target activity started, not that the user finished sharing.
            if (listener != null) listener.onShareSuccess(platform);
        } catch (ActivityNotFoundException e) {
            fail(listener, platform);
        }
    }

    private void shareFile(String packageName, String className, String path, int type, int platform, IShareDialogListener listener) {
        FragmentActivity activity = getActivity();
        if (activity == null || TextUtils.isEmpty(path) || !new File(path).exists()) {
            fail(listener, platform);
            return;
        }
        // className is null for every channel except the story share; a false return means no
        // activity was started.
        boolean started = ShareManager.getInstance().shareFileToApp(activity, null, new File(path), packageName, className, type);
        if (started) {
            if (listener != null) listener.onShareSuccess(platform);
        } else {
            fail(listener, platform);
        }
    }

    /**
     * A null listener is allowed, so every entry point may be called without one.
     */
    private void fail(IShareDialogListener listener, int platform) {
        if (listener != null) {
            listener.onShareFailed(platform);
        }
    }
}
