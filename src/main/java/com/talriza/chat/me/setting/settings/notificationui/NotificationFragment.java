/*
 * Shows the push notification switches and a Wi-Fi autoplay switch, keeping them in line with
 * stored settings. On view creation the switches are bound, then filled from NoticesManager and
 * UserPreferences. A notice-settings sync is also started, and a true result fills the switches
 * again. Toggling a notice switch writes the new state to NoticesManager and asks SyncManager to
 * update the push settings only when a sync flag is set. The autoplay switch is saved only to
 * UserPreferences.
 */
package com.talriza.chat.me.setting.settings.notificationui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseFragment3;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.SyncManager;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.ui.customview.switchbutton.SwitchButton;
import com.talriza.chat.util2.UserPreferences;

public class NotificationFragment extends BaseFragment3 {

    private SwitchButton likeSwitch;
    private SwitchButton commentSwitch;
    private SwitchButton followerSwitch;
    private SwitchButton atMeSwitch;
    private SwitchButton postVideoSwitch;
    private SwitchButton duetSwitch;
    private SwitchButton autoPlayWifiSwitch;

    /**
     * Last known autoplay state. It is loaded in syncSwitches and updated on each toggle.
     */
    private boolean autoPlayWifi;

    private Handler handler = null;


    private Runnable refreshTask = null;

    public static NotificationFragment newInstance() {
        NotificationFragment fragment = new NotificationFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.me_st_fragment_notification, container, false);
        initViews(rootView);
        // Must come after initViews, because syncSwitches uses the switch fields that initViews
        // assigns.
        syncSwitches();
        observeNoticeUpdates();
        return wrapRootView(rootView);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    private void observeNoticeUpdates() {
        // Switches are loaded from the stored config on creation and refreshed again when a sync
        // reports true, but only while attached to an activity.
        SyncManager.getInstance().syncNoticePushSettings(this::postLoading);
    }


    /**
     * Runs as the SyncManager callback. syncSwitches then overwrites, with the stored values, any
     * switch changed since the view was created.
     */
    private void postLoading(Boolean aBoolean) {
        if (aBoolean) {
            if (getActivity() != null) {
                syncSwitches();
            }
        }
    }


    /**
     * Returns early when the switch already matches the stored state, so refilling the switches
     * from stored values causes no save or sync. For example, toggling LIKE from on to off stores
     * false, then calls updateNoticePushSettings only if hasConfigSyncFlag is true.
     */
    private void saveNoticeState(NoticeInfo.NoticeType type, boolean isChecked) {
        if (isChecked == NoticesManager.getInstance().isServePush(type)) {
            LannetroLog.logInfoWithTag("NotificationFragment", "state is not updated");
            return;
        }
        NoticesManager.getInstance().setServePush(type, isChecked);

        if (NoticesManager.getInstance().hasConfigSyncFlag()) {
            if (handler == null) handler = new Handler();
            SyncManager.getInstance().updateNoticePushSettings();
        } else {
            LannetroLog.logInfoWithTag("NotificationFragment", "NoticePushConf does not need update");
        }
    }


