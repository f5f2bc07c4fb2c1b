/*
 * Single-method callback that receives an AfVideoInfo through play.
 */
package com.talriza.chat.player;

import com.lannetro.common.me.bean.AfVideoInfo;

public interface VideoPlayListener {
    void play(AfVideoInfo afVideoInfo);
}
