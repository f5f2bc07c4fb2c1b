/*
 * An immutable EventBus message holding the id of the edited music and its new title.
 */
package com.talriza.chat.request;

/**
 * Posted on the EventBus after a music's title was edited.
 */
public class MusicTitleChangedEvent {
    public final String musicId;
    public final String title;

    public MusicTitleChangedEvent(String musicId, String title) {
        this.musicId = musicId;
        this.title = title;
    }
}
