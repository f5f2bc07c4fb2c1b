/*
 * Shows the settings list and runs its actions. Which rows appear depends on whether the user is
 * logged in. On view creation a CacheClearTask measures the cache size into a label, and the
 * clear-cache row starts a second task in clearing mode. Logout first checks for an active
 * compose, then a special login type (sent through a bind flow), and otherwise asks for
 * confirmation. Confirmed logout posts a VisibilityState event that this fragment also receives,
 * which finishes the activity. Account suspension runs through NetDetectViewModel progress states,
 * and the logout dialog's open time is tracked as its own stat page.
 */
package com.talriza.chat.me.setting.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.lannetro.statistics.open.PageTracker;
import com.lannetro.status.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.fragment.AbstractStatPage;
import com.talriza.chat.base.fragment.BaseFragment3;
import com.talriza.chat.base.fragment.ConfirmDialog;
import com.talriza.chat.base.fragment.StatPage;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.config.MonkeyUtils;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.camera.recorder.common.base.LoginLauncher;
import com.talriza.chat.camera.recorder.common.util.ComposeUtils;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.me.edit.ProfileEditorActivity;
import com.talriza.chat.me.login.common.LoginViewModelFactory;
import com.talriza.chat.me.setting.about.AboutUsFragment;
import com.talriza.chat.me.setting.common.VersionUpdateDialog;
import com.talriza.chat.me.setting.helper.HelperSelectorFragment;
import com.talriza.chat.me.setting.settings.netdetectui.NetDetectFragment;
import com.talriza.chat.me.setting.settings.netdetectviewmodel.NetDetectViewModel;
import com.talriza.chat.me.setting.settings.notificationui.NotificationFragment;
import com.talriza.chat.me.setting.settings.quality.QualitySettingActivity;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.recommend.quality.service.QualityManagerImpl;
import com.talriza.chat.recorder.RecorderShortcutManager;
import com.talriza.chat.request.VisibilityState;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.util2.UserPreferences;

import org.json.JSONObject;

public class SettingsFragment extends BaseFragment3 implements View.OnClickListener {
    /**
     * True from the moment showConfirmDialog shows the dialog until it is dismissed or cancelled;
     * while true, updateVisibilityLog starts and ends the logout stat page with fragment
     * visibility.
     */
    private boolean logoutDialogShowing = false;
    private RelativeLayout loadingLayout;
    /**
     * Source of account-suspension progress: state 1 means in progress, 2 means done, 3 means
     * failed (see handleAccountState).
     */
    private NetDetectViewModel accountViewModel;
    /**
     * Registered with VersionChecker in onCreate and removed in onDestroy, so update results show
     * a VersionUpdateDialog only while this fragment exists.
     */
    private org.peldelin.version.VersionUpdater.UpdateCallback updateListener;
    private PageTracker pageTracker = new PageTracker();
    /**
     * Stat page for the logout dialog. Its panel id is the page id times 10000, so with page id 7
     * it is "70000".
     */
    private final StatPage logoutPageStat =
            new AbstractStatPage(getPageId(), "SettingsLogOut", 2) {
                @Override
                public String getPanelId() {
                    return String.valueOf(getPageId() * 10000);
                }
            };

    @Override
    public String getClsName() {
        return "SettingsFragment";
    }

    @Override
    public int getPageId() {
        return 7;
    }

    @Override
    public int logPageType() {
        return 0;
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the restored bundle, then removes the support-library fragment-state entry from it
        // once super.onCreate has run.
        if (savedInstanceState != null) {
            LannetroLog.logBundle(savedInstanceState);
            Bundle bundle = savedInstanceState;
            bundle.remove("android:support:fragments");
        }
        // Registration lets onEventMainThread receive VisibilityState events; it is undone in
        // onDestroy.
        de.greenrobot.event.EventBus.getDefault().register(this);

        updateListener = new VersionUpdateDialog(getActivity(), false);
        org.peldelin.version.VersionChecker.getInstance().addListener(updateListener);
        loadShareServerAddresses();
    }

