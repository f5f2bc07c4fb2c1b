/*
 * Hosts the cover album picker. It reads optional width and height extras from the launching
 * intent and hands them to a CoverAlbumFragment placed in R.id.container. The fragment gets
 * whatever values the fields hold when initListener runs, which is 0 for a missing extra. When a
 * result for request code 1 comes back OK with a MediaInfo under "croppic", the activity reports
 * an analytics event, finishes itself and posts a CoverFinishEvent with that file path on the
 * default EventBus.
 */
package com.talriza.chat.camera.recorder.activity.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

import com.lannetro.status.R;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.fragment.BaseActivity;
import com.talriza.chat.camera.recorder.cover.album.CoverAlbumFragment;
import com.talriza.chat.camera.recorder.event.CoverFinishEvent;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.data.EventReporter;

public class CoverAlbumActivity extends BaseActivity {
    /**
     * Target size passed on to the fragment; it stays 0 when the intent lacks the matching extra.
     */
    private int width;
    private int height;

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.camera_activity_router);

        if (getIntent().hasExtra("width")) {
            width = getIntent().getIntExtra("width", 0);
        }

        if (getIntent().hasExtra("height")) {
            height = getIntent().getIntExtra("height", 0);
        }
    }

    @Override
    protected boolean isLogEnabled() {
        return false;
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the fragment already in the container, and replacing it again would throw away the
        // restored one.
        if (savedInstanceState == null) {
            CoverAlbumFragment fragment = CoverAlbumFragment.newInstance(width, height);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1 are handled; a cancelled result, or one without a
        // "croppic" MediaInfo, leaves this screen open and posts nothing.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                MediaInfo mediaInfo = null;
                if (data != null) {
                    mediaInfo = (MediaInfo) data.getSerializableExtra("croppic");
                }

                if (mediaInfo != null) {

                    reportCoverPicked();
                    CoverFinishEvent event = new CoverFinishEvent();
                    if (mediaInfo != null) {
                        event.mFilePath = mediaInfo.filePath;
                    }
                    // The activity is asked to finish before the event is posted, so subscribers
                    // receive the cover path after this screen has started closing.
                    finish();
                    EventBus.getDefault().post(event);
                }


            }
        }
    }

    private void reportCoverPicked() {
        // Builds event 100227 from the shared reporter, sets item_type to "0" and submits it
        // through onEventStubFlag with the flag true.
        Event1Min event = EventReporter.getInstance().createEvent(100227);
        event.item_type = "0";
        EventReporter.getInstance().onEventStubFlag(event, true);
    }

    @Override
    public void finish() {

        super.finish();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
