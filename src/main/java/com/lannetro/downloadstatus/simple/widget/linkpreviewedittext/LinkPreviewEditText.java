/*
 * Link input that parses its own text and reports each outcome to one PreviewListener. parseLink
 * answers from the cache, rejects links no parser takes, or hands the link to a
 * LinkPreviewPresenter. The presenter's view callbacks (showResult, showErrorMessage,
 * showNoResult, showStatus) become listener calls and clear the loading flag. The presenter is
 * attached in the constructor; release detaches it for good, while cancelParse detaches it and
 * attaches it again, so only the running parse's result is lost.
 */
package com.lannetro.downloadstatus.simple.widget.linkpreviewedittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.lannetro.downloadstatus.simple.dao.StatusHistory;
import com.lannetro.downloadstatus.simple.remote.ParserRegistry;
import com.lannetro.downloadstatus.simple.remote.SourceParser;
import com.lannetro.downloadstatus.simple.widget.linkpreviewedittext.listener.PreviewListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Link input of the status download tabs: parseLink resolves the link through the parser
 * ParserRegistry picks. The listener hears: onLinkPasted when a parse starts, onHistoryLoaded with
 * the files found (from a cache of earlier results when that is enabled), onIndexChanged(2 or 3)
 * when an Instagram or Facebook login is needed, onLinkRemoved when the parse failed (it can be
 * retried), onClear for a link no parser takes, onShow when the page holds no file and onHide when
 * the link is cleared.
 */
public class LinkPreviewEditText extends AppCompatEditText implements LinkPreviewPresenter.LinkPreviewView {
    private final LinkPreviewPresenter presenter = new LinkPreviewPresenter();
    /**
     * Keyed by the trimmed link; filled only by showResult, and only while caching is enabled.
     */
    private final Map<String, List<StatusHistory>> cache = new HashMap<>();
    private PreviewListener listener;
    private boolean linkPreviewEnabled;
    private boolean cacheEnabled;
    /**
     * null while the input is empty or blank.
     */
    private String currentLink;
    /**
     * The link last sent to a parser. It is kept after the parse ends, so retryParse and
     * onLinkRemoved know which link it was.
     */
    private String parsingLink;
    private boolean loading;

    public LinkPreviewEditText(Context context) {
        this(context, null);
    }

    public LinkPreviewEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter.attachView(this);
        // The watcher only tracks currentLink; typing never starts a parse, so parseLink has to be
        // called.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onLinkTextChanged(s != null ? s.toString().trim() : "");
            }
        });
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setLinkPreviewEnabled(boolean enabled) {
        this.linkPreviewEnabled = enabled;
    }

    public void setLinkPreviewListener(PreviewListener listener) {
        this.listener = listener;
    }

    public void setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
        // Turning caching off also empties the cache, so enabling it again starts with no entries.
        if (!enabled) {
            cache.clear();
        }
    }

    /**
     * Resolves the link in the input; nothing happens for an empty input or while previews are
     * off.
     */
    public void parseLink() {
        String url = getText() != null ? getText().toString().trim() : "";
        if (!linkPreviewEnabled || TextUtils.isEmpty(url)) {
            return;
        }
        // Checked before the parser lookup, so a cached link is answered at once without starting
        // a load.
        if (cacheEnabled && cache.containsKey(url)) {
            if (listener != null) {
                listener.onHistoryLoaded(cache.get(url), true);
            }
            return;
        }
        SourceParser<List<StatusHistory>> parser = ParserRegistry.getInstance().findParser(url);
        if (parser == null) {
            if (listener != null) {
                listener.onClear();
            }
            return;
        }
        // Set before onLinkPasted and loadPreview, so an error coming back names this link.
        parsingLink = url;
        setLoading(true);
        if (listener != null) {
            listener.onLinkPasted(url);
        }
        presenter.loadPreview(parser, url);
    }

    /**
     * Parses the last link again, without the cache.
     */
    public void retryParse() {
        if (parsingLink != null) {
            // Removing the entry makes parseLink go to the parser. It parses what the input holds
            // now, which may differ from parsingLink.
            cache.remove(parsingLink);
        }
        parseLink();
    }

    /**
     * Drops the result of the parse that is running.
     */
    public void cancelParse() {
        presenter.detachView();
        // Attached again so later parses still report back; loading is cleared here because the
        // dropped parse will not clear it.
        presenter.attachView(this);
        setLoading(false);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Stops delivering results; called when the screen goes away.
     */
    public void release() {
        presenter.detachView();
        cache.clear();
        // With the listener null, every later callback is ignored.
        listener = null;
    }

    /**
     * Empties the input and drops a running parse; with notify the listener is told to hide what
     * it showed for the link (onHide).
     */
    public void clearLink(boolean notify) {
        currentLink = null;
        // Cancelled before setText, so no result for the old link arrives after the input is
        // emptied.
        cancelParse();
        setText("");
        if (notify && listener != null) {
            listener.onHide();
        }
    }

    private void onLinkTextChanged(String text) {
        currentLink = TextUtils.isEmpty(text) ? null : text;
    }

    @Override
    public void showStatus(int status) {
        setLoading(false);
        if (listener != null) {
            listener.onIndexChanged(status);
        }
    }

    @Override
    public void showLoading(String url) {
        setLoading(true);
    }

    @Override
    public void showResult(String url, List<StatusHistory> result, boolean isExpired) {
        setLoading(false);
        // Expired or null results are passed on but not cached, so asking again fetches fresh
        // ones.
        if (cacheEnabled && !isExpired && result != null) {
            cache.put(url, result);
        }
        if (listener != null) {
            listener.onHistoryLoaded(result, true);
        }
    }

    @Override
    public void showErrorMessage(String error) {
        setLoading(false);
        if (listener != null) {
            // The error text is not passed on; the listener gets the failed link so it can offer a
            // retry.
            listener.onLinkRemoved(parsingLink);
        }
    }

    @Override
    public void showNoResult() {
        setLoading(false);
        if (listener != null) {
            listener.onShow();
        }
    }
}
