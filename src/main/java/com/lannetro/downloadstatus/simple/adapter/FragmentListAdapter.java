/*
 * Serves a caller-supplied list of fragments to a ViewPager2 by position. With no list set the
 * page count is zero, and a null entry in the list is shown as an empty Fragment.
 */
package com.lannetro.downloadstatus.simple.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public final class FragmentListAdapter extends FragmentStateAdapter {
    /**
     * Only replaces the reference; the adapter is not notified, so the pager picks up the new list
     * only after the caller notifies it.
     */
    public final void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    private List<Fragment> fragments;

    public final List<Fragment> getFragments() {
        return this.fragments;
    }

    public final Fragment getFragment(int position) {
        if (fragments != null ) {
            return fragments.get(position);
        }
        return null;
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = getFragment(position);
        if (fragment == null) {
            fragment = new Fragment();
        }

        return fragment;
    }

    @Override
    public int getItemCount() {
        return fragments != null ? fragments.size() : 0;
    }

    public FragmentListAdapter(Fragment fragment) {
        super(fragment);
    }
}
