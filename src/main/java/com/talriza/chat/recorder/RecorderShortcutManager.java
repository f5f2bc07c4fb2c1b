/*
 * Pins a home screen shortcut that opens LaunchActivity straight into the video recorder and, on
 * some device makers, follows up with a dialog leading to a permission screen.
 * onPermissionDialogShown saves a preference flag and calls createRecorderShortcut, which on API
 * 26+ registers a receiver for the pin callback, asks the launcher to pin, toasts the outcome and,
 * for listed makers, posts the guide dialog 500 ms later. The receiver and handler fields are
 * shared: the callback cancels the pending dialog and releaseShortcut unregisters the receiver and
 * drops the handler. Each success toasts and stores the success time.
 */
package com.talriza.chat.recorder;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.FragmentActivity;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.ConfirmDialog;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.util2.OnlineStatistics;
import com.talriza.chat.util2.UserPreferences;
import com.talriza.chat.ui.activity.LaunchActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * record shortcut manager
 */
public class RecorderShortcutManager {

    private static RecorderShortcutManager instance;

    private static final Object LOCK = new Object();

    private AtomicBoolean dialogShown = new AtomicBoolean(false);

    private RecorderShortcutManager() {
    }

    public static RecorderShortcutManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                instance = new RecorderShortcutManager();
            }
        }
        return instance;
    }

    /**
     * Registered on the application context while a pin callback is awaited; releaseShortcut sets
     * it back to null.
     */
    private BroadcastReceiver shortcutReceiver;

    /**
     * Main-looper handler carrying the delayed guide dialog; null means nothing is pending.
     */
    private Handler handler;

    private boolean shortcutPending = false;


    private boolean isPermissionVendor() {
        // Lowercased maker and build fingerprint are joined, so a name found in either one counts.
        String extra = Build.MANUFACTURER.toLowerCase() + '_' + Build.FINGERPRINT.toLowerCase();
        return extra.contains("xiaomi") || extra.contains("vivo")
                || extra.contains("oneplus")
                || extra.contains("oppo") || extra.contains("huawei");
    }

    /**
     * A null activity is ignored; the flag is saved before the shortcut request starts.
     */
    public void onPermissionDialogShown(final FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        dialogShown.compareAndSet(false, true);
        UserPreferences.getInstance().setVshowBoolean("KEY_DIALOG_SHOWED_RECORDER", true);
        createRecorderShortcut(activity);
    }

    /**
     * Tries two permission editor activities in order and returns the first that resolves, or
     * null.
     */
    private Intent findMiuiPermissionIntent(Context context) {
        String[] intentClasses = {
                "com.miui.permcenter.permissions.PermissionsEditorActivity",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
        };
        for (String cls : intentClasses) {
            Intent intent = new Intent();
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", cls);
            intent.putExtra("extra_pkgname", context.getPackageName());
            if (isIntentResolvable(context, intent)) {
                return intent;
            }
        }

        return null;
    }

    private Intent buildPermissionSettingsIntent(Context context) {
        // Makers are tested in order and the first match wins; null results lead
        // openPermissionSettings to the app details screen instead.
        String extra = Build.MANUFACTURER.toLowerCase() + '_' + Build.FINGERPRINT.toLowerCase();
        //vivo 、oneplus 、oppo 是直接跳转到包名需要的授权
        if (extra.contains("xiaomi")) {
            return findMiuiPermissionIntent(context);
        } else if (extra.contains("vivo")) {
            // getLaunchIntentForPackage returns null when that package has no launch entry, which
            // also ends in the fallback.
            return context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
        } else if (extra.contains("oneplus")) {
            return context.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");
        } else if (extra.contains("oppo")) {
            Intent intent = new Intent();
            intent.setClassName("com.coloros.safecenter",
                    "com.coloros.safecenter.permission.PermissionManagerActivity");
            if (isIntentResolvable(context, intent)) {
                return intent;
            }
        } else if (extra.contains("huawei")) {
            // On this maker a target is offered only below API 23.
            if (Build.VERSION.SDK_INT < 23) {
                Intent intent = new Intent();
                intent.setClassName("com.huawei.systemmanager",
                        "com.huawei.permissionmanager.ui.MainActivity");
                if (isIntentResolvable(context, intent)) {
                    return intent;
                }
            }
        }
        return null;
    }

    private boolean isIntentResolvable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent,
                PackageManager.GET_META_DATA);
        return resolveInfos != null && resolveInfos.size() > 0;
    }

    public void releaseShortcut(Context ctx) {
        BroadcastReceiver receiver = shortcutReceiver;
        if (receiver != null) {
            try {
                // Unregistering a receiver that is not registered throws, so failures are caught
                // and the field is cleared either way.
                ctx.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                shortcutReceiver = null;
            }
        }

        cancelPendingCallbacks();
    }

    private void createRecorderShortcut(final FragmentActivity activity) {
        this.shortcutPending = false;
        final Context context = activity.getApplicationContext();
        EventReporter.reportEvent(100073);
        String action_tbr = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //不要每次都注册
            if (shortcutReceiver == null) {
                shortcutReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context ctx, Intent intent) {
                        try {
                            // Any received intent ends in releaseShortcut through the finally
                            // block, so the receiver handles at most one callback.
                            if (intent == null || !TextUtils.equals("action_tbr", intent.getAction())) {
                                return;
                            }
                            // A confirmed pin cancels the pending guide dialog before success is
                            // shown.
                            cancelPendingCallbacks();
                            onShortcutCreated(ctx);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            releaseShortcut(ctx);
                        }
                    }
                };

                context.registerReceiver(shortcutReceiver, new IntentFilter("action_tbr"));
            }
            // Below API 26 the action stays null and no receiver is used.
            action_tbr = "action_tbr";
        }

        //快捷方式
        Intent shortcutIntent = new Intent(context, LaunchActivity.class);
        shortcutIntent.putExtra("enter_video_recorder", true);
        shortcutIntent.putExtra("intent_launch_type", 1);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isPermissionVendor();
        }

        // Return code: positive means pinned with no callback, so success is shown now; 0 means
        // wait for the broadcast; negative means failure.
        int start = pinRecorderShortcut(activity, "viskt_recorder",
                shortcutIntent, R.mipmap.ic_st_recorder_8
                , R.string.lannetro_cam, 0, action_tbr);

        if (start > 0) {
            onShortcutCreated(context);
        } else if (start < 0) {
            ToastHelper.getInstance().showToast(context, R.string.create_recorder_st_failed);
        }

        // Listed makers get the guide after 500 ms whatever the pin result; a pin callback that
        // arrives first removes it.
        if (isPermissionVendor()) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            handler.postDelayed(() -> showPermissionGuideIfNeeded(activity), 500L);
        }
    }

    private void showPermissionGuideIfNeeded(final FragmentActivity activity) {
        // The handler is null once cancelPendingCallbacks has run, so a cancelled guide is not
        // shown.
        if (handler != null) {
            showPermissionGuideDialog(activity);
        }
    }


    /**
     * Returns -1 unless the app is in the foreground with a resumed activity and
     * requestPinShortcut returns true; otherwise 0 on API 26+, where success arrives by broadcast,
     * and 1 below.
     */
    private int pinRecorderShortcut(final FragmentActivity activity, String id, Intent intent,
                                    int iconResId, int titleResId, int requestCode, String action) {
        Intent callbackIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (intent.getAction() == null) {
                // The shortcut intent is given ACTION_VIEW when it has no action.
                intent.setAction(Intent.ACTION_VIEW);
            }
            callbackIntent = new Intent(action);
        } else {
            callbackIntent = new Intent();
        }
        androidx.core.content.pm.ShortcutInfoCompat shortcutInfo = new androidx.core.content.pm.ShortcutInfoCompat.Builder
                (activity, id).setIcon(IconCompat.createWithResource(activity, iconResId))
                .setShortLabel(activity.getString(titleResId)).setIntent(intent).build();

        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, requestCode, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        IntentSender intentSender = pendingIntent.getIntentSender();

        //三个判断1，在前台，当前界面有焦点，拉起来成功
        boolean onResume = OnlineStatistics.getInstance().isForeground() && DeviceUtils.isLifecycleResumed(activity.getLifecycle());
        boolean result = true;
        if (onResume) {
            result = androidx.core.content.pm.ShortcutManagerCompat.requestPinShortcut(activity, shortcutInfo, intentSender);
        }
        if (!onResume || !result) {
            return -1;
        } else {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 0 : 1;
        }
    }

    /**
     * Removes every queued callback, the guide included, and drops the handler so a later request
     * creates a new one.
     */
    private void cancelPendingCallbacks() {
        Handler pending = handler;
        if (pending != null) {
            pending.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void showPermissionGuideDialog(final Activity context) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        // The left button only closes the dialog; the right one closes it and opens permission
        // settings.
        dialog.showMessageById(context, R.string.st_permission_guide_title, R.string.record_short_permission_guide_tip,
                R.string.back, R.string.go_to_setting, AutoPlayStrings.refreshWhat,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onLeftClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        dialog.dismiss();
                        openPermissionSettings(context);
                    }
                });
        dialog.show();
    }

    //跳转到对应机型 授权界面，未兼容适配可下一行代码去手动授权
    private void openPermissionSettings(Activity ctx) {
        // Any failure to start the maker's screen falls back to the standard app details screen.
        try {
            Intent intent = buildPermissionSettingsIntent(ctx);
            if (intent != null) {
                ctx.startActivity(intent);
            } else {
                openAppDetailsSettings(ctx, new Intent());
            }
        } catch (Exception e) {
            e.printStackTrace();
            openAppDetailsSettings(ctx, new Intent());
        }
    }

    private void openAppDetailsSettings(Activity context, Intent intent) {
        // Fills the given intent so it opens this package's app details settings page.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    private void onShortcutCreated(Context context) {
        // Always passes true, so every success also records its time.
        showShortcutSuccess(context, true);
    }

    private void showShortcutSuccess(Context context, boolean showToast) {
        // The toast appears in every case; the flag controls only saving the current time in
        // milliseconds.
        ToastHelper.getInstance().showToast(context, R.string.create_recorder_st_success);
        if (showToast) {
            UserPreferences.getInstance().setVshowLong("KEY_SHORT_CUT_SUCCESS_TIME", System.currentTimeMillis());
        }
    }
}
