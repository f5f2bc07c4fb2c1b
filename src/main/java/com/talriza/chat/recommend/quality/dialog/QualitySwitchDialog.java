/*
 * Shows a bottom-sheet list of playback qualities and acts on the user's choice. newInstance
 * checks the shared quality manager and packs the video's available quality types into the
 * fragment arguments. onCreateDialog builds the sheet, hands those types to QualityAdapter, and
 * observes the PlayViewModel's selected-quality LiveData to redraw the rows. A row tap logs an
 * event and passes the quality to the view model, then either dismisses the sheet with a success
 * toast or explains the limit. Closing the sheet without tapping a row can show a hint toast, at
 * most once while a preference flag stays set.
 */
package com.talriza.chat.recommend.quality.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.statistics.open.PageTracker;
import com.lannetro.status.R;
import com.talriza.chat.base.fragment.AbstractStatPage;
import com.talriza.chat.base.fragment.BaseRootFragment;
import com.talriza.chat.base.fragment.StatPage;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.util.ToastHelper;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.recommend.popular.play.PlayViewModel;
import com.talriza.chat.recommend.quality.dialog.adapter.QualityAdapter;
import com.talriza.chat.recommend.quality.dialog.adapter.QualitySpacingDecoration;
import com.talriza.chat.recommend.quality.service.QualityManagerImpl;
import com.talriza.chat.util2.UserPreferences;

import java.util.ArrayList;
import java.util.List;

public class QualitySwitchDialog extends BaseRootFragment {
    QualityAdapter adapter;
    PlayViewModel playQualityViewModel;
    private PageTracker visibilityTracker = new PageTracker();
    /**
     * Stat descriptor used by visibilityTracker; the panel id is the page id times 100 plus 3,
     * returned as a decimal string.
     */
    private StatPage pageSpec = new AbstractStatPage(10, "QualityDialog", 1) {
        @Override
        public String getPanelId() {
            return "" + (getPageId() * 100 + 3);
        }
    };
    /**
     * Hint read from the arguments in onCreateDialog and cleared by any row tap, so it only
     * appears when the sheet is closed without a choice.
     */
    private String hideTips;
    /**
     * Quality that was active when the sheet was built; reportQualitySelection uses it as the
     * value being switched from.
     */
    private Quality currentQuality;

    public static QualitySwitchDialog newInstance(String log_txt, AfVideoInfo videoInfo) {
        return newInstance(log_txt, null, videoInfo);
    }

    /**
     * Returns null when quality switching is off or the manager has no qualities, so callers must
     * check the result before showing it. videoInfo is dereferenced and must not be null.
     */
    public static QualitySwitchDialog newInstance(String log_txt, String showHideTips, AfVideoInfo videoInfo) {
        if (!QualityManagerImpl.getInstance().isQualityEnabled()) {
            return null;
        }

        List<Quality> qualityList = QualityManagerImpl.getInstance().getQualityList();
        if (qualityList.isEmpty()) {
            return null;
        }

        QualitySwitchDialog instance = new QualitySwitchDialog();
        Bundle bundle = new Bundle();
        if (log_txt != null) {
            bundle.putString("log_txt", log_txt);
        }

        if (showHideTips != null) {
            bundle.putString("hide_Tips", showHideTips);
        }

        // Allowed types are the default type first, then the type of each URL entry, with
        // duplicates kept; e.g. default 2 with entries 1 and 3 gives [2, 1, 3].
        List<AfVideoInfo.VideoUrlList> videoQualityList = videoInfo.getVideoUrlList();
        ArrayList<Integer> qualityKeyList = new ArrayList<>();
        qualityKeyList.add(videoInfo.getDefaultType());
        if (videoQualityList != null) {
            for (AfVideoInfo.VideoUrlList videoUrlList : videoQualityList) {
                qualityKeyList.add(videoUrlList.getType());
            }

            // Stored only when the URL list exists; otherwise the adapter receives null and only
            // the auto entry (-1) counts as selectable.
            bundle.putIntegerArrayList("quality_type", qualityKeyList);
        }
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The preference flag is set right after the toast, so the hint is not shown again while
        // the flag stays true.
        if (hideTips != null && !UserPreferences.getInstance().getVshowBoolean("FIRST_SHOW_QUALITY_SEL", false)) {
            ToastHelper.getInstance().show(getContext(), hideTips);
            UserPreferences.getInstance().setVshowBoolean("FIRST_SHOW_QUALITY_SEL", true);
        }
    }

