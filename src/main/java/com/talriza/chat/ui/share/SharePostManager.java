/*
 * Shows a heads-up notification after a video post and carries out whichever button on it is
 * tapped. A failure card opens the upload screen; a success card offers WhatsApp, Instagram,
 * Facebook and play. startShare keeps weak references to the activity and video info, registers a
 * dynamic receiver for the six actions and posts the card. A tap flows through onShareAction
 * either straight to dispatchShare, or first through prepareWaterMark, which composes a
 * watermarked copy on the publish queue and reports back through ComposeMessageHandler. The
 * receiver, the card and the delayed-dismiss handler are shared state that dismissNotification
 * tears down together; release also clears the caches, the output file and the references.
 */
package com.talriza.chat.ui.share;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.galviza.lannetro.ComposeCallBack;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.camera.project.HandlerManager2;
import com.talriza.chat.camera.recorder.common.util.ComposeUtils;
import com.talriza.chat.camera.recorder.common.util.WaterMarkUtils;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.glide.BitmapCallback;
import com.talriza.chat.me.person.draft.VideoUploadActivity;
import com.talriza.chat.message.Router;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.dialog.DownloadProgressDialog;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.FileUtil2;
import com.talriza.chat.util2.VideoCacheController;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Shows the post result notification and shares the posted video from it.
 */
public class SharePostManager {

