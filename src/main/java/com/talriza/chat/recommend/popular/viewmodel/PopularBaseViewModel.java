package com.talriza.chat.recommend.popular.viewmodel;

/**
 * Base of the feed's video view models: the interaction callbacks of {@link InteractionViewModel}
 * plus the picked-media count some pages show.
 */
public class PopularBaseViewModel extends InteractionViewModel {

    /** Told the number of picked items; pages that show it override this. */
    public void setCount(int count) {
    }
}
