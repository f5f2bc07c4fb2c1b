/*
 * Supplies a FragmentPagerAdapter with its pages from a list that callers set after construction.
 * Both getItem and getCount read that list, so setFragmentList must run before the pager asks for
 * pages.
 */
package com.galviza.recommend.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

@Metadata
public final class TabFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<? extends Fragment> fragmentList;

    public List<Fragment> getFragmentList() {
        return (List<Fragment>) fragmentList;
    }

    public void setFragmentList(List<? extends Fragment> fragmentList) {
        this.fragmentList = fragmentList;
    }

    public TabFragmentPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
        Intrinsics.checkNotNullParameter(fm, "fm");
    }

    @Override
    public Fragment getItem(int position) {
        List fragments = this.fragmentList;
        // A null list means setFragmentList was never called, and the pager fails with a
        // NullPointerException.
        if (fragments == null) {
            Intrinsics.throwNpe();
        }

        // The position goes straight to List.get, so an index outside the list throws
        // IndexOutOfBoundsException.
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        List fragments = this.fragmentList;
        if (fragments == null) {
            Intrinsics.throwNpe();
        }

        return fragments.size();
    }

}
