/*
 * Supplies a ViewPager2 with one StatusPlayerFragment page per StatusHistoryGroup, passing the
 * group, the source type and possibly a status id as fragment arguments. Callers set the source
 * type, current position and status id before pages are built, and createFragment reads these
 * fields each time a page is created. addGroups only appends, so pages already shown keep their
 * positions.
 */
package com.lannetro.downloadstatus.player.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lannetro.downloadstatus.player.StatusPlayerFragment;
import com.lannetro.downloadstatus.simple.bean.StatusHistoryGroup;

import java.util.ArrayList;
import java.util.List;

public final class StatusGroupPagerAdapter extends FragmentStateAdapter {
    /**
     * Only grows, through addGroups; its size is the page count.
     */
    private final List<StatusHistoryGroup> groups = new ArrayList();
    /**
     * Zero means no status id is pending; createFragment resets it to zero after use.
     */
    private long statusId;
    private int currentPosition;
    private int sourceType;
    public StatusGroupPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public Fragment createFragment(int position) {
        StatusPlayerFragment fragment = new StatusPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("group",groups.get(position));
        // the status id is handed only once, to the page opened first
        if (position == currentPosition && statusId != 0) {
            bundle.putLong("statusId",statusId);
            statusId = 0;
        }
        // Read when the page is created, so pages built before a later setSourceType keep the old
        // value.
        bundle.putInt("sourceType",sourceType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public final void setStatusId(long statusId) {
        this.statusId = statusId;
    }

    public final void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public final void setSourceType(int type) {
        this.sourceType = type;
    }

    public final void addGroups(List<StatusHistoryGroup> cTimeList) {
        groups.addAll(cTimeList);
        // Notifies the new items as a range inserted after the old ones; 3 groups plus 2 new gives
        // (3, 2).
        notifyItemRangeInserted(groups.size() - cTimeList.size(), cTimeList.size());
    }
}