    /**
     * Fetches share, resource, about-us and activity addresses into static AutoPlayStrings fields.
     * It is skipped once downCountText holds a value or while the app is not ready. A parse error
     * is swallowed, so fields already assigned keep their new values and the rest stay as before.
     * Because downCountText is assigned first, any response that sets it prevents later fetches.
     */
    private void loadShareServerAddresses() {
        if (!TextUtils.isEmpty(AutoPlayStrings.downCountText)) {
            return;
        }
        if (!CommonUtils.isAppReady(VshowApplication.getInstance())) {
            return;
        }

        String requestUrl = "https://api.portal.example/play/creation/share-server/get";
        HttpUtils.getInstance().get(requestUrl, 21,
                new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                            AutoPlayStrings.downCountText = jsonObject.getString("share_server_addr");
                            AutoPlayStrings.browserGuideLayout = jsonObject.getString("share_resource_addr");
                            AutoPlayStrings.folderIcon = jsonObject.getString("about_us_addr");
                            // A "?" is appended so that query parameters can follow this address
                            // directly.
                            AutoPlayStrings.shareActivityServerAddr = jsonObject.getString("share_activity_server_addr") + "?";
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
    }

    private View logoutItem;
    private View feedbackItem;
    private View profileEditorItem;
    private View checkUpdateItem;
    private View generalItem;
    private View loginItem;
    private View line1;
    private View line2;
    private View line3;
    private View networkDetectionItem;
    private View qualityItem;
    private TextView qualityText;
    private View clearCacheItem;
    private TextView cacheSizeView;
    private View aboutUsItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.me_st_fragment_settings, container, false);
        bindViews(rootView);
        updateItemVisibility();
        // Shows "0B" until the measuring task delivers its result.
        cacheSizeView = rootView.findViewById(R.id.cache_size);
        cacheSizeView.setText("0B");

