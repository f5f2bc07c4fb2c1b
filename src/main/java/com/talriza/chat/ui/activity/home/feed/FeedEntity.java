/*
 * Declares an empty marker interface that feed item classes implement.
 */
package com.talriza.chat.ui.activity.home.feed;

public interface FeedEntity {
    interface FeedMarker{

    }
}
