/*
 * Shared base for app screens. onCreate sets up the status bar and passes the launch intent to
 * init. It may then close a launcher start that did not become the task root. After that it runs
 * initData, pushes the activity onto ActivityStack, runs initListener and initView, and registers
 * a CloseReceiver. The resumed flag and the analytics page events follow onResume and onPause. One
 * dialog field backs the progress and message dialogs that onCreateDialog builds. An optional
 * connectivity monitor passes network changes through LiveData to two overridable callbacks.
 */
package com.talriza.chat.base.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.umeng.analytics.MobclickAgent;

import com.talriza.chat.base.AppResources;
import com.talriza.chat.base.manager.activity.ActivityStack;
import com.talriza.chat.base.receiver.CloseReceiver;
import com.talriza.chat.base.config.MonkeyUtils;
import com.talriza.chat.base.util.BaseSettings;
import com.talriza.chat.base.util.NetworkUtils;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.net.ConnectivitySniffer;

public abstract class BaseActivity extends BaseActivity2 implements DialogInterface.OnKeyListener {

    /**
     * Dialog ids for showDialog, matched in onCreateDialog; DIALOG_NONE matches neither branch, so
     * it yields a bare dialog.
     */
    public static final int DIALOG_NONE = 0;
    public static final int DIALOG_PROGRESS = 8;
    public static final int DIALOG_MESSAGE = 16;
    /**
     * Bundle key for the message string resource that onCreateDialog reads for DIALOG_MESSAGE.
     */
    public static final String DIALOG_RES = "DIALOG_RES";

    /**
     * Built by onCreateDialog and set back to null by dismissAllDialog.
     */
    protected Dialog dialog;
    /**
     * When true, a back key pressed while the dialog has focus finishes the activity (see onKey).
     */
    protected boolean finishOnBack = false;

    /**
     * Volatile, so a read on another thread sees the latest value set in onResume or onPause.
     */
    protected volatile boolean resumed = false;
    protected boolean needRefresh = false;
    /**
     * Runs first of the three hooks, before the activity is pushed onto ActivityStack;
     * initListener then runs before initView.
     */
    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initListener(Bundle savedInstanceState);

    public boolean mCameraActivityFlag = false;
    private CloseReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus(shouldTranslucentStatus(), isLightStatusBar());

        init(getIntent());

        final int SDK_INT = Build.VERSION.SDK_INT;
        boolean hasTypeExtra = false;
        Intent intent = getIntent();
        // Only a MAIN plus LAUNCHER intent on an activity that is not the task root is checked,
        // for example a launcher tap that starts a second instance on top of an existing task.
        if (intent != null && !isTaskRoot()) {
            String action = intent.getAction();
            LannetroLog.logInfo("action==" + (!TextUtils.isEmpty(action) ? action : "null"));
            if (!TextUtils.isEmpty(action)
                    && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && action.equals(Intent.ACTION_MAIN)) {
                if (intent.getExtras() != null) {
                    // A null extras bundle leaves hasTypeExtra false, so that start is closed
                    // below.
                    for (String key : intent.getExtras().keySet()) {
                        if (key.equals("type")) {
                            hasTypeExtra = true;
                            break;
                        }
                    }
                }
                //非任务栈根部的桌面启动，没有 type 参数时直接关闭
                if (!hasTypeExtra) {
                    // The return skips the init hooks, the stack push and the receiver
                    // registration; onDestroy still runs, and it skips unregistering because
                    // closeReceiver is still null.
                    finish();
                    return;
                }
            }
        }
        if (savedInstanceState != null) {
            LannetroLog.logInfoWithTag(getClass().getSimpleName(),
                    "onCreate with restore instance state " + savedInstanceState.toString());
        } else {
            LannetroLog.logInfoWithTag(getClass().getSimpleName(), "onCreate");
        }

        initData(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
        initListener(savedInstanceState);
        initView(savedInstanceState);
        registerCloseReceiver();
        //带 type 参数的桌面启动：整理页面栈
        if (hasTypeExtra) {
            if (isTransparent()) {
                ActivityStack.getInstance().finishAboveClass(getClass());
            } else {
                ActivityStack.getInstance().finishActivity(this);
            }
        }
    }

    public void setCameraActivity() {
        mCameraActivityFlag = true;
    }

    /**
     * The CloseReceiver is created once per activity and registered again on each call. onDestroy
     * undoes the registration through unregisterCloseReceiver().
     */
    private void registerCloseReceiver() {
        // The receiver is created once and reused; only register() runs on each call.
        if (closeReceiver == null) {
            closeReceiver = new CloseReceiver(this);
        }
        closeReceiver.register();
    }

