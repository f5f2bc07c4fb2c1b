/*
 * Shows one topic or one duet, depending on the type. The start helpers put the type and its info
 * bean into the intent. onCreate reads them back, draws the header at once from the passed bean
 * and asks InvestPresenter for fresh details, which return through showInvest or showDuet. Those
 * callbacks replace the stored bean, redraw the header and tell the embedded LatestVideoFragment
 * which videos to list. The share button asks the presenter for a link, and showShareUrl hands
 * that link to ShareManager with the current bean.
 */
package com.talriza.chat.collect.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannetro.status.R;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.collect.common.protocal.InvestView;
import com.talriza.chat.collect.common.protocal.impl.InvestPresenter;
import com.talriza.chat.collect.fragment.LatestVideoFragment;
import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.share.ShareManager;
import com.talriza.chat.util2.CommonUtils;

/**
 * Page of one topic (hashtag activity, invest_type 0) or one duet (invest_type 1): its cover,
 * title, description and join count, a share button, and the latest videos made for it.
 * Extras: invest_type, invest_info (AfInvestInfo) or duet_info (AfDuetInfo), invest_video,
 * invest_user.
 */
public class InvestDetailActivity extends AppCompatActivity implements InvestView {
    public static final String EXTRA_TYPE = "invest_type";
    public static final String EXTRA_INVEST = "invest_info";
    public static final String EXTRA_DUET = "duet_info";
    public static final int TYPE_INVEST = 0;
    public static final int TYPE_DUET = 1;
    private static final int SHARE_TYPE_WHATSAPP = 1;

    /**
     * One presenter per page. It is attached to this view in onCreate before any load and detached
     * in onDestroy.
     */
    private final InvestPresenter presenter = new InvestPresenter();
    /**
     * The duet bean drives the header, the video list and sharing only when type is TYPE_DUET and
     * duetInfo is set; in every other case investInfo is used.
     */
    private int type;
    private AfInvestInfo investInfo;
    private AfDuetInfo duetInfo;
    private LatestVideoFragment videoFragment;

    private ImageView coverView;
    private TextView titleView;
    private TextView descView;
    private TextView joinView;

    public static void startFromInvest(Context context, AfInvestInfo info) {
        // A null context or a null bean starts nothing.
        if (context == null || info == null) {
            return;
        }
        Intent intent = new Intent(context, InvestDetailActivity.class);
        intent.putExtra(EXTRA_TYPE, TYPE_INVEST);
        intent.putExtra(EXTRA_INVEST, info);
        start(context, intent);
    }

    public static void startFromDuet(Context context, AfDuetInfo info) {
        if (context == null || info == null) {
            return;
        }
        Intent intent = new Intent(context, InvestDetailActivity.class);
        intent.putExtra(EXTRA_TYPE, TYPE_DUET);
        intent.putExtra(EXTRA_DUET, info);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context. An activity context keeps this page in the caller's task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_activity_invest_detail);
        coverView = findViewById(R.id.invest_cover);
        titleView = findViewById(R.id.invest_title);
        descView = findViewById(R.id.invest_desc);
        joinView = findViewById(R.id.invest_join);
        findViewById(R.id.invest_back).setOnClickListener(v -> finish());
        findViewById(R.id.invest_share).setOnClickListener(v -> share());

        Intent intent = getIntent();
        // A missing type falls back to TYPE_INVEST.
        type = intent.getIntExtra(EXTRA_TYPE, TYPE_INVEST);
        Object invest = intent.getSerializableExtra(EXTRA_INVEST);
        Object duet = intent.getSerializableExtra(EXTRA_DUET);
        // The instanceof check turns a missing or wrongly typed extra into null instead of
        // throwing a ClassCastException.
        investInfo = invest instanceof AfInvestInfo ? (AfInvestInfo) invest : null;
        duetInfo = duet instanceof AfDuetInfo ? (AfDuetInfo) duet : null;

        // On a fresh start the fragment is added with commitNow, so it exists before showInvest or
        // showDuet below call it. After recreation the fragment manager has already restored it,
        // so it is looked up instead of being added twice.
        if (savedInstanceState == null) {
            videoFragment = new LatestVideoFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.invest_videos, videoFragment).commitNow();
        } else {
            videoFragment = (LatestVideoFragment) getSupportFragmentManager().findFragmentById(R.id.invest_videos);
        }

