/*
 * Counts down on a Handler. start records an absolute end time on the elapsedRealtime clock, and
 * each handler message then either calls onFinish or calls onTick with the time left and reposts
 * itself aligned to the interval. cancel and the handler share the object lock and a cancelled
 * flag, so a message already queued does nothing after cancel.
 */
package com.talriza.chat.util2;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

public abstract class CountDownTimer {

  private final long countDownInterval;
  private long millisInFuture;
  private long stopTimeInFuture;

  private boolean cancelled = false;
  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      synchronized (CountDownTimer.this) {
        if (cancelled) {
          return;
        }
        final long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
        Log.d("MyCountDownTimer", "millisLeft = " + millisLeft);
        if (millisLeft <= 0) {
          onFinish();
        } else {
          long lastTickStart = SystemClock.elapsedRealtime();
          onTick(millisLeft);

          // take into account user's onTick taking time to execute
          long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

          // special case: user's onTick took more than interval to
          // complete, skip to next interval
          while (delay < 0) {
            // Example: a 1000 ms interval with an onTick that takes 2500 ms gives -1500, which
            // rises to 500, so the next tick stays on the interval grid.
            delay += countDownInterval;
          }

          sendMessageDelayed(obtainMessage(1), delay);
        }
      }
    }
  };

  public CountDownTimer(long millisInFuture, long countDownInterval) {
    this.millisInFuture = millisInFuture;
    this.countDownInterval = countDownInterval;
  }

  public final synchronized void cancel() {
    cancelled = true;
    handler.removeMessages(1);
  }

  public final synchronized CountDownTimer start() {
    cancelled = false;
    handler.removeMessages(1);
    if (millisInFuture <= 0) {
      onFinish();
      return this;
    }
    stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
    handler.sendMessage(handler.obtainMessage(1));
    return this;
  }

  public abstract void onTick(long millisUntilFinished);

  public abstract void onFinish();
}
