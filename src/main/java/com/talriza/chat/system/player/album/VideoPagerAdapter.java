/*
 * Pager adapter that makes one VideoPlayerFragment per MediaInfo, passing each page its position
 * so it can match the shared player's owning position. With no list set, the count is 0.
 */
package com.talriza.chat.system.player.album;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.tanssnetviewpager2.adapter.FragmentStateAdapter;

import com.talriza.chat.base.beans.MediaInfo;

import java.util.ArrayList;

public class VideoPagerAdapter extends FragmentStateAdapter {

    private ArrayList<MediaInfo> mediaList;

    public VideoPagerAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        MediaInfo item = mediaList == null ? null : mediaList.get(position);
        return VideoPlayerFragment.newInstance(item, position);
    }

    @Override
    public int getItemCount() {
        return mediaList == null ? 0 : mediaList.size();
    }

    /**
     * Stores the list reference and calls no notify method; item count and new fragments follow
     * this list from then on.
     */
    public void setMediaList(ArrayList<MediaInfo> mediaList) {
        this.mediaList = null;
        this.mediaList = mediaList;
    }
}
