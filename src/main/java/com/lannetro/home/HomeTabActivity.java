/*
 * Builds the three-tab home pager and sends every launch, first or repeated, to a tab. readExtras
 * merges the launch intent's extras, the nested IN_INTENT bundle and deep-link query values into
 * one bundle. tabIndex picks a tab from that bundle, selectTab shows the tab and hands it the
 * bundle, and handlePush passes launches without home_type to the push message handling. The
 * fragments list and the pager must stay in step, which is why onCreate swaps in the restored
 * fragments after recreation. While the activity lives, it keeps a clipboard listener registered
 * under its hashCode.
 */
package com.lannetro.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lannetro.common.main.service.IMainCommonService;
import com.lannetro.common.recommend.service.IRecommendService;
import com.lannetro.downloadstatus.simple.clipboard.ClipboardMonitor;
import com.lannetro.home.dialog.NetworkTipDialog;
import com.lannetro.home.dialog.QuitDialog;
import com.lannetro.home.prefs.HomePrefs;
import com.lannetro.home.widget.HomeTabLayout;
import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.base.fragment.BaseSupportActivity;
import com.talriza.chat.message.MessageHelper;
import com.talriza.chat.message.PushIntentWrapper;
import com.talriza.chat.message.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: a pager with the tabs For you, Status saver and Create under a HomeTabLayout.
 * The tab is picked by home_type (1, 2, 3); the rest of the extras (second_type, third_type,
 * status_url, ...) go to that tab's fragment through newIntent.
 */
@Route(path = "/home/home_tab")
public class HomeTabActivity extends BaseSupportActivity implements QuitDialog.QuitDialogListener {
    public static final String HOME_TYPE = "home_type";
    public static final String IN_INTENT = "IN_INTENT";

    /** Routes of the tabs, in the order of HomeTabLayout's texts; home_type is index + 1. */
    private static final String[] TAB_PATHS = {"/recommend/fragment", "/status/saver", "/create/home_tab"};
    /** Extras that a deep link brings as text but the tabs read with getInt. */
    private static final String[] INT_KEYS = {HOME_TYPE, "second_type", "third_type", "fourth_type", "from_type"};

