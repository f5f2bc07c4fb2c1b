/*
 * Sends feedback through UseOkHttp and turns the HTTP result into SubmitCallback calls. submit
 * replaces a null file list with an empty one and passes this object as the result listener.
 * AfOnResult reports success only for result code 0 on request type 24. Any nonzero code goes to
 * onFailure with the server's code and message.
 */
package com.talriza.chat.me.setting.feedback.protocol.impl;

import com.network.callback.AfHttpResultListener;
import com.talriza.chat.me.setting.feedback.protocol.FeedbackSubmitter;
import com.talriza.chat.net.UseOkHttp;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class FeedbackSubmitterImpl implements AfHttpResultListener, FeedbackSubmitter {
    private SubmitCallback callback;
    private UseOkHttp httpClient;

    public FeedbackSubmitterImpl(SubmitCallback callback) {
        this.callback = callback;
        if (httpClient == null) {
            httpClient = new UseOkHttp();
        }
    }

    @Override
    public void AfOnResult(int requestType, int resultCode, String resultMessage, Object data, Object requestData) {
        if (resultCode == 0) {
            // A zero result for any other request type triggers no callback at all.
            if (requestType == 24) {
                callback.onSuccess();
            }
        } else {
            callback.onFailure(resultCode,resultMessage);
        }
    }

    @Override
    public void submit(int feedbackType, String problem, String contact, List<File> files, int score) {
        if (files == null) {
            files = Collections.emptyList();
        }

        httpClient.submitFeedback(feedbackType, problem, contact, files, score, this);
    }

}
