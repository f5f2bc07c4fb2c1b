/*
 * Full-screen vertical pager that plays status videos grouped by history. initData injects the
 * router extras, inflates the layout, attaches the ViewPager2 to its adapter, starts observing the
 * history ViewModel and creates an ExoPlayer-backed controller. initView relies on
 * historyViewModel, so it must run after initData. When groups arrive, they go to the adapter
 * along with the status id and source type, and the pager jumps to the group whose time equals the
 * requested one. The activity implements PlayerController by forwarding every call to that single
 * player, which it releases in onDestroy.
 */
package com.lannetro.downloadstatus.player;

import android.os.Bundle;
import android.view.TextureView;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.exoplayer2.Player;
import com.lannetro.status.R;
import com.lannetro.downloadstatus.player.adapter.StatusGroupPagerAdapter;
import com.lannetro.downloadstatus.player.control.PlayerController;
import com.lannetro.downloadstatus.player.control.StatusHistoryViewModel;
import com.lannetro.downloadstatus.player.control.exo.ExoPlayerController;
import com.lannetro.downloadstatus.simple.bean.StatusHistoryGroup;
import com.talriza.chat.base.fragment.BaseActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;
import java.util.List;

@Route(path = "/status/player")
@Metadata
public final class StatusPlayerActivity extends BaseActivity implements
        PlayerController {

    private ViewPager2 viewPager;
    /**
     * Created while the activity is constructed, before any lifecycle call; initListener attaches
     * it to the pager.
     */
    private StatusGroupPagerAdapter adapter = new StatusGroupPagerAdapter((FragmentActivity) this);

    @Autowired(name = "statusId")
    public long statusId;

    /**
     * Compared with each group's getCTime(); a value of 0 or less means start at the first group.
     */
    @Autowired(name = "time")
    public int seekTime;

    @Autowired(name = "sourceType")
    public int sourceType;

    /**
     * Assigned last in initData; every PlayerController method below forwards to it, so they need
     * initData to have run first.
     */
    private PlayerController player;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Injection must come first so that the fields read later by the observer hold the
        // intent's values.
        ARouter.getInstance().inject(this);
        setContentView(R.layout.status_activity_player);
        initListener(savedInstanceState);
        observeHistory();
        player = new ExoPlayerController(getApplicationContext());
    }

    private StatusHistoryViewModel historyViewModel;

    private void observeHistory() {
        // The activity is both ViewModelStoreOwner and lifecycle owner, so the ViewModel survives
        // configuration changes and updates stop once the activity is destroyed.
        historyViewModel = new ViewModelProvider(this).get(StatusHistoryViewModel.class);
        historyViewModel.getGroups().observe(this, new Observer<List<StatusHistoryGroup>>() {
            @Override
            public void onChanged(List<StatusHistoryGroup> list) {
                if (list != null) {
                    adapter.setSourceType(sourceType);
                    adapter.setStatusId(statusId);
                    adapter.addGroups(list);

                    // Start at the group whose time matches the requested one, else at the first.
                    int needSeekTime = 0;
                    // Example: with seekTime 1500 and group times 1000, 1500, 2000, needSeekTime
                    // becomes 1; if no time matches, it stays 0.
                    if (seekTime > 0) {
                        int count = list.size();
                        for (int i = 0; i < count; i++) {
                            if (seekTime == (list.get(i)).getCTime()) {
                                needSeekTime = i;
                                break;
                            }
                        }
                    }
                    adapter.setSourceType(sourceType);
                    adapter.setStatusId(statusId);
                    adapter.setCurrentPosition(needSeekTime);
                    // Start of the changed range is computed from the newly added list's size; for
                    // an adapter that only held this list it is 0.
                    adapter.notifyItemRangeChanged(adapter.getItemCount() - list.size(),
                            list.size());
                    // false jumps straight to the page without the smooth-scroll animation.
                    viewPager.setCurrentItem(needSeekTime, false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is created per activity in initData, so it is freed here with the activity.
        release();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        historyViewModel.loadGroups();
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        // The Kotlin check throws if the layout has no view with id vp, rather than failing later
        // at the cast.
        View findViewById = findViewById(R.id.vp);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.vp)");
        viewPager = (ViewPager2) findViewById;
        // Vertical paging, so swiping up or down moves between groups.
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        viewPager.setAdapter(adapter);
    }

    @Override
    public int getPageId() {
        return 20;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void setVideoView(TextureView textureView) {
        // Throws at once on a null view instead of passing null to the player.
        Intrinsics.checkParameterIsNotNull(textureView, "textureView");
        player.setVideoView(textureView);
    }

    @Override
    public void prepare(String path) {
        player.prepare(path);
    }

    @Override
    public void play() {
        player.play();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void addListener(Player.EventListener eventListener) {
        Intrinsics.checkParameterIsNotNull(eventListener, "eventListener");
        player.addListener(eventListener);
    }

    @Override
    public void removeListener(Player.EventListener eventListener) {
        Intrinsics.checkParameterIsNotNull(eventListener, "eventListener");
        player.removeListener(eventListener);
    }
}
