/*
 * Gives each feed page an id built from its video and its position, so ViewPager2 keeps a page's
 * fragment only while the same video still sits at that place; subclasses supply the videos
 * through getVideoAt and the page count.
 */
package com.talriza.chat.recommend.popular.adapter.viewpage2;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.tanssnetviewpager2.adapter.FragmentStateAdapter;

import com.lannetro.common.me.bean.AfVideoInfo;

import java.util.Objects;

/**
 * Base of the feed's page adapters: one fragment per page, owned by the hosting fragment.
 */
public abstract class FragmentAdapterBase extends FragmentStateAdapter {
    public FragmentAdapterBase(@NonNull Fragment fragment) {
        super(fragment);
    }

    /** The video the page at position shows. */
    public abstract AfVideoInfo getVideoAt(int position);

    /**
     * A page is known by its video and its place, so after the list changes (a video removed, a
     * refresh) a page whose video left or moved is made again rather than showing what was there.
     */
    @Override
    public long getItemId(int position) {
        AfVideoInfo video = getVideoAt(position);
        // The high 32 bits hold the vid's hash and the low 32 bits hold the position: a vid
        // hashing to 5 at position 3 gives 5 << 32 | 3, and a missing video counts as hash 0.
        return (long) (video == null ? 0 : Objects.hashCode(video.vid)) << 32 | position;
    }

    @Override
    public boolean containsItem(long itemId) {
        // The cast keeps the low 32 bits, which gives back the position; the id is still held only
        // if that position exists and yields the same id now.
        int position = (int) itemId;
        return position >= 0 && position < getItemCount() && getItemId(position) == itemId;
    }
}
