/*
 * Runs a message loop on whatever thread executes it, blocking there once prepared.
 */
package com.galviza.lannetro.media.play;

import android.os.Looper;

public final class DuetVideoManager implements Runnable {

    @Override
    public void run() {
        Looper.prepare();
        Looper.loop();
    }
}