    /**
     * Binds each switch and its listener. Every notice switch maps to one NoticeType through
     * saveNoticeState, while autoplay has its own handler.
     */
    private void initViews(View rootView) {
        likeSwitch = rootView.findViewById(R.id.like_notification_swichbutton);
        likeSwitch.setOnCheckedChangeListener((sb, cked) -> onLikeChecked(sb, cked));//点赞通知

        commentSwitch = rootView.findViewById(R.id.comment_notification_swichbutton);
        commentSwitch.setOnCheckedChangeListener((sb, cked) -> onCommentChecked(sb, cked));//评论通知

        followerSwitch = rootView.findViewById(R.id.follower_notification_swichbutton);
        followerSwitch.setOnCheckedChangeListener((sb, cked) -> onFollowerChecked(sb, cked));//关注通知

        postVideoSwitch = rootView.findViewById(R.id.post_video_notification_swichbutton);
        postVideoSwitch.setOnCheckedChangeListener((sb, cked) -> onPostVideoChecked(sb, cked));//视频发布通知

        duetSwitch = rootView.findViewById(R.id.duet_notification_switchbutton);
        duetSwitch.setOnCheckedChangeListener((sb, cked) -> onDuetChecked(sb, cked));//Duet通知

        atMeSwitch = rootView.findViewById(R.id.atme_notification_swichbutton);
        atMeSwitch.setOnCheckedChangeListener((sb, cked) -> onAtMeChecked(sb, cked));
        autoPlayWifiSwitch = rootView.findViewById(R.id.auto_play_wifiswichbutton);
        autoPlayWifiSwitch.setOnCheckedChangeListener((sb, cked) -> onAutoPlayWifiChecked(sb, cked));//自动播放
    }

    private void onLikeChecked(SwitchButton buttonView, boolean isChecked) {
        saveNoticeState(NoticeInfo.NoticeType.LIKE, isChecked);
    }

    private void onCommentChecked(SwitchButton buttonView, boolean isChecked) {
        saveNoticeState(NoticeInfo.NoticeType.COMMENTS, isChecked);
    }

    private void onFollowerChecked(SwitchButton buttonView, boolean isChecked) {
        saveNoticeState(NoticeInfo.NoticeType.FOLLOWER, isChecked);
    }

    private void onPostVideoChecked(SwitchButton buttonView, boolean isChecked) {
        saveNoticeState(NoticeInfo.NoticeType.VIDEO_POST, isChecked);
    }

    private void onDuetChecked(SwitchButton buttonView, boolean isChecked) {
        saveNoticeState(NoticeInfo.NoticeType.DUET, isChecked);
    }

    private void onAtMeChecked(SwitchButton buttonView, boolean isChecked) {
        saveNoticeState(NoticeInfo.NoticeType.AT_ME, isChecked);
    }

    /**
     * Writes generalautoplaywifi to UserPreferences directly, with no NoticesManager check or
     * sync.
     */
    private void onAutoPlayWifiChecked(SwitchButton buttonView, boolean isChecked) {
        //保存自动播放开关状态
        UserPreferences.getInstance().putBoolean("generalautoplaywifi", isChecked);
        autoPlayWifi = isChecked;
        LannetroLog.logInfoWithTag("NotificationFragment", "------atme------------OnCheckedChangeListener--------------------------" + isChecked);
    }


    /**
     * Reads every value fresh on each call, and autoplay defaults to true when nothing is stored
     * under generalautoplaywifi. If setChecked runs the listeners, saveNoticeState finds each
     * value unchanged and returns, while the autoplay handler rewrites the same value.
     */
    private void syncSwitches() {
        NoticesManager manager = NoticesManager.getInstance();
        likeSwitch.setChecked(manager.isServePush(NoticeInfo.NoticeType.LIKE));
        commentSwitch.setChecked(manager.isServePush(NoticeInfo.NoticeType.COMMENTS));
        followerSwitch.setChecked(manager.isServePush(NoticeInfo.NoticeType.FOLLOWER));
        postVideoSwitch.setChecked(manager.isServePush(NoticeInfo.NoticeType.VIDEO_POST));
        duetSwitch.setChecked(manager.isServePush(NoticeInfo.NoticeType.DUET));
        atMeSwitch.setChecked(manager.isServePush(NoticeInfo.NoticeType.AT_ME));
        autoPlayWifi = UserPreferences.getInstance().getBoolean("generalautoplaywifi", true);
        autoPlayWifiSwitch.setChecked(autoPlayWifi);
    }


    @Override
    public String getClsName() {
        return "NotificationFragment";
    }

    @Override
    public int getPageId() {
        return 73;
    }

    @Override
    public int logPageType() {
        return 0;
    }
}