    /**
     * Unregisters but keeps the instance, so a later registerCloseReceiver() reuses it.
     */
    private void unregisterCloseReceiver() {
        if (closeReceiver != null) {
            closeReceiver.unregister();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    @Override
    protected void onResume() {
        // resumed becomes true only after super.onResume returns, and onPause clears it after
        // super.onPause.
        super.onResume();
        resumed = true;
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getName());
    }

    //是否设置沉浸式
    protected boolean shouldTranslucentStatus() {
        return true;
    }

    private ConnectivitySniffer networkMonitor = null;
    private MutableLiveData<Boolean> connectivityData = null;

    /**
     * The LiveData and its observer are created once, with this activity as lifecycle owner; the
     * monitor is recreated after unregisterConnectivity nulls it.
     */
    protected void registerConnectivity() {
        if (networkMonitor == null) {
            networkMonitor = new ConnectivitySniffer();
        }
        if (connectivityData == null) {
            connectivityData = new MutableLiveData<>();
            connectivityData.observe(this, this::showFollowStatus);
        }
        networkMonitor.register(getBaseContext(), this::postConnectivity, getLifecycle());
    }

    /**
     * postValue hands the value to the main thread, so monitor callbacks from any thread reach
     * showFollowStatus on the UI thread.
     */
    private void postConnectivity(Boolean account) {
        connectivityData.postValue(account);
    }

    protected void unregisterConnectivity() {
        if (networkMonitor != null) {
            networkMonitor.unregister(getBaseContext());
            networkMonitor = null;
        }
    }

    /**
     * Calls the subclass hook first, then broadcasts the state through NetworkUtils.
     */
    private void showFollowStatus(boolean isConnect) {
        if (isConnect) {
            onConnectivityAvailable();
        } else {
            onConnectivityUnAvailable();
        }

        NetworkUtils.notifyConnectivity(isConnect);
    }

    public void onConnectivityAvailable() {

    }

    public void onConnectivityUnAvailable() {

    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // dismissAllDialog always sets dialog to null, so the check below always builds a new
        // Dialog on each call.
        dismissAllDialog();

        if (dialog == null) {
            dialog = new Dialog(this, AppResources.ResStyle.Base_Theme_LargeDialog);
            dialog.setOnKeyListener(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // The progress branch reads nothing from args, so the text given to showProgressDialog is
        // not shown; only DIALOG_MESSAGE reads DIALOG_RES.
        if (id == DIALOG_PROGRESS) {
            dialog.setContentView(AppResources.ResLayout.base_dialog_loading);
            AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) dialog
                    .findViewById(AppResources.ResId.base_img_loading)).getDrawable();
            animationDrawable.start();
        } else if (id == DIALOG_MESSAGE) {
            dialog.setContentView(AppResources.ResLayout.base_layout_message_dialog);
            int messageRes = args.getInt(DIALOG_RES);
            // A resource id of 0 leaves the layout's own text in place.
            if (messageRes != 0) {
                TextView tvMessage = dialog.findViewById(AppResources.ResId.base_dialog_message);
                tvMessage.setText(messageRes);
            }
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the list that onCreate pushed it onto.
        ActivityStack.getActivities().remove(this);
        unregisterCloseReceiver();
        LannetroLog.logInfoWithTag(getClass().getSimpleName(), "onDestroy");
    }


    public void showProgressDialog() {
        // Skips showing a dialog on an activity that is already finishing.
        if (!isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putString(BaseActivity.DIALOG_RES, "");
            showDialog(BaseActivity.DIALOG_PROGRESS, bundle);
        }
    }

    public void showProgressDialog(String content) {
        if (!isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putString(BaseActivity.DIALOG_RES, content);
            showDialog(BaseActivity.DIALOG_PROGRESS, bundle);
        }
    }

    public final void showProgressDialog(int titleResId) {
        if (!isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putInt(BaseActivity.DIALOG_RES, titleResId);
            showDialog(BaseActivity.DIALOG_PROGRESS, bundle);
        }
    }

    /**
     * Cancel and removeDialog run only while the dialog is showing; the field is cleared in every
     * case.
     */
    public void dismissAllDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            removeDialog(DIALOG_PROGRESS);
        }
        dialog = null;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Both key-down and key-up events arrive here; returning true consumes the event and false
        // lets the dialog handle back itself.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isFullScreen()) {
                // A full-screen activity goes to the home screen on back instead of closing.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                return true;
            }
            if (finishOnBack) {
                finish();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus() {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(winParams);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus(boolean margin) {
        setTranslucentStatus(margin, isLightStatusBar());
    }


    /**
     * Whether the status bar shows dark icons on a light page; the app's theme is light.
     */
    protected boolean isLightStatusBar() {
        return true;
    }

    /**
     * On API 21+, content is laid out under a transparent status bar. Light mode adds dark icons
     * only on API 23+, so 21–22 get the layout flag alone. API 19–20 use the translucent flag;
     * below 19 nothing changes.
     */
    public void setTranslucentStatus(boolean margin, boolean lightStatus) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option;
            if (lightStatus) {
                if (Build.VERSION.SDK_INT >= 23) {
                    option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                }
            } else {
                option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            decorView.setSystemUiVisibility(option);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }
    }

    public void setTranslucentWindow() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public boolean isLogin() {
        return BaseSettings.getInstance().isLogin();
    }

    @Override
    public void finish() {
        super.finish();
        // When isNotMonkey() is false, the closing animation is replaced with none.
        if (!MonkeyUtils.isNotMonkey()) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // init gets the new intent, but getIntent() still returns the one the activity started
        // with.
        init(intent);
    }
}
