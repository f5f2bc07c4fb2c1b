package com.talriza.chat.me.setting.feedback.protocol;

/**
 * The feedback result callback
 */
public interface FeedbackStatusListener {
    /**
     * Reports that a feedback submission finished; errors come through onError2 with a code and
     * message.
     */
    void onFinished();
    void onError2(int errCode, String msg);
}
