/*
 * Loads a link preview by subscribing to a SourceParser's result for a URL and passing the outcome
 * to a weakly held view. loadPreview wraps the current view reference in a PreviewSubscriber. The
 * subscriber turns the first emitted list into a single view call, matching sentinel lists from
 * StatusHistory for the login and empty cases, and then disposes the subscription. Every view call
 * is skipped when no view was attached, or when the view has been collected or detached.
 */
package com.lannetro.downloadstatus.simple.widget.linkpreviewedittext;

import com.lannetro.downloadstatus.simple.dao.StatusHistory;
import com.lannetro.downloadstatus.simple.exception.LoadEmptyException;
import com.lannetro.downloadstatus.simple.exception.NotLoginException;
import com.lannetro.downloadstatus.simple.exception.NotMatchException;
import com.lannetro.downloadstatus.simple.remote.SourceParser;
import com.lannetro.downloadstatus.simple.viewmodel.LoginManager;

import io.reactivex.Observer;
import java.lang.ref.WeakReference;
import java.util.List;

public class LinkPreviewPresenter {
    private WeakReference<LinkPreviewView> viewRef;

    public LinkPreviewPresenter() {
    }

    public void attachView(LinkPreviewView view) {
        // Each attach makes a new reference. Subscribers already running keep the reference that
        // was current when their load began.
        this.viewRef = new WeakReference(view);
    }

    public SourceParser<List<StatusHistory>> loadPreview(SourceParser<List<StatusHistory>> parser, String url) {
        // If attachView has not been called, viewRef is null and the subscriber drops every
        // callback without a sound.
        PreviewSubscriber previewSubscriber = new PreviewSubscriber(url, this.viewRef);
        // Results are delivered through the scheduler from io.reactivex.android.schedulers.AndroidSchedulers.mainThread() before reaching the
        // subscriber.
        parser.parse(url).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(previewSubscriber);
        return parser;
    }


    public void detachView() {
        if (this.viewRef != null) {
            // Clearing the reference, rather than replacing it, also cuts off subscribers still in
            // flight, because they hold this same WeakReference object.
            this.viewRef.clear();
        }
    }


    public interface LinkPreviewView {
        void showStatus(int status);

        void showLoading(String url);

        void showResult(String url, List<StatusHistory> result, boolean isExpired);

        void showErrorMessage(String error);

        void showNoResult();
    }

    private static class PreviewSubscriber implements Observer<List<StatusHistory>> {
        private final String url;
        private io.reactivex.disposables.Disposable disposable;
        private final WeakReference<LinkPreviewView> viewRef;

        PreviewSubscriber(String url, WeakReference<LinkPreviewView> viewRef) {

            this.url = url;
            this.viewRef = viewRef;
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable d) {
            this.disposable = d;
            if (viewRef == null) {
                return;
            }
            LinkPreviewView view = viewRef.get();
            if (view == null) {
                return;
            }
            view.showLoading(url);
        }


        @Override
        public void onNext(List<StatusHistory> s) {
            this.handleResult(s);
        }


        public void handleResult(List<StatusHistory> s) {
            // Sentinels are compared by reference, so only the exact list objects returned by
            // these StatusHistory getters take the login or empty paths. Any other list, even an
            // empty one, is shown as a result.
            if (s == StatusHistory.Companion.getNeedLogin()) {
                this.notifyNeedLogin();
            } else if (s == StatusHistory.Companion.getFBNeedLogin()) {
                long logtime = LoginManager.getInstance().getLoginTime();
                // 604800000 ms is seven days. Inside that window, a Facebook-login result asks for
                // login (status 3) only when no Facebook login is recorded; otherwise it is
                // reported as an empty load.
                if (System.currentTimeMillis() - logtime < 604800000L) {
                    if (!LoginManager.getInstance().hasFbLogin()) {
                        this.notifyFbLogin();
                    } else {
                        this.onError(new LoadEmptyException());
                    }
                } else {
                    //一周后重新弹出登录窗口
                    LoginManager.getInstance().resetLoginTime();
                    this.notifyFbLogin();
                }

            } else if (s == StatusHistory.Companion.getEmpty()) {
                this.onError(new LoadEmptyException());
            } else {
                this.notifyResult(s);
            }

            // Disposing after the first result means any later emissions from the parser are not
            // delivered to this subscriber.
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }

        private void notifyNeedLogin() {
            if (viewRef == null) {
                return;
            }
            LinkPreviewView view = viewRef.get();
            if (view == null) {
                return;
            }
            view.showStatus(2);
        }

        private void notifyFbLogin() {
            if (viewRef == null) {
                return;
            }
            LinkPreviewView view = viewRef.get();
            if (view == null) {
                return;
            }
            view.showStatus(3);
        }

        private void notifyResult(List<StatusHistory> result) {
            if (viewRef == null) {
                return;
            }
            LinkPreviewView view = viewRef.get();
            if (view == null) {
                return;
            }
            view.showResult(this.url, result, false);
        }


        @Override
        public void onError(Throwable e) {
            if (viewRef == null) {
                return;
            }
            LinkPreviewView view = viewRef.get();
            if (view == null) {
                return;
            }
            // The exception type picks the view call: no match shows no result, not logged in
            // shows status 2, and anything else shows its message.
            if (e instanceof NotMatchException) {
                view.showNoResult();
            } else if (e instanceof NotLoginException) {
                view.showStatus(2);
            } else {
                view.showErrorMessage(e.getMessage());
            }
        }


        @Override
        public void onComplete() {

        }
    }
}
