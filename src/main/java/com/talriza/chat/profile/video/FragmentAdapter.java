/*
 * Reuses the profile fragment adapter for a given fragment list but returns null from saveState,
 * so the pager receives no adapter state to keep.
 */
package com.talriza.chat.profile.video;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public class FragmentAdapter extends ProfileFragmentAdapter {
    public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm, list);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
