/*
 * Serves a FragmentPagerAdapter's pages from a list supplied after construction through
 * setFragments. Both page count and page lookup read that one field, so the list must be set
 * before the pager asks for items.
 */
package com.lannetro.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Collection;
import java.util.List;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata
public final class HomePagerAdapter extends FragmentPagerAdapter {
    private List<? extends Fragment> fragments;

    public HomePagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
        Intrinsics.checkParameterIsNotNull(fm, "fm");
    }

    /**
     * Stores the list reference as given. The adapter is not notified here, so a new page count
     * only shows when the pager next queries getCount.
     */
    public final void setFragments(List<? extends Fragment> list) {
        this.fragments = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Throws a NullPointerException if no list was set, while getCount reports 0 in that same
        // case.
        List<? extends Fragment> list = this.fragments;
        if (list == null) {
            Intrinsics.throwNpe();
        }
        return list.get(position);
    }

    @Override
    public int getCount() {
        Collection collection = this.fragments;
        boolean hasFragments = true;
        if (collection == null || collection.isEmpty()) {
            hasFragments = false;
        }
        if (!hasFragments) {
            return 0;
        }
        List<? extends Fragment> list = this.fragments;
        if (list == null) {
            Intrinsics.throwNpe();
        }
        return list.size();
    }
}