    @Override
    protected void refreshVisibleState() {
        // Page timing starts or ends before the base class updates its own visibility state.
        if (isVisibleToUser()) {
            visibilityTracker.onPageStart(pageSpec);
        } else {
            visibilityTracker.onPageEnd(pageSpec);
        }
        super.refreshVisibleState();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        // Without a context the base dialog is returned, and adapter, view model and
        // currentQuality all stay unset.
        if (context == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        currentQuality = QualityManagerImpl.getInstance().getCurrentQuality();
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.recommend_dialog_quality_switch, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true); //外部消失

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL); //底部显示

            // Stretches the sheet to the full screen width, with a transparent background and no
            // dimming behind it.
            WindowManager.LayoutParams layoutParams= window.getAttributes();
            layoutParams.width = DeviceUtils.getScreenWidth(getContext());
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setDimAmount(0);
            window.setAttributes(layoutParams);
        }

        RecyclerView recyclerView = view.findViewById(R.id.rv_quality);
        recyclerView.addItemDecoration(new QualitySpacingDecoration(DeviceUtils.dipToPx(getContext(), 10)));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new QualityAdapter();
        Bundle bundle = getArguments();
        ArrayList<Integer> selectTypes = null;
        if (bundle != null) {
            selectTypes = bundle.getIntegerArrayList("quality_type");
            hideTips = bundle.getString("hide_Tips");
        }
        // The offered types must reach the adapter before binding starts, because they decide
        // which rows are enabled and which row carries the max label.
        adapter.setSelectedTypes(selectTypes);
        adapter.setData(QualityManagerImpl.getInstance().getQualityList());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((v, position) -> {
            onQualityClicked(v, position);
        });
        // The view model is scoped to this fragment, and every new selected-quality value triggers
        // a full rebind.
        playQualityViewModel = ViewModelProviders.of(this).get(PlayViewModel.class);
        playQualityViewModel.getSelectedQualityLiveData().observe(this, (this::refreshAdapter));

        return dialog;
    }

    private void onQualityClicked(View v, int position) {
        hideTips = null;
        // The position indexes the adapter's data, which is the manager's quality list set above.
        Quality quality = ((List<Quality>) adapter.getData()).get(position);
        if (quality != null) {
            reportQualitySelection(quality);
            // The quality is passed to the view model even when its type is not offered; only the
            // toast that follows differs.
            playQualityViewModel.deselectQuality(quality);
            if (adapter.isTypeSelectable(quality.getDefinitionType())) {
                showToastText(getString(R.string.recommmend_quality_set_success, quality.getTitle()));
                dismiss();
            } else {
                // For a type that is not offered, the tip names the tapped quality and the row
                // labelled as max, or uses an empty string if that row has not been bound yet.
                showToastText(getString(R.string.recommend_quality_max_tips, quality.getTitle(), adapter.getHighlightedQuality() == null ? "" : adapter.getHighlightedQuality().getTitle()));
            }
        }
    }

    private void refreshAdapter(Quality quality) {
        // Every row is rebound because bindItem reads the current and switching quality from the
        // manager rather than from this argument.
        adapter.notifyDataSetChanged();
    }

    private void reportQualitySelection(Quality quality) {
        if (currentQuality == null || quality == null) {
            return;
        }
        Bundle bundle = getArguments();
        // "nullArgs" marks missing arguments, while a bundle without the key yields null.
        String log_txt = bundle == null ? "nullArgs" : bundle.getString("log_txt");
        Event1Min event1Min = EventReporter.getInstance().createEvent(100182);
        // extra_1 holds the quality active when the sheet opened, and extra_2 holds the one
        // tapped.
        event1Min.extra_1 = (currentQuality.getTitleForLog());
        event1Min.extra_2 = (quality.getTitleForLog());
        event1Min.item_type = (log_txt);
        EventReporter.getInstance().onEventStubFlag(event1Min, false);
    }
}