    /**
     * Declared as an inner class so it can reach this manager's fields. After handling any action
     * it calls dismissNotification, which cancels the card and unregisters this receiver, so each
     * card acts on at most one tap.
     */
    public class ShareActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            onShareAction(action);
            dismissNotification(context);
        }


    }

    private final static String TAG = "SharePostUIManager";
    /**
     * Non-null only while the receiver is registered. registerShareReceiver checks it to avoid
     * registering twice, and dismissNotification sets it back to null.
     */
    private BroadcastReceiver actionReceiver;

    /**
     * Output name passed to startShare; an empty value means the post failed. It also forms the
     * watermarked file names, is sent with the share events and is used to open the player.
     */
    private String fileName;
    /**
     * Watermarked file chosen in onShareAction. release deletes it only when asked to.
     */
    private String outputPath;
    /**
     * Set only on the success path, so a failed post leaves it unchanged.
     */
    private WeakReference<AfUploadVideoInfo> videoInfoRef;


    private DownloadProgressDialog progressDialog;
    private Handler handler; // use to delay dismiss notification.
    /**
     * Obtained once for the publish queue and reused for every later watermark job.
     */
    private HandlerManager2.HandlerProxy composer;
    private WeakReference<FragmentActivity> activityRef;

    /**
     * The filter lists the same action strings that the notification PendingIntents broadcast; an
     * action missing here would never reach onShareAction.
     */
    private void registerShareReceiver(Context context) {
        if (actionReceiver != null) {
            return;
        }
        actionReceiver = new ShareActionReceiver();
        IntentFilter intentFilter = new IntentFilter("ACTION_SHARE_POSTED_VIDEO_INS");
        intentFilter.addAction("ACTION_SHARE_POSTED_VIDEO_WHATS");
        intentFilter.addAction("ACTION_SHARE_POSTED_VIDEO_FB");
        intentFilter.addAction("ACTION_SHARE_POSTED_VIDEO_DISMISS");
        intentFilter.addAction("ACTION_SHARE_POSTED_VIDEO_PLAY");
        intentFilter.addAction("ACTION_SHARE_POSTED_VIDEO_FAILED");
        context.registerReceiver(actionReceiver, intentFilter);
    }

    /**
     * A finishing or destroyed activity is skipped, so no receiver is ever registered against it.
     * An empty outputName selects the failure card and any other name the success card. In both
     * cases videoInfo.picFile supplies the cover image.
     */
    public void startShare(FragmentActivity context, AfUploadVideoInfo videoInfo, String outputName) {
        if (context.isFinishing() || context.isDestroyed()) {
            return;
        }
        activityRef = new WeakReference<>(context);
        this.fileName = outputName;
        this.registerShareReceiver(context);
        if (TextUtils.isEmpty(outputName)) {
            this.showPostFailedNotification(context, videoInfo.picFile);
        } else {
            this.videoInfoRef = new WeakReference<>(videoInfo);
            this.showPostSuccessNotification(context, videoInfo.picFile);
        }
    }

    /**
     * The failure action needs only the activity and opens the upload screen. Every other action
     * needs fileName and both weak referents. Dismiss releases everything and deletes the output
     * file. For a share action, the path comes from fileName: a name abc gives abc_water.mp4 in
     * the output directory, or abc_crop_water.mp4 when a rectangle video goes to Instagram.
     */
    private void onShareAction(String action) {
        if("ACTION_SHARE_POSTED_VIDEO_FAILED".equals(action)) {
            FragmentActivity context = activityRef.get();
            if (context == null) {
                return;
            }
            Intent jumpIntent = new Intent(context,VideoUploadActivity.class);
            context.startActivity(jumpIntent);
            return;
        }
        if ( TextUtils.isEmpty(fileName) || activityRef == null || videoInfoRef == null) {
            LannetroLog.logDebugWithPrefix(TAG, "data is already recycle.");
            return;
        }
        FragmentActivity context = activityRef.get();
        AfUploadVideoInfo videoInfo = videoInfoRef.get();
        if (context == null || videoInfo == null) {
            LannetroLog.logDebugWithPrefix(TAG, "data is empty.");
            return;
        }
        if ("ACTION_SHARE_POSTED_VIDEO_DISMISS".equals(action)) {
            release(context, videoInfo, true);
            LannetroLog.logDebugWithPrefix(TAG, "share notification dismiss");
            return;
        }
        outputPath = FileUtil2.getOutputDir(context) + fileName + "_water.mp4";
        if (videoInfo.isRectangleVideo() && isInsAction(action)) {
            //竖版视频分享Ins需要改成切割后的视频。
            outputPath = FileUtil2.getOutputDir(context) + fileName  + "_crop_water.mp4";
        }

        // Play never composes and opens the player by fileName even if no watermarked file exists.
        // Every other action composes first unless the file is already on disk, so a repeated
        // share reuses the earlier output.
        if (!new File(outputPath).exists() && !"ACTION_SHARE_POSTED_VIDEO_PLAY".equals(action)) {
            prepareWaterMark(context, videoInfo, outputPath, videoInfo.title, action);
        } else {
            dispatchShare(context, outputPath, videoInfo.title, action, videoInfo.tag, videoInfo.music_id);
        }
    }

    private boolean isInsAction(String action) {
        return "ACTION_SHARE_POSTED_VIDEO_INS".equals(action);
    }


    /**
     * WhatsApp and Instagram first report an event. They then either show an install hint or hand
     * the file to ShareManager with the target package; Instagram also names its handler activity.
     * Facebook builds video content for the Facebook SDK share dialog. Play opens the player and
     * then releases state with deleteFile true.
     */
    private void dispatchShare(FragmentActivity context, String path, String title, String action, String inviteId, String musicId) {
        LannetroLog.logDebugWithPrefix(TAG, "share " + action);
        switch (action) {
            case "ACTION_SHARE_POSTED_VIDEO_WHATS" :
                EventReporter.reportVideoPlayPartial(100005, fileName, inviteId, musicId, "post");
                if (!CommonUtils.isAppInstalled(context, "com.whatsapp")) {
                    showMessage(context, R.string.install_whatsapp);
                    return;
                }
                ShareManager.getInstance().startShareIntent(context, title, new File(path), "com.whatsapp", "", 2);
                break;
            case "ACTION_SHARE_POSTED_VIDEO_INS":
                EventReporter.reportVideoPlayPartial(100006, fileName, inviteId, musicId, "post");
                if (!CommonUtils.isAppInstalled(context, "com.instagram.android")) {
                    showMessage(context, R.string.install_instagram);
                    return;
                }
                ShareManager.getInstance().startShareIntent(context, title, new File(path), "com.instagram.android",
                        "com.instagram.share.handleractivity.ShareHandlerActivity", 2);
                break;
            case "ACTION_SHARE_POSTED_VIDEO_FB":
                File localVideo = new File(path);
                Uri uri = null;
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt < Build.VERSION_CODES.N) {
                    uri = Uri.fromFile(localVideo);
                } else {
                    uri = FileProvider.getUriForFile(
                            context,
                            context.getPackageName() + ".fileprovider",
                            localVideo);
                }
                ShareVideo shareVideo = new ShareVideo.Builder()
                        .setLocalUrl(uri)
                        .build();
                ShareVideoContent content = new ShareVideoContent.Builder()
                        .setVideo(shareVideo)
                        .build();
                ShareDialog shareDialog = new ShareDialog(context);
                // AUTOMATIC lets the SDK pick a share mode. If no mode can show video content, the
                // user gets the install hint instead.
                if (shareDialog.canShow(content, ShareDialog.Mode.AUTOMATIC)) {
                    shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                } else {
                    showMessage(context, R.string.install_facebook);
                }
                break;
            case "ACTION_SHARE_POSTED_VIDEO_PLAY" :
               new Router(null).openVideoPlayer(context,fileName,null);
                release(null, null, true);
                break;
            default:
                break;
        }
    }


    /**
     * Shows a non-cancelable progress dialog with the video cover, then starts composing. The
     * handler created here keeps the action, title and path so the share can resume once composing
     * finishes. Instagram gets the text watermark; every other action gets the logo watermark.
     */
    private void prepareWaterMark(FragmentActivity context, AfUploadVideoInfo videoInfo, String outputPath, String title, String action) {
        LannetroLog.logDebugWithPrefix(TAG, "start addWaterMark");
        progressDialog = new DownloadProgressDialog();
        progressDialog.setStyle(1);
        Bundle arguments = new Bundle();
        arguments.putString("video_cover_url", videoInfo.picFile);
        progressDialog.setArguments(arguments);
        progressDialog.setCancelable(false);
        progressDialog.show(context.getSupportFragmentManager(), "ShareProgressDialog");
        progressDialog.setMessage(context.getString(R.string.video_downloading));
        ComposeMessageHandler composeMessageHandler = new ComposeMessageHandler(this, context, action);
        composeMessageHandler.setTitleAndPath(title, outputPath);
        // The user id and lannetro id are written onto the shared videoInfo before composing;
        // getUserInfo() must not return null here.
        videoInfo.userId = CacheManager.getInstance().getUserId();
        videoInfo.lannetroId = CacheManager.getInstance().getUserInfo().lannetro_id;
        composeWaterMark(composeMessageHandler, videoInfo, outputPath, isInsAction(action));
    }

    /**
     * Posting to the shared publish queue keeps encoding off the calling thread. Results come back
     * only as messages to the handler that is passed in.
     */
    public void composeWaterMark(Handler handler, AfUploadVideoInfo videoInfo, String outputPath, boolean isTextWaterMark) {
        if (composer == null) {
            composer = HandlerManager2.getInstance().getProxy(ComposeUtils.publishQueueName);
        }
        composer.post(() -> doCompose(isTextWaterMark, videoInfo, outputPath, handler));
        Log.i(TAG, "composeWaterMark");
    }


    private void doCompose(boolean isTextWaterMark, AfUploadVideoInfo videoInfo, String outputPath, Handler handler) {
        WaterMarkUtils waterMarkUtils = new WaterMarkUtils();
        if (isTextWaterMark) {
            waterMarkUtils.addWatermark(videoInfo, outputPath, createComposeCallback(handler, videoInfo));
        } else {
            waterMarkUtils.addLogoWatermark(videoInfo, outputPath, createComposeCallback(handler, videoInfo));
        }
    }

    /**
     * Turns compose callbacks into messages for the handler. A what of 0 means completed, with
     * optional ids in the data bundle; 1 means an error; 2 means progress, carried in arg1. These
     * codes must match ComposeMessageHandler.handleMessage.
     */
    private ComposeCallBack createComposeCallback(Handler handler, AfUploadVideoInfo videoInfo) {
        return new ComposeCallBack() {
            @Override
            public void onComposeStart(String msg) {
            }

            @Override
            public void onComposeError(String msg, int code) {
                LannetroLog.logDebugWithPrefix(TAG, "onComposeError: code =" + code);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onComposeProgress(int progress) {
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = progress;
                handler.sendMessage(msg);
            }

            @Override
            public void onComposeCompleted() {
                // Empty ids are left out of the bundle, so the handler reads null for them.
                String inviteId = videoInfo == null ? null : videoInfo.tag;
                String musicId =  videoInfo == null ? null : videoInfo.music_id;
                Bundle data = new Bundle();
                if (!TextUtils.isEmpty(inviteId)) {
                    data.putString("KEY_INVITE_ID", inviteId);
                }

                if (!TextUtils.isEmpty(musicId)) {
                    data.putString("KEY_MUSIC_ID", musicId);
                }

                Message msg = new Message();
                msg.what = 0;
                msg.setData(data);
                handler.sendMessage(msg);
            }
        };

    }

    /**
     * show post failed Notification
     */
    private void showPostFailedNotification(Context context, String picUrl) {
        // Uses the same channel, request code 123 and notification id as the success card, so the
        // two cards share one slot. Tapping either the cover or the card body broadcasts the
        // failure action.
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.dialog_posted_failed);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "lannetro_share_video")
                .setSmallIcon(R.mipmap.icon_lannetro_notification);
        builder.setShowWhen(true);

        final Intent intent = new Intent("ACTION_SHARE_POSTED_VIDEO_FAILED");
        intent.setPackage(context.getPackageName());
        final PendingIntent PlayIntent = PendingIntent.getBroadcast(context, 123, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.video_cover, PlayIntent);
        // Priority 2 is the maximum and, together with the custom heads-up view, lets the card pop
        // up. The all-zero vibration pattern gives no buzz, and the card times out after 5
        // seconds.
        builder.setPriority(2)
                .setCustomBigContentView(remoteViews)
                .setCustomHeadsUpContentView(remoteViews)
                .setColor(Color.WHITE)
                .setVibrate(new long[]{0, 0, 0, 0})
                .setTimeoutAfter(5000);
        builder.setContentIntent( PendingIntent.getBroadcast(context, 123, intent, 0));

        final Notification notification = builder.build();

        // Posting waits for the cover to load. If the load fails, or there is no URL, a solid
        // color fills the cover view, so the card is still shown.
        if (!TextUtils.isEmpty(picUrl)) {
            GlideUtil.getNotificationCover(context, picUrl, new BitmapCallback() {
                @Override
                public void onFailed() {
                    remoteViews.setImageViewResource(R.id.video_cover, R.color.color_1a1d2f);
                    postNotification(context, notification);
                }

                @Override
                public void onSuccess(Bitmap resource) {
                    remoteViews.setImageViewBitmap(R.id.video_cover, resource);
                    postNotification(context, notification);
                }
            });
        } else {
            remoteViews.setImageViewResource(R.id.video_cover, R.color.color_1a1d2f);
            postNotification(context, notification);
        }
    }

    /**
     * show post success Notification
     */
    public void showPostSuccessNotification(Context context, String picUrl) {
        // Right-to-left locales get a mirrored layout variant.
        int layoutId = R.layout.dialog_share_posted_success;
        if (DeviceUtils.isRtlLayout()) {
            layoutId = R.layout.dialog_share_posted_success_rtl;
        }
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "lannetro_share_video")
                .setSmallIcon(R.mipmap.icon_lannetro_notification);
        builder.setShowWhen(true);

        final Intent whatsIntent = new Intent("ACTION_SHARE_POSTED_VIDEO_WHATS");
        final Intent insIntent = new Intent("ACTION_SHARE_POSTED_VIDEO_INS");
        final Intent fbIntent = new Intent("ACTION_SHARE_POSTED_VIDEO_FB");
        final Intent dismissIntent = new Intent("ACTION_SHARE_POSTED_VIDEO_DISMISS");
        final Intent playIntent = new Intent("ACTION_SHARE_POSTED_VIDEO_PLAY");
        whatsIntent.setPackage(context.getPackageName());
        insIntent.setPackage(context.getPackageName());
        fbIntent.setPackage(context.getPackageName());
        dismissIntent.setPackage(context.getPackageName());
        playIntent.setPackage(context.getPackageName());

        // All the PendingIntents share request code 123, but their intents differ by action, so
        // the system keeps them apart. setPackage limits delivery to this app's receiver.
        final PendingIntent whatsAppPendingIntent = PendingIntent.getBroadcast(context, 123, whatsIntent, 0);
        final PendingIntent insPendingIntent = PendingIntent.getBroadcast(context, 123, insIntent, 0);
        final PendingIntent fbPendingIntent = PendingIntent.getBroadcast(context, 123, fbIntent, 0);
        final PendingIntent PlayIntent = PendingIntent.getBroadcast(context, 123, playIntent, 0);

        remoteViews.setOnClickPendingIntent(R.id.share_whatsapp, whatsAppPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.share_instagram, insPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.share_facebook, fbPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.video_cover, PlayIntent);

        builder.setPriority(2)
                .setCustomBigContentView(remoteViews)
                .setCustomHeadsUpContentView(remoteViews)
                .setColor(Color.WHITE)
                .setVibrate(new long[]{0, 0, 0, 0})
                .setTimeoutAfter(5000);
        // Swiping the card away broadcasts the dismiss action, which releases state and deletes
        // the output file.
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, 123, dismissIntent, 0));
        final Notification notification = builder.build();

        if (!TextUtils.isEmpty(picUrl)) {
            GlideUtil.getNotificationCover(context, picUrl, new BitmapCallback() {
                @Override
                public void onFailed() {
                    remoteViews.setImageViewResource(R.id.video_cover, R.color.color_1a1d2f);
                    postNotification(context, notification);
                }

                @Override
                public void onSuccess(Bitmap resource) {
                    remoteViews.setImageViewBitmap(R.id.video_cover, resource);
                    postNotification(context, notification);
                }
            });
        } else {
            remoteViews.setImageViewResource(R.id.video_cover, R.color.color_1a1d2f);
            postNotification(context, notification);
        }
    }

    private void postNotification(Context context, Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            // Cancel failures are only logged, so the new card is still posted.
            manager.cancel(123);
        } catch (Exception e) {
            LannetroLog.logException(e);
        }
        try {
            manager.notify("123", 123, notification);
        } catch (Exception e) {
            //ignore
        }

        // The handler is created lazily on the main looper, because dismissNotification sets it to
        // null.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // Clearing pending callbacks first means a timer left from an earlier card cannot close
        // this one early. The 5-second delay matches setTimeoutAfter. When the timer fires it also
        // unregisters the receiver, so taps after that point go unhandled.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> scheduleDismiss(context), 5000);
    }

    private void scheduleDismiss(Context context) {
        dismissNotification(context);
    }

    /**
     * Cancels the tagged card, unregisters the receiver and drops the handler, so the next
     * postNotification starts a fresh timer. Unregister errors are logged, and the handler cleanup
     * still runs because it sits outside the try.
     */
    private synchronized void dismissNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (manager != null) {
                manager.cancel("123", 123);
            }
            if (actionReceiver != null) {
                context.unregisterReceiver(actionReceiver);
                actionReceiver = null;
            }
        } catch (Exception e) {
            LannetroLog.logErrorWithPrefix(TAG, e.toString());
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Null arguments fall back to the weak references. If either the context or the video info is
     * still unavailable, nothing is released. Otherwise it hides the card and the progress dialog,
     * drops the video cache, deletes the watermarked file if deleteFile is set, and clears both
     * references, after which onShareAction returns early.
     */
    public void release(Context context, AfUploadVideoInfo videoInfo, boolean deleteFile) {
        if (context == null) {
            if (activityRef != null) {
                context = activityRef.get();
            }
        }
        if (videoInfo == null) {
            videoInfo = videoInfoRef == null ? null : videoInfoRef.get();
        }

        if (context == null || videoInfo == null) {
            return;
        }
        reset();
        dismissNotification(context);
        if (progressDialog != null) {
            progressDialog.dismissDialog(true);
            progressDialog = null;
        }

        //删除视频缓存
        VideoCacheController.getInstance().deleteVideo(context, false,videoInfo);

        // The path is set to null only when the file existed and was deleted, so a path to a
        // missing file is kept.
        if (deleteFile && !TextUtils.isEmpty(outputPath)) {
            if (FileUtils2.fileExists(outputPath)) {
                FileUtils2.deleteFile(outputPath);
                outputPath = null;
            }
        }

        this.videoInfoRef.clear();
        activityRef.clear();

    }

    private void reset() {

    }

    protected final void showMessage(FragmentActivity context, int id) {
        ToastHelper.getInstance().showMessage(context,id);
    }

    /**
     * Built in prepareWaterMark with the default constructor, so it handles messages on the thread
     * that created it. Compose callbacks from the publish queue therefore reach it as messages.
     * Weak references let the activity or manager be collected during composing; later messages
     * are then dropped.
     */
    static class ComposeMessageHandler extends Handler {
        private WeakReference<FragmentActivity> activityRef;
        private WeakReference<SharePostManager> managerRef;
        private String title;
        private String action;
        private String path;

        /**
         * @param action action to share
         */
        public ComposeMessageHandler(SharePostManager manager, FragmentActivity activity, String action) {
            activityRef = new WeakReference<>(activity);
            managerRef = new WeakReference<>(manager);
            this.action = action;
        }

        /**
         * Must be called before composing starts, since a completed message shares whatever path
         * and title are set at that time.
         */
        public void setTitleAndPath(String title, String path) {
            this.path = path;
            this.title = title;
        }

        @Override
        public void handleMessage(Message msg) {

            FragmentActivity context = activityRef.get();
            SharePostManager manager = managerRef.get();
            if (context == null || manager == null) {
                return;
            }

            String inviteId = null;
            String musicId = null;
            final Bundle data = msg.getData();
            if (data != null) {
                inviteId = data.getString("KEY_INVITE_ID");
                musicId = data.getString("KEY_MUSIC_ID");
            }

            switch (msg.what) {
                case 0:
                        // Release runs first with deleteFile false, so the new watermarked file
                        // survives for dispatchShare while the dialog and card close. The share
                        // still works after the manager's references are cleared, because it uses
                        // this handler's own context, path and action.
                        manager.release(null, null, false);
                        manager.dispatchShare(context, path, title, action, inviteId, musicId);
                    break;
                case 1:
                    manager.showMessage(context, R.string.something_wrong);
                    // The user is told that something went wrong, and any partial output is
                    // deleted.
                    manager.release(null, null, true);
                    break;
                case 2:
                    // Progress can arrive after release has already closed the dialog, so the null
                    // check is needed.
                    if (manager.progressDialog != null) {
                        manager.progressDialog.setProgressValue(msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
