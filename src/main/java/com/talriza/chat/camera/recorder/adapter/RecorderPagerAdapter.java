/*
 * Serves a list of prebuilt fragment instances to its pager, in the order they were added.
 */
package com.talriza.chat.camera.recorder.adapter;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class RecorderPagerAdapter extends androidx.tanssnetviewpager2.adapter.FragmentStateAdapter {

    private List<Fragment> fragments;

    public RecorderPagerAdapter(Fragment fragment) {
        super(fragment);
    }

    /**
     * The list is created on the first add. No change notification is sent here.
     */
    public void addFragment(Fragment fragment) {
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.add(fragment);
    }

    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance rather than creating a new one; position must be below
        // getItemCount.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        // Returns zero before any fragment has been added.
        return fragments != null ? fragments.size() : 0;
    }
}
