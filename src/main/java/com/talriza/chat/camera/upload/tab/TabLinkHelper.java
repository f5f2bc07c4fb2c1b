/*
 * Wraps a TabLayoutMediator built on the pager that viewPager.getPager() returns. Construct it,
 * call attach once the adapter is set, and call detach to unlink the two.
 */
package com.talriza.chat.camera.upload.tab;

import androidx.annotation.NonNull;
import androidx.tanssnetviewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Keeps a TabLayout and the pick pager in step: selecting a tab turns the pager and turning the
 * pager selects the tab. With autoRefresh the tabs are rebuilt when the pager's adapter changes.
 * The tabs' own views are set up by the page that owns them.
 */
public class TabLinkHelper {
    private final TabLayoutMediator mediator;

    public TabLinkHelper(@NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager, boolean autoRefresh) {
        // The callback sets nothing. The mediator rebuilds the tab list with one tab per adapter
        // item, so anything the page puts on the tabs must be applied after attach and again after
        // every rebuild.
        mediator = new TabLayoutMediator(tabLayout, viewPager.getPager(), autoRefresh, (tab, position) -> {
        });
    }

    /** Links the two; the pager must have its adapter already. */
    public void attach() {
        // TabLayoutMediator throws IllegalStateException if attach is called twice without detach,
        // or if the pager has no adapter yet.
        mediator.attach();
    }

    public void detach() {
        mediator.detach();
    }
}
