package com.talriza.chat.recommend.popular.adapter.viewpage2;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.tanssnetviewpager2.adapter.FragmentStateAdapter;

/**
 * Base of the feed's page adapters: one fragment per page, owned by the hosting fragment.
 */
public abstract class FragmentAdapterBase extends FragmentStateAdapter {
    public FragmentAdapterBase(@NonNull Fragment fragment) {
        super(fragment);
    }
}
