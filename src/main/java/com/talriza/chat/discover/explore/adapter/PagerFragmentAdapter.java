/*
 * Supplies a ViewPager with fragments and page titles from two parallel lists read at the same
 * position.
 */
package com.talriza.chat.discover.explore.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class PagerFragmentAdapter<T extends Fragment> extends FragmentStatePagerAdapter {

    private List<T> fragments;
    private List<String> titles;

    public PagerFragmentAdapter(@NonNull FragmentManager fm, List<String> titles, List<T> fragmentList) {
        super(fm);
        this.titles = titles;
        this.fragments = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments == null || position >= fragments.size()) {
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Page count comes from titles, not fragments: with three titles and two fragments,
        // position 2 reaches getItem and gets null.
        return titles.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