    private HomeTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Index i holds the fragment shown on page i, which selectTab relies on.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Created on the first back press and reused after that.
     */
    private QuitDialog quitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_tab);
        tabLayout = findViewById(R.id.home_tab_layout);
        viewPager = findViewById(R.id.home_view_pager);

        // Read once and used for both the tab's arguments and the selection, so the two agree.
        Bundle extras = readExtras(getIntent());
        int index = tabIndex(extras);
        for (int i = 0; i < TAB_PATHS.length; i++) {
            // The picked tab gets the extras as its arguments; the others start with empty ones.
            fragments.add(createTab(TAB_PATHS[i], i == index ? extras : new Bundle()));
        }
        HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        adapter.setFragments(fragments);
        // A limit of 2 keeps all three pages alive, so switching tabs never destroys and rebuilds
        // one.
        viewPager.setOffscreenPageLimit(TAB_PATHS.length - 1);
        viewPager.setAdapter(adapter);
        if (savedInstanceState != null) {
            // After recreation the pager shows the fragments the manager restored; keep those.
            adapter.startUpdate(viewPager);
            for (int i = 0; i < TAB_PATHS.length; i++) {
                // Between startUpdate and finishUpdate, instantiateItem returns the fragment the
                // manager already holds for that page instead of adding a new one. Without this,
                // newIntent would go to fresh fragments that are never shown.
                fragments.set(i, (Fragment) adapter.instantiateItem(viewPager, i));
            }
            adapter.finishUpdate(viewPager);
        }
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setupWithLifecycle(this);
        // Runs after the pager is set up, because it moves the pager and reaches the fragment on
        // that page.
        selectTab(index, extras);
        handlePush(getIntent(), extras, index);

        // Starts the work put off until home is shown (delayed start-up tasks, ids for statistics).
        IMainCommonService commonService = (IMainCommonService) ARouter.getInstance()
                .build("/main/common_service").navigation();
        if (commonService != null) {
            commonService.release();
        }
        showNetworkTip();
        // While home lives, links copied in other apps offer the floating download button.
        ClipboardMonitor.getInstance().startListening(hashCode());
    }

    @Override
    protected void onDestroy() {
        // Stopped with the same hashCode it was started with, so the two calls pair up.
        ClipboardMonitor.getInstance().stopListening(hashCode());
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this launch rather than the first one.
        setIntent(intent);
        Bundle extras = readExtras(intent);
        selectTab(tabIndex(extras), extras);
        handlePush(intent, extras, tabIndex(extras));
    }

    /**
     * A push's launch (push type, message type) goes where it points, e.g. the notice centre; a launch
     * whose link names a tab (the app's own status pushes) has been served by selectTab.
     */
    private void handlePush(Intent intent, Bundle extras, int tab) {
        if (!extras.containsKey(HOME_TYPE)) {
            // Only launches without home_type reach this point; tab is the index tabIndex chose.
            new MessageHelper(this).handleIntent(intent, tab, new PushIntentWrapper(intent), new Router("mainTab"));
        }
    }

    private Fragment createTab(String path, Bundle args) {
        // For a fragment route, navigation returns the fragment instance with args as its
        // arguments; for a missing route it gives something other than a Fragment.
        Object fragment = ARouter.getInstance().build(path).with(args).navigation(this);
        if (fragment instanceof Fragment) {
            return (Fragment) fragment;
        }
        // A tab whose part is not in the build stays empty.
        Fragment empty = new Fragment();
        empty.setArguments(args);
        return empty;
    }

    private void selectTab(int index, Bundle extras) {
        // false jumps to the page without the scroll animation; index is always 0 to 2, as
        // returned by tabIndex.
        viewPager.setCurrentItem(index, false);
        Fragment fragment = fragments.get(index);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).newIntent(extras);
        }
    }

    /**
     * home_type 1..3 picks the tab; a picture shared into the app (intent_launch_type 3, SystemImageUI)
     * opens Create; without either the type the server configured (HomePrefs) is used, else the first tab.
     */
    private int tabIndex(Bundle extras) {
        // E.g. no home_type with intent_launch_type 3 defaults to 3, which is index 2 (Create).
        // home_type 5 or 0 is out of range and falls back to HomePrefs, and a stored type that is
        // also out of range ends at 1, which is index 0.
        int type = extras.getInt(HOME_TYPE, extras.getInt("intent_launch_type") == 3 ? 3 : 0);
        if (type < 1 || type > TAB_PATHS.length) {
            type = HomePrefs.INSTANCE.getShowType();
        }
        if (type < 1 || type > TAB_PATHS.length) {
            type = 1;
        }
        return type - 1;
    }

    /**
     * The extras of the launch intent come inside IN_INTENT (LaunchActivity, LaunchGuideActivity);
     * extras given directly (ARouter calls, deep links) win over them. Numbers that came as text
     * from a deep link are stored as ints.
     */
    private static Bundle readExtras(Intent intent) {
        Bundle result = new Bundle();
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            Bundle inIntent = extras.getBundle(IN_INTENT);
            if (inIntent != null) {
                result.putAll(inIntent);
            }
            // Put after the nested bundle, so a key present in both keeps the direct value.
            result.putAll(extras);
            result.remove(IN_INTENT);
        }
        // A deep link (lannetro://com.lannetro.status/home/home_tab?home_type=..) routed here by ARouter brings its
        // values in the query of the raw uri.
        String rawUri = result.getString(ARouter.RAW_URI);
        // The raw uri kept by ARouter is preferred; otherwise the intent's own data uri is read.
        Uri data = rawUri != null ? Uri.parse(rawUri) : intent != null ? intent.getData() : null;
        if (data != null && data.isHierarchical()) {
            for (String name : data.getQueryParameterNames()) {
                // Query values never replace extras, e.g. an extra home_type 1 beats home_type=2
                // in the link.
                if (!result.containsKey(name)) {
                    result.putString(name, data.getQueryParameter(name));
                }
            }
        }
        for (String key : INT_KEYS) {
            Object value = result.get(key);
            if (value instanceof String) {
                try {
                    // E.g. " 2 " becomes the int 2; text that is not a number, such as "abc", is
                    // removed so tabIndex falls back to its defaults.
                    result.putInt(key, Integer.parseInt(((String) value).trim()));
                } catch (NumberFormatException e) {
                    result.remove(key);
                }
            } else if (value instanceof Number) {
                // Other number types, e.g. a long 3, are narrowed to an int so getInt can read
                // them.
                result.putInt(key, ((Number) value).intValue());
            }
        }
        return result;
    }

    /**
     * On mobile data the tip is shown at most once a day; the time shown is kept in HomePrefs.
     */
    private void showNetworkTip() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // Nothing is shown without a connection or on Wi-Fi; any other connected type counts as
        // mobile data.
        if (info == null || !info.isConnected() || info.getType() == ConnectivityManager.TYPE_WIFI) {
            return;
        }
        // isToday compares with the current calendar day, so a tip shown late yesterday still
        // allows one today.
        if (DateUtils.isToday(HomePrefs.INSTANCE.getShowWifiTime())) {
            return;
        }
        // Stored before the dialog is shown, so the tip counts as shown today whatever happens to
        // the dialog.
        HomePrefs.INSTANCE.setShowWifiTime(System.currentTimeMillis());
        NetworkTipDialog dialog = new NetworkTipDialog();
        dialog.setMessage(getString(R.string.home_network_tip));
        dialog.show(getSupportFragmentManager(), "network_tip");
    }

    @Override
    public void onBackPressedSupport() {
        // Back never closes home directly; the dialog asks first, and quitting happens only
        // through onQuitClick.
        if (quitDialog == null) {
            quitDialog = new QuitDialog(this);
            quitDialog.setListener(this);
        }
        // When the recommend service is absent, the size passed is 0.
        IRecommendService recommendService = (IRecommendService) ARouter.getInstance()
                .build("/recommend/service").navigation();
        // Size in kilobytes of what the For you tab loaded this session.
        quitDialog.showFileSize(recommendService != null ? recommendService.getSaveSize() : 0);
    }

    @Override
    public void onContinueClick(Dialog dialog) {
        // Continue only closes the dialog; home stays open.
        dialog.dismiss();
    }

    @Override
    public void onQuitClick(Dialog dialog) {
        dialog.dismiss();
        finish();
    }
}