        presenter.attachView(this);
        // A duet request without its bean falls through to the topic branch, and with neither bean
        // the page closes. Example: type 1 with only invest_info set shows the topic.
        if (type == TYPE_DUET && duetInfo != null) {
            showDuet(duetInfo);
            presenter.loadDuetDetail(duetInfo.getDuetVideoid());
        } else if (investInfo != null) {
            showInvest(investInfo);
            presenter.loadInvestDetail(investInfo.invest_id);
        } else {
            // onDestroy still runs after finish and detaches the presenter attached above.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    private void share() {
        if (type == TYPE_DUET && duetInfo != null) {
            // Uses the same type rule as onCreate; when the matching bean is missing, the button
            // does nothing.
            presenter.getShareUrl(duetInfo.getDuetVideoid(), SHARE_TYPE_WHATSAPP, AutoPlayStrings.shrinkAnimator);
        } else if (investInfo != null) {
            presenter.getShareUrl(investInfo.invest_id, SHARE_TYPE_WHATSAPP, AutoPlayStrings.webEnabled);
        }
    }

    @Override
    public void showError(int requestCode, String message, int businessCode) {
        // Empty messages are dropped; requestCode and businessCode are not used.
        if (!TextUtils.isEmpty(message)) {
            ToastHelper.getInstance().show(this, message);
        }
    }

    @Override
    public void showInvest(AfInvestInfo info) {
        if (info == null) {
            return;
        }
        // Storing the fresh bean makes later shares and showNetworkError use the server's data
        // instead of the bean from the intent.
        investInfo = info;
        GlideUtil.loadQuick(coverView, info.cover_url, R.color.color_2e324b);
        // Topic titles get a leading #, and a null title shows an empty text instead.
        titleView.setText(info.invest_title == null ? "" : "#" + info.invest_title);
        descView.setText(info.invest_info == null ? "" : info.invest_info);
        joinView.setText(getString(R.string.collect_join_count, CommonUtils.formatCount(info.join_num)));
        if (videoFragment != null) {
            // Passes source kind 0 with the topic's title and id; showDuet passes 2, and
            // MusicCollectActivity passes 1 to the same method.
            videoFragment.loadSourceVideos(info.invest_title, info.invest_id, 0);
        }
    }

    @Override
    public void showDuet(AfDuetInfo info) {
        if (info == null) {
            return;
        }
        duetInfo = info;
        GlideUtil.loadQuick(coverView, info.duet_cover_url, R.color.color_2e324b);
        titleView.setText(info.duet_title == null ? "" : info.duet_title);
        descView.setText(info.duet_info == null ? "" : info.duet_info);
        joinView.setText(getString(R.string.collect_join_count, CommonUtils.formatCount(info.join_num)));
        if (videoFragment != null) {
            videoFragment.loadSourceVideos(info.duet_title, info.getDuetVideoid(), 2);
        }
    }

    @Override
    public void showShareUrl(String url, int shareType) {
        // An empty link shares nothing. The bean that is shared is chosen by the same type rule as
        // share().
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (type == TYPE_DUET && duetInfo != null) {
            ShareManager.getInstance().shareDuet(this, duetInfo, url);
        } else if (investInfo != null) {
            ShareManager.getInstance().shareInvest(this, investInfo, url);
        }
    }

    @Override
    public void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastHelper.getInstance().show(this, message);
        }
    }

    /**
     * Follow state and galas are not shown on this page.
     */
    @Override
    public void showFollowStatus(boolean followStatus) {
    }

    @Override
    public void showGalas(GalasInfo info) {
    }

    /** The grid (VideoGridAdapter, PersonVideoAdapter) calls this as one of its videos opens; the page stays as it is. */
    public void showUpdated() {
    }

    /** The topic's id, for the click report of a video that carries none. */
    public String showNetworkError() {
        // Returns an empty string, not null, when no topic bean is held.
        return investInfo == null ? "" : investInfo.invest_id;
    }

    /** The duet video's id, for the click report of a video that carries none. */
    public String showOtherError() {
        // Returns an empty string when no duet bean is held.
        return duetInfo == null ? "" : duetInfo.duetVideoid;
    }
}
