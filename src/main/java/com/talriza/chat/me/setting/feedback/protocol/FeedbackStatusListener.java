package com.talriza.chat.me.setting.feedback.protocol;

/**
 * The feedback result callback
 */
public interface FeedbackStatusListener {
    /**
     * Reports that a feedback submission finished; errors come through onSubmitError with a code and
     * message.
     */
    void onFinished();
    void onSubmitError(int errCode, String msg);
}
