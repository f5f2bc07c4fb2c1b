/*
 * Abstracts a video player behind calls to attach a TextureView, load a path, control playback,
 * release it and register event listeners.
 */
package com.lannetro.downloadstatus.player.control;

import android.view.TextureView;

import com.google.android.exoplayer2.Player;

public interface PlayerController {
    void setVideoView(TextureView textureView);
    void prepare(String path);
    void play();
    void pause();
    void stop();
    void release();
    void addListener(Player.EventListener eventListener);
    void removeListener(Player.EventListener eventListener);
}
