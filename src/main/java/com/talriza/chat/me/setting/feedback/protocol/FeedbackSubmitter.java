package com.talriza.chat.me.setting.feedback.protocol;

import java.io.File;
import java.util.List;

/**
 * Abstraction of the feedback server
 */
public interface FeedbackSubmitter {
    /**
     * Results of a submit call are reported through onSuccess or onFailure.
     */
    interface SubmitCallback {
        void onSuccess();
        void onFailure(int errCode, String errorMsg);
    }
    /**
     * start submit tasks
     *
     * @param feedbackId FeedbackItem ID
     * @param content    the feedback content
     * @param snapshots  the files of the snapshot
     * @param type       the feedback type
     */
    void submit(int feedbackId,
                String content,
                String email,
                List<File> snapshots,
                int type);
}
