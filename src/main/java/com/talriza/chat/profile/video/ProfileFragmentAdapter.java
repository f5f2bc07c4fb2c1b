/*
 * Pages through a caller-supplied fragment list, one page per element, keeping the list reference
 * rather than a copy. Page titles come from setTitles, which must be called with at least as many
 * titles as fragments before getPageTitle is reached, or getPageTitle fails.
 */
package com.talriza.chat.profile.video;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragmentAdapter extends FragmentStatePagerAdapter {

    private List<String> titles;
    ArrayList<Fragment> fragments;

    public ProfileFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        // behavior 1: only the current fragment is resumed
        super(fm, 1);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
