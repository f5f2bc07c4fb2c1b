/*
 * Connects the feedback screen to the network submitter. submitFeedback hands the form to one
 * FeedbackSubmitterImpl, and only while a view is attached. The submitter's callback reports
 * success as onFinished and failure as onSubmitError, and again only to a view that is still
 * attached.
 */
package com.talriza.chat.me.setting.feedback.protocol.impl;

import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.me.setting.feedback.protocol.FeedbackStatusListener;
import com.talriza.chat.me.setting.feedback.protocol.FeedbackSubmitter;

import java.io.File;
import java.util.List;

public class FeedbackPresenter extends BasePresenter<FeedbackStatusListener> {

    /**
     * The submitter and its callback are created once with the presenter and then serve every
     * submission.
     */
    private FeedbackSubmitter submitter = new FeedbackSubmitterImpl(new FeedbackSubmitter.SubmitCallback() {
        @Override
        public void onSuccess() {
            if (isViewAttached()) {
                getView().onFinished();
            }
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            if (isViewAttached()) {
                getView().onSubmitError(errorCode, msg);
            }
        }
    });

    public void submitFeedback(int feedbackType, String problem, String contact, List<File> files, int score) {
        if (!isViewAttached()) {
            return;
        }

        submitter.submit(feedbackType, problem, contact, files, score);
    }
}
