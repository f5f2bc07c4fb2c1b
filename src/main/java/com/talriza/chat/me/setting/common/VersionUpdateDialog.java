/*
 * Shows the app-update prompt that VersionUpdater calls back into, and tells the user the result
 * of an update check. showUpdateDialog builds an AlertDialog from a VersionBean. An upgrade
 * strategy of "1" marks a forced update: the close button is hidden, the dialog stays open after
 * the update starts, and Back exits the whole app. Every way out of the dialog (buttons, Back
 * cancel, onDismiss) ends in dismissDialog, which acts on the single dialog field they all share.
 * onUpdateResult and isSilent let the updater decide whether check results are toasted.
 */
package com.talriza.chat.me.setting.common;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.util2.ViewAnimator;

import org.peldelin.version.VersionBean;
import org.peldelin.version.VersionUpdater;

public class VersionUpdateDialog implements DialogInterface.OnCancelListener,
        View.OnClickListener, VersionUpdater.UpdateCallback {

    /**
     * When true, onUpdateResult shows no toast for any result code; the value is also reported
     * back to the updater through isSilent.
     */
    private boolean silent;
    private final Activity activity;
    /**
     * Holds the most recently built dialog; showUpdateDialog reads it to avoid stacking a second
     * prompt, and dismissDialog closes it.
     */
    private AlertDialog dialog;

    public VersionUpdateDialog(Activity activity, boolean silent) {
        this.activity = activity;
        this.silent = silent;
    }

    @Override
    public void onClick(View view) {
        // The action runs in the animation's end callback, after the press animation has played,
        // not on the tap itself.
        ViewAnimator.animateClick(view, null, new ViewAnimator.OnAnimEndListener() {

            @Override
            public void onEndListener(View view, Animator animator) {
                switch (view.getId()) {
                    case R.id.update_app_check:
                        VersionUpdater.getInstance().startUpdate(activity);
                        dismissDialog();
                        break;
                    case R.id.update_app_close:
                        dismissDialog();
                        break;
                }
            }
        });
    }

    @Override
    public void showUpdateDialog(final VersionBean data) {
        // A null bean or an already visible dialog makes the call a no-op, so repeated update
        // checks never stack prompts.
        if ((dialog != null && dialog.isShowing()) || data == null) {
            Log.w("VersionUpdateCallback", "data is null or dialog already shows.");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
        View view = View.inflate(activity, R.layout.activity_update_app, null);

        TextView tvVersionCode = view.findViewById(R.id.update_app_version_code);
        tvVersionCode.setText(data.getPublishVersion());

        TextView tvVersionDesc = view.findViewById(R.id.update_app_version_description);
        tvVersionDesc.setText(data.getUpdateDesc());

        //受理更新
        View check = view.findViewById(R.id.update_app_check);
        check.setOnClickListener(v -> onUpdateClicked(data, v));

        View close = view.findViewById(R.id.update_app_close);
        //强制更新
        if ("1".equals(data.getUpgradeStrategy())) {
            // With the close button gone, a forced prompt leaves only the update button and Back,
            // which exits the app in onBackKey.
            close.setVisibility(View.GONE);
        } else {
            // Only an optional update wires the close button, and handleCloseAction runs after its
            // click animation.
            close.setOnClickListener(v -> onCloseClicked(data, v));
        }

        builder.setView(view);
        dialog = builder.create();
        // Outside taps cannot cancel the prompt; only Back can, subject to the key listener below.
        dialog.setCanceledOnTouchOutside(false);
        // The key listener runs before the dialog's own Back handling; returning false for
        // optional updates lets Back cancel the dialog and reach onCancel.
        dialog.setOnKeyListener((dialog, keyCode, event) -> onBackKey(data, dialog, keyCode, event));
        dialog.setOnCancelListener(this);

        // The window exists once create has run, so its attributes can be changed before show.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    private void onUpdateClicked(VersionBean data, View v) {
        ViewAnimator.animateClick(v, null, (view, animator) ->
                onUpdateAnimEnd(data, view, animator));
    }

    private void onUpdateAnimEnd(VersionBean data, View v, Animator animator) {
        startUpdate(data);
    }

    private void onCloseClicked(VersionBean data, View v) {
        ViewAnimator.animateClick(v, null, (view, animator) ->
                onCloseAnimEnd(data, view, animator));
    }

    private void onCloseAnimEnd(VersionBean data, View v, Animator animator) {
        handleCloseAction(data);
    }

    private boolean onBackKey(VersionBean data, DialogInterface dialog, int keyCode, KeyEvent event) {
        //强制更新
        if ("1".equals(data.getUpgradeStrategy()) && keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            // Consuming the ACTION_UP event also consumes the key-up that would otherwise cancel
            // the dialog, so a forced prompt exits the app instead of closing.
            exitApp();
            return true;
        }
        return false;
    }

    private void handleCloseAction(VersionBean data) {
        //强制更新
        if ("1".equals(data.getUpgradeStrategy())) {
            // Forced updates exit the app; optional ones only close the prompt.
            exitAppForced();
        } else {
            dismissDialog();
        }
    }

    private void exitApp() {
        // Shared application parameters are cleared and isCacheCleared reset before the exit
        // starts.
        VshowApplication.sharedParams.clear();
        VshowApplication.isCacheCleared = false;
        exitProcess();
    }

    private void exitProcess() {
        // With an activity, shutdown is requested by a broadcast limited to this app's own
        // package; without one, the process is killed directly. Both branches dismiss the dialog
        // first.
        if (activity != null) {
            Intent action = new Intent("action_exit_app_chat");
            action.setPackage(activity.getPackageName());
            dismissDialog();
            activity.sendBroadcast(action);
        } else {
            dismissDialog();
            Process.killProcess(Process.myPid());
        }
    }

    private void exitAppForced() {
        VshowApplication.sharedParams.clear();
        VshowApplication.isCacheCleared = false;
        exitProcess();
    }

    private void startUpdate(VersionBean data) {
        // The updater is started with the host activity; an optional prompt then closes.
        VersionUpdater.getInstance().startUpdate(activity);
        // a forced update keeps the dialog open
        if (!"1".equals(data.getUpgradeStrategy())) {
            dismissDialog();
        }
    }

    @Override
    public void onDismiss() {
        dismissDialog();
    }

    @Override
    public void onUpdateResult(final int resultCode) {
        // Posts to the UI thread, so the toasts can be shown whichever thread reports the result.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.i("VersionUpdateCallback", "onClickUpdate, end, resultCode = " + resultCode);
                if (!silent) {
                    // 1 shows the is_last_version message and -2 shows check_requesting. 0 shows
                    // nothing, and any other value shows the network-unavailable message.
                    if (resultCode == 1) {
                        Toast.makeText(activity, R.string.is_last_version,
                                Toast.LENGTH_SHORT).show();
                    } else if (resultCode == -2) {
                        Toast.makeText(activity, R.string.check_requesting,
                                Toast.LENGTH_SHORT).show();
                    } else if (resultCode != 0) {
                        // 网络异常。
                        Toast.makeText(activity, R.string.base_network_unavailable,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public boolean isSilent() {
        return silent;
    }

    private void dismissDialog() {
        // Does nothing once the activity is finishing and swallows any exception from dismiss, so
        // any exit path can call it, even more than once.
        if (activity.isFinishing()) {
            return;
        }
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back on an optional prompt ends up here through the cancel listener.
        dismissDialog();
    }
}
