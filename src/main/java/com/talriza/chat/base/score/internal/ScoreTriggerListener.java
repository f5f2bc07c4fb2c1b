/*
 * Callback that ScoreManager invokes for each allowed prompt, passing the trigger type.
 */
package com.talriza.chat.base.score.internal;

public interface ScoreTriggerListener {
    void onTrigger(int triggerType);
}