        // Started without arguments, so the task measures instead of clearing; it is kept so
        // onDestroy can cancel it.
        cacheTask = new CacheClearTask(getContext(), cacheSizeView);
        cacheTask.execute();
        return rootView;
    }

    /**
     * Looks up every row and attaches this fragment as their click handler. It shows the current
     * quality title if one is already known, then wires the view model. It runs before
     * updateItemVisibility, which needs these fields.
     */
    private void bindViews(View rootView) {
        logoutItem = rootView.findViewById(R.id.logout_item);
        feedbackItem = rootView.findViewById(R.id.feedback_item);
        networkDetectionItem = rootView.findViewById(R.id.network_detection_item);
        generalItem = rootView.findViewById(R.id.general_item);
        profileEditorItem = rootView.findViewById(R.id.profile_editor_item);
        line1 = rootView.findViewById(R.id.line_1);
        line2 = rootView.findViewById(R.id.line_2);
        line3 = rootView.findViewById(R.id.line_3);
        aboutUsItem = rootView.findViewById(R.id.about_us_item);
        checkUpdateItem = rootView.findViewById(R.id.check_update_item);
        clearCacheItem = rootView.findViewById(R.id.clear_cache_item);
        loginItem = rootView.findViewById(R.id.login_item);
        qualityText = rootView.findViewById(R.id.quality_st_tv);
        loadingLayout = rootView.findViewById(R.id.rl_loading);
        rootView.findViewById(R.id.login_text).setOnClickListener(SettingsFragment.this);
        qualityItem = rootView.findViewById(R.id.quality_st_item);
        qualityItem.setOnClickListener(this);

        logoutItem.setOnClickListener(this);
        aboutUsItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        networkDetectionItem.setOnClickListener(this);
        checkUpdateItem.setOnClickListener(this);
        generalItem.setOnClickListener(this);
        profileEditorItem.setOnClickListener(this);
        clearCacheItem.setOnClickListener(this);
        rootView.findViewById(R.id.recorder_st_item).setOnClickListener(this);

        Quality quality = QualityManagerImpl.getInstance().getCurrentQualityLive().getValue();
        if (quality != null) {
            qualityText.setText(quality.getTitle());
        }
        initViewModel();

    }

    private void initViewModel() {
        // Scoped to this fragment, with an observer bound to the view lifecycle, so progress
        // updates stop when the view is destroyed.
        accountViewModel = new ViewModelProvider(this, new LoginViewModelFactory(getActivity().getApplication())).get(NetDetectViewModel.class);
        accountViewModel.getProgress().observe(getViewLifecycleOwner(), this::handleAccountState);
    }

    /**
     * State 2 treats the account as gone: it hides the spinner, runs the same local logout as a
     * confirmed exit, and shows the close-account toast. Values other than 1, 2 and 3 are ignored.
     */
    private void handleAccountState(int state) {
        switch (state) {
            case 1:
                showLoading();
                break;
            case 2:
                hideLoading();
                logoutAndClearData();
                showToast(R.string.close_account);
                break;
            case 3:
                hideLoading();
                showToast(R.string.delete_account_failed_tip);
                break;
        }
    }

    private void updateItemVisibility() {
        // Logged-out users see the login row instead of logout, profile editing and general
        // settings. The separators line1 to line3 are hidden too. About, network detection, update
        // check, clear cache and feedback show in both states.
        if (!UserPreferences.getInstance().isLoggedIn()) {
            logoutItem.setVisibility(View.GONE);
            feedbackItem.setVisibility(View.VISIBLE);
            generalItem.setVisibility(View.GONE);
            profileEditorItem.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            aboutUsItem.setVisibility(View.VISIBLE);
            networkDetectionItem.setVisibility(View.VISIBLE);
            checkUpdateItem.setVisibility(View.VISIBLE);
            clearCacheItem.setVisibility(View.VISIBLE);
            loginItem.setVisibility(View.VISIBLE);
        } else {
            aboutUsItem.setVisibility(View.VISIBLE);
            networkDetectionItem.setVisibility(View.VISIBLE);
            checkUpdateItem.setVisibility(View.VISIBLE);
            clearCacheItem.setVisibility(View.VISIBLE);
            loginItem.setVisibility(View.GONE);
            logoutItem.setVisibility(View.VISIBLE);
            feedbackItem.setVisibility(View.VISIBLE);
            generalItem.setVisibility(View.VISIBLE);
            profileEditorItem.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);
        }
        // The quality row is only ever hidden here, never re-shown.
        if (!QualityManagerImpl.getInstance().isQualityEnabled()) {
            qualityItem.setVisibility(View.GONE);
        }
        // Keeps the quality label in step with later quality changes for as long as the view
        // lives.
        QualityManagerImpl.getInstance().getCurrentQualityLive().observe(getViewLifecycleOwner(), this::updateQualityTitle);
    }

    private void updateQualityTitle(Quality quality) {
        // A missing quality or title leaves the previous label unchanged.
        if (quality == null || quality.getTitle() == null) {
            return;
        }
        qualityText.setText(quality.getTitle());
    }

    /**
     * Measuring task from onCreateView; clearCacheTask holds the clearing task started from the
     * clear-cache row.
     */
    private CacheClearTask cacheTask;
    private CacheClearTask clearCacheTask;

    @Override
    public void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        org.peldelin.version.VersionChecker.getInstance().removeListener(updateListener);
        // cancel(true) interrupts the worker, and a cancelled AsyncTask calls onCancelled instead
        // of onPostExecute, so no late text is written to the label.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (clearCacheTask != null) {
            clearCacheTask.cancel(true);
            clearCacheTask = null;
        }
    }

    /**
     * Called on the main thread by EventBus for each posted VisibilityState. A selected event, as
     * posted by logoutAndClearData, finishes the hosting activity.
     */
    public void onEventMainThread(VisibilityState event) {
        if (event == null) {
            return;
        }
        if (event.isSelected()) {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Drops the click when lifecycleHelper.isFastClick reports it as a repeat for this view.
        if (lifecycleHelper.isFastClick(v, 1000)) {
            return;
        }
        switch (v.getId()) {
            case R.id.logout_item:
                // A compose in progress blocks logout outright. Special login types go through the
                // bind flow, and its result comes back to onActivityResult with
                // REQUEST_BIND_ACTION. Other users get the exit confirmation.
                if(ComposeUtils.getInstance().isComposing()) {
                    showForbidLogoutDialog();
                } else if (LoginLauncher.isSpecialLoginType()) {
                    LoginLauncher.startBindForResult(getActivity(),
                            REQUEST_BIND_ACTION, "logout_tip");
                } else {
                    showConfirmDialog(R.string.me_setting_exit_pop);
                }
                break;
            case R.id.feedback_item:
                showSubPage(HelperSelectorFragment.newInstanceWithTitle(getString(R.string.me_setting_feedback)));
                setToolbarTitle(R.string.me_setting_feedback);
                break;
            case R.id.profile_editor_item:
                startActivity(new Intent(getActivity(), ProfileEditorActivity.class));
                break;
            case R.id.check_update_item:
                org.peldelin.version.VersionChecker.getInstance().checkUpdate();
                break;
            case R.id.general_item:
                showSubPage(NotificationFragment.newInstance());
                setToolbarTitle(R.string.general_setting);
                break;
            case R.id.recorder_st_item:
                RecorderShortcutManager.getInstance().onPermissionDialogShown(getActivity());
                break;
            case R.id.network_detection_item:
                if (!MonkeyUtils.isMonkey()) {
                    showSubPage(NetDetectFragment.newInstance());
                    setToolbarTitle(R.string.network_detection);
                }
                break;
            case R.id.clear_cache_item:
                // A new clearing run starts only when none exists or the last one has finished; a
                // click during a running clear is ignored.
                if (clearCacheTask == null || clearCacheTask.getStatus() == AsyncTask.Status.FINISHED) {
                    clearCacheTask = new CacheClearTask(getContext(), cacheSizeView);
                    clearCacheTask.execute(true);
                }
                break;
            case R.id.login_text:
                // Request code 12 is matched in onActivityResult, which rebuilds row visibility
                // after a successful login.
                LoginLauncher.requireLoginForFragment(this, "setting_login", 12);
                break;
            case R.id.about_us_item:
                showSubPage(AboutUsFragment.newInstance());
                setToolbarTitle(R.string.me_setting_about_us);
                break;
            case R.id.quality_st_item:
                startActivity(new Intent(getActivity(), QualitySettingActivity.class));
                break;
        }
    }

    /**
     * Sub-pages are added over this fragment in the activity's content container; callers set the
     * toolbar title, and it returns to the settings title when this fragment is shown again.
     */
    private void showSubPage(BaseFragment3 fragment) {
        addFragment(fragment, R.id.activity_settings_content_layout);
    }

    private static final int REQUEST_BIND_ACTION = 13;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after this fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 12) {
                updateItemVisibility();
            } else if (requestCode == REQUEST_BIND_ACTION) {
                if (data == null) {
                    return;
                }
                // A missing extra counts as 20. Type 20 leads to the visitor exit confirmation, 21
                // to the delete-account dialog, and any other type does nothing.
                int type = data.getIntExtra("bind_result_type", 20);
                if (type == 20) {
                    showConfirmDialog(R.string.me_setting_visitor_exit_pop);
                } else if (type == 21) {
                    showDeleteAccountDialog();
                }
            }

        }
    }


    /**
     * When sub-pages close and this fragment is shown again, its title is restored.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setToolbarTitle(R.string.title_settings);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setToolbarTitle(R.string.title_settings);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(R.string.title_settings);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Both buttons only close the dialog, so logout stays blocked; a missing or finishing activity
     * shows nothing.
     */
    private void showForbidLogoutDialog() {
        Activity activity = findRootActivity();
        if (activity == null)
            return;
        if (activity.isFinishing()) {
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.showMessageById(activity, 0, R.string.forbid_logout,
                0, R.string._ok, AutoPlayStrings.refreshWhat, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onRightClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onLeftClick() {
                        dialog.dismiss();
                    }
                });
        dialog.styleRightButton();
        dialog.show();
    }

    /**
     * Walks getParent() up to the top-level activity so that dialogs attach to the outermost
     * window; returns null only when getActivity() is null.
     */
    private Activity findRootActivity() {
        Activity activity = getActivity();
        while (activity != null) {
            Activity parent = activity.getParent();
            if (parent == null) {
                break;
            } else {
                activity = parent;
            }
        }
        return activity;
    }

    /**
     * The yes button logs out and no just closes the dialog. Dismiss and cancel both clear
     * logoutDialogShowing and end the stat page. The flag and stat start are set after show, so
     * they match a dialog that is actually on screen.
     */
    private void showConfirmDialog(int msgId) {
        Activity activity = findRootActivity();
        if (activity == null)
            return;
        if (activity.isFinishing()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.showMessageById(activity, 0, msgId,
                R.string.no, R.string.yes, AutoPlayStrings.refreshWhat, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onRightClick() {
                        dialog.dismiss();
                        logoutAndClearData();
                    }

                    @Override
                    public void onLeftClick() {
                        dialog.dismiss();
                    }
                });
        dialog.setOnDismissListener(di -> {
            this.onDialogDismissed(di);
        });
        dialog.setOnCancelListener(ci -> {
            this.onDialogCancelled(ci);
        });
        dialog.styleRightButton();
        dialog.show();
        logoutDialogShowing = true;
        pageTracker.onPageStart(logoutPageStat);
    }

    private void onDialogDismissed(DialogInterface dialog) {
        resetLogoutState();
    }

    private void onDialogCancelled(DialogInterface dialog) {
        resetLogoutState();
    }

    /**
     * While the logout dialog is up, hiding or re-showing the fragment ends or restarts its stat
     * page, so only visible time is counted.
     */
    @Override
    protected void updateVisibilityLog() {
        if (logoutDialogShowing) {
            if (isVisibleNow()) {
                pageTracker.onPageStart(logoutPageStat);
            } else {
                pageTracker.onPageEnd(logoutPageStat);
            }
        }
        super.updateVisibilityLog();
    }

    private void resetLogoutState() {
        logoutDialogShowing = false;
        pageTracker.onPageEnd(logoutPageStat);
    }

    /**
     * Reports the logout event, clears the stored video upload list and calls onSetup on the
     * application. It is shared by the confirmed exit and a completed account suspension.
     */
    private void logoutAndClearData() {
        EventReporter.reportEventDefault(100007);
        UserPreferences.getInstance().clearVideoUploadList();
        VshowApplication.getInstance().onSetup();
        // closes this screen and has the own page show the logged-out profile
        de.greenrobot.event.EventBus.getDefault().post(new VisibilityState(true));
    }

    /**
     * Writes into the hosting activity's toolbar title; this does nothing when the fragment is not
     * attached.
     */
    protected void setToolbarTitle(int titleResId) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            TextView title = activity.findViewById(R.id.toolbar_title);
            title.setText(titleResId);
        }
    }

    /**
     * Yes starts suspendAccount, whose progress reaches handleAccountState through the observed
     * progress LiveData; no only closes the dialog.
     */
    public void showDeleteAccountDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.showMessageById(getActivity(), 0, R.string.me_visitor_delete_account, R.string.no,
                R.string.yes, 1, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onRightClick() {
                        accountViewModel.suspendAccount();
                    }

                    @Override
                    public void onLeftClick() {

                    }
                });
        dialog.show();
    }


    /**
     * Covers the screen while account suspension is in progress (state 1).
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }
}
