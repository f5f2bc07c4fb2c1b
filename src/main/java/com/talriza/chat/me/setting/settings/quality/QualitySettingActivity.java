/*
 * Lists the playback quality options from QualityManagerImpl, saves the tapped option as the
 * current quality, and logs an event on exit if the final choice differs from the one held on
 * entry. The current quality lives only in QualityManagerImpl. Both this screen and QualityAdapter
 * read it from there, so redrawing the list after a save moves the selection mark. initView hands
 * the list to the adapter that initListener creates, so initListener must run first or setData
 * would be called on a null adapter.
 */
package com.talriza.chat.me.setting.settings.quality;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.base.fragment.BaseActivity;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.me.setting.settings.quality.adapter.QualityAdapter;
import com.talriza.chat.recommend.quality.service.QualityManagerImpl;

import java.util.List;

public class QualitySettingActivity extends BaseActivity {

    private Quality initialQuality;
    private QualityAdapter adapter;

    /**
     * Fetched when the activity object is constructed, before initData or any other setup callback
     * runs.
     */
    private List<Quality> qualities = QualityManagerImpl.getInstance().getQualityList();

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.me_st_activity_quality);
        setTranslucentStatus(true);
        // Captures the quality on entry so that reportQualityChange() can compare it with the final
        // choice.
        initialQuality = QualityManagerImpl.getInstance().getCurrentQuality();
    }

    @Override
    protected boolean shouldTranslucentStatus() {
        return true;
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.me_setting_quality_title);
        RecyclerView rvQuality = findViewById(R.id.rv_quality);

        rvQuality.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new QualityAdapter();
        rvQuality.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onQualityClicked);

        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
    }

    private void onQualityClicked(View view, int position) {
        // The row is looked up in the adapter's own data. Every row is then redrawn because each
        // row compares itself with the manager's current quality to decide whether to show its
        // check mark.
        Quality quality = ((List<Quality>) adapter.getData()).get(position);
        QualityManagerImpl.getInstance().saveCurrentQuality(quality);
        adapter.notifyDataSetChanged();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        adapter.setData(qualities);
    }

    @Override
    public void finish() {
        // Reporting is hooked into finish(), so leaving by the back arrow also logs the change,
        // since it goes through onBackPressed.
        reportQualityChange();
        super.finish();
    }

    private void reportQualityChange() {
        // If no quality was captured on entry there is nothing to compare, so no event is sent.
        if (initialQuality == null) {
            return;
        }
        Quality currentQuality = QualityManagerImpl.getInstance().getCurrentQuality();
        // Only the entry and exit definition types are compared. For example, entering at type A,
        // tapping B, then tapping A again and leaving logs nothing.
        if (initialQuality.getDefinitionType() == currentQuality.getDefinitionType()) {
            return;
        }
        Event1Min event1Min = EventReporter.getInstance().createEvent(100182);
        // extra_1 carries the log title of the quality on entry and extra_2 the log title of the
        // quality on exit.
        event1Min.extra_1 = initialQuality.getTitleForLog();
        event1Min.extra_2 = currentQuality.getTitleForLog();
        EventReporter.getInstance().onEventStubFlag(event1Min, false);
    }

    @Override
    public int getPageId() {
        return 74;
    }
}
