/*
 * Shows a list of MediaInfo videos in a vertical ViewPager2, one page per item, under a title bar
 * with the current title and close and edit buttons. The list comes from the arguments or from an
 * ArrayList posted on EventBus, including a sticky one, which replaces it. Each new list rebuilds
 * the pager once the views exist. The field position follows the selected page and drives both the
 * title and which item the edit button passes on. Close and edit are not handled here; they are
 * forwarded to the activity-scoped VideoPlayerViewModel.
 */
package com.talriza.chat.system.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.tanssnetviewpager2.widget.ViewPager2;

import com.lannetro.status.R;
import com.talriza.chat.base.beans.MediaInfo;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.system.player.album.VideoPagerAdapter;

import java.util.ArrayList;

public class AlbumVideoFragment extends BaseFragment implements View.OnClickListener {

    private ArrayList<MediaInfo> mediaList;
    private int position;
    private ViewPager2 viewPager;
    private VideoPagerAdapter albumAdapter;

    private TextView titleView;
    private VideoPlayerViewModel viewModel;

    /**
     * The arguments carry the start index and the list, and onCreate reads them back under the
     * same keys.
     */
    public static AlbumVideoFragment newInstance(ArrayList<MediaInfo> mediaList, int position) {
        AlbumVideoFragment fragment = new AlbumVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("intent_key_position", position);
        bundle.putParcelableArrayList("local_video_list", mediaList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getClsName() {
        return "LocalVideoPlayFragment";
    }

    @Override
    protected boolean needPvLog() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注册事件监听
        de.greenrobot.event.EventBus.getDefault().registerSticky(this);

        // Sticky registration runs first, so a list already delivered by a sticky event is kept:
        // the argument list is used only while mediaList is still null. position always comes from
        // the arguments.
        Bundle bundle = getArguments();
        if (null != bundle) {
            position = bundle.getInt("intent_key_position", 0);
            if (mediaList == null) {
                mediaList = bundle.getParcelableArrayList("local_video_list");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * Called on the main thread for each posted ArrayList of MediaInfo, including a sticky one at
     * registration. A null list becomes an empty one, so the adapter never gets null. The pager is
     * rebuilt only once the views exist.
     */
    public void onEventMainThread(ArrayList<MediaInfo> videoList) {
        mediaList = videoList;
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        if (viewPager != null) {
            setupPager(viewPager);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            // Scoping the ViewModel to the activity lets the host activity observe close and
            // select requests; the fragment scope is used only when there is no activity.
            viewModel = ViewModelProviders.of(getActivity()).get(VideoPlayerViewModel.class);
        }else {
            viewModel = ViewModelProviders.of(this).get(VideoPlayerViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_album_video, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onClick(View view) {
        // Clicks that DeviceUtils.isFastDoubleClick flags within its 1000 ms window are dropped.
        if (DeviceUtils.isFastDoubleClick(view, 1000)) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btn_close) {
            if (null != viewModel) {
                viewModel.requestClose();
            }
        } else if (id == R.id.btn_edit) {
            onEditClicked();
        }
    }

    private void initViews(View v) {
        RelativeLayout localVideoTitle = v.findViewById(R.id.rl_title);
        localVideoTitle.setVisibility(View.VISIBLE);
        localVideoTitle.bringToFront();

        titleView = (TextView)v.findViewById(R.id.tv_title);
        View btnClose = v.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        View btnEditor = v.findViewById(R.id.btn_edit);
        btnEditor.setOnClickListener(this);

        viewPager = (ViewPager2)v.findViewById(R.id.view_pager);

        // Vertical paging with one offscreen page on each side keeps the neighbouring pages
        // created next to the visible one.
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        viewPager.setOffscreenPageLimit(1);
        if (mediaList != null) {
            setupPager(viewPager);
        }
    }

    /**
     * Reuses one adapter across calls and gives it the current list. The saved position is applied
     * only when it is in range. For example, with 3 items a position of 5 leaves the pager on its
     * first page.
     */
    private void setupPager(final ViewPager2 viewPager) {
        if (albumAdapter == null) {
            albumAdapter = new VideoPagerAdapter(this);
        }
        albumAdapter.setMediaList(mediaList);
        viewPager.setAdapter(albumAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int pos) {
                super.onPageSelected(pos);
                // Keeps position in step with the visible page, so the title and the edit action
                // refer to that page.
                position = pos;
                updateTitle();
            }
        });
        updateTitle();

        if (position < albumAdapter.getItemCount()) {
            viewPager.setCurrentItem(position, false);
        }
    }

    private void updateTitle() {
        // Does nothing when position is out of range, the list is null or the views are not built
        // yet. A null item or a null title shows as empty text.
        if (position >= 0 && position < (mediaList == null ? 0 : mediaList.size()) && titleView != null) {
            MediaInfo mediaInfo = mediaList.get(position);
            String title = (mediaInfo == null || mediaInfo.title == null) ? "" : mediaInfo.title;
            titleView.setText(title);
        }
    }

    private void onEditClicked() {
        // Uses the same range check as updateTitle, so an out-of-range position sends nothing to
        // the ViewModel.
        if (position >= 0 && position < (mediaList == null ? 0 : mediaList.size())) {
            MediaInfo info = mediaList.get(position);
            if (null != viewModel) {
                viewModel.selectVideo(info);
            }
        }
    }
}
