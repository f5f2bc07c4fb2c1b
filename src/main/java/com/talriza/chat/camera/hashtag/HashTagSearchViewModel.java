/*
 * Runs delayed hashtag searches for a query and a position, and publishes results or errors
 * through LiveData. search and loadMore go through startSearch, which serves a cached page if it
 * has one, skips a key that is already in flight, and otherwise queues the request on a worker
 * thread. A queued request runs 300 ms later and replaces any task still waiting. The HTTP
 * callbacks go to finishRequest, which publishes a reply only when it matches lastSearch's query
 * and page, and caches every non-null result. On failure the code signals a retry, shows a one-tag
 * local result, or posts an error bean; onCleared cancels requests and stops the worker thread.
 */
package com.talriza.chat.camera.hashtag;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.network.request.RequestHandle;
import com.network.request.RequestPriority;
import com.lannetro.common.me.bean.HashTagInfo;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.base.viewmodel.BaseViewModel;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.activity.home.bean.OnErrorBean;
import com.talriza.chat.util2.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HashTagSearchViewModel extends BaseViewModel {
    private MutableLiveData<OnErrorBean> errorLiveData = new MutableLiveData<>();

    private MutableLiveData<HashTagsResult> searchResult = new MutableLiveData<>();

    /**
     * Up to ten finished pages, keyed by buildCacheKey; a hit in startSearch skips the network.
     * onCleared sets this to null.
     */
    private volatile LruCache<CharSequence, HashTagsResult> resultCache = new LruCache<>(10);

    /**
     * In-flight request handles under the same keys as resultCache. When five are pending,
     * startSearch cancels them all before queuing another.
     */
    private volatile LruCache<CharSequence, RequestHandle> pendingRequests = new LruCache<>(5);

    /**
     * Query, position and page of the latest request, with null tags. finishRequest drops replies
     * that do not match it, and loadMore replays it for pages below 1.
     */
    private volatile HashTagsResult lastSearch = null;

    private Handler handler;
    private HandlerThread handlerThread;

    public MutableLiveData<OnErrorBean> getErrorLiveData() {
        return errorLiveData;
    }

    public LiveData<HashTagsResult> getSearchResult() {
        return searchResult;
    }

    /**
     * A null key searches the empty string at position 0; both paths always request page 1.
     */
    public void search(CharSequence searchKey, int position) {
        if (searchKey == null) {
            startSearch("", 0, 1);
            return;
        }
        startSearch(searchKey.toString(), position, 1);
    }

    public boolean loadMore(String word, int position, int page) {
        // page is the page already shown, and only exactly 3 is refused; for example page 2
        // requests page 3, then page 3 returns false.
        if (page == 3) {
            LannetroLog.logErrorWithPrefix("HashTagsViewModel", "page exceed limit " + page);
            return false;
        }

        int nextPage = page + 1;
        if (page >= 1) {
            startSearch(word, position, nextPage);
            return true;
        }

        // With page 0 or below, the last search is replayed from page 1; with no search yet there
        // is nothing to replay and false is returned.
        if (lastSearch != null) {
            startSearch(lastSearch.query, lastSearch.position, 1);
            return true;
        }

        LannetroLog.logErrorWithPrefix("HashTagsViewModel", "last search is empty with page " + page);
        return false;
    }

    private void startSearch(final String word, final int position, int page) {
        final String theSearchKey = buildCacheKey(word, page);
        HashTagsResult cachedResult = (HashTagsResult) this.resultCache.get(theSearchKey);
        // Set before the cache lookup, so even a cache hit becomes the current query and any
        // in-flight reply for an older key is ignored.
        this.lastSearch = new HashTagsResult(null, word, position, page);

        if (cachedResult != null) {
            HashTagsResult result;
            // A cached page keeps the position it was fetched for, so a different position copies
            // its tags into a new result carrying this call's position.
            if (position != cachedResult.position) {
                result = new HashTagsResult(cachedResult.tags, word, position, page);
            } else {
                result = cachedResult;
            }

            setValues(result, this.searchResult);
            return;
        }

        RequestHandle pendingRequest = this.pendingRequests.get(theSearchKey);
        int maxRequest = this.pendingRequests.maxSize();
        // The earlier request for this key will publish itself if it still matches lastSearch.
        if (pendingRequest != null) {
            LannetroLog.logInfoWithTag("HashTagsViewModel", "request is ongoing");
            return;
        }
        // cancelAllRequests also evicts the handles, so when those cancelled requests fail,
        // finishRequest finds no handle and onRequestFailed stays silent.
        if (this.pendingRequests.size() >= maxRequest) {
            LannetroLog.logInfoWithTag("HashTagsViewModel", "concurrent search requests limit, clear pending request");
            cancelAllRequests();
        }
        postToWorker(() -> doSearch(word, position, page));
    }

    private void doSearch(String query, int position, int page) {
        requestHashTags(query, position, page);
    }

    /**
     * Runs on the worker thread. For example, word "#cat" at page 2 builds
     * "&query=cat&page_num=2&page_size=10".
     */
    private void requestHashTags(String word, final int position, final int page) {
        String url = UseOkHttp.getServiceUrl("create/hashtag/list", "https://api.app.example/");
        if (!TextUtils.isEmpty(word)) {
            try {
                // the first character of the word is the tag prefix and is not sent
                url = url + "&query=" + URLEncoder.encode(word.substring(1), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        url += "&page_num=" + page + "&page_size=" + 10;
        RequestHandle pendingRequest = HttpUtils.getInstance().get(url,
                new HttpUtils.ListDataCallback(HashTagInfo.class,
                data -> onHashTagsLoaded(word, page, position, (List<HashTagInfo>) data),
                (code, msg) -> onRequestFailed(word, page, position, code, msg)),
                RequestPriority.IMMEDIATE,
                false,
                false,
                null,
                true);
        // Stored under the key that startSearch and finishRequest look up, so later duplicate
        // searches are skipped while this one runs.
        this.pendingRequests.put(buildCacheKey(word, page), pendingRequest);
    }


    private void onHashTagsLoaded(String word, int page, int position, List data) {
        HashTagsResult result = new HashTagsResult(data, word, position, page);
        finishRequest(word, page, result);
    }

    private void onRequestFailed(String word, int page, int position, int errorCode, String message) {
        // finishRequest reports a cancel when the handle was already evicted or reports itself
        // cancelled, so no error reaches the UI.
        boolean isCanceled = finishRequest(word, page, null);
        if (isCanceled) {
            LannetroLog.logInfoWithTag("HashTagsViewModel", "request is canceled, do nothing");
            return;
        }
        handleError(word, position, page, errorCode, message);
    }

    public void searchDelayed(final CharSequence query, final int position, final int page) {
        // Drops the first character, so "#a" becomes "a", and a query of one character or null
        // becomes "". The error path then runs 300 ms later and replaces any queued search.
        String word = (query == null || query.length() <= 1) ? "" : query.toString().substring(1);
        postToWorker(() -> {
            reportNetworkError(word, position, page);
        });
    }

    private void reportNetworkError(String query, int position, int page) {
        handleError(query, position, page, -99, "network error");
    }

    private void handleError(String query, int position, int page, int errorCode, String message) {
        // When the network is up and CommonUtils accepts the code, a LoopRetryBean carrying the
        // search parameters goes to the inherited loopRetryLiveData so the UI can retry.
        if (CommonUtils.isErrorCode(errorCode) && DeviceUtils.isNetworkAvailable()) {
            setValues(new LoopRetryBean(101,
                    true,
                    new HashTagSearchParams(query, position, page)), loopRetryLiveData);
            return;
        }

        // Otherwise a non-empty query is shown as a single tag made from the query itself, and an
        // empty query falls through to the error bean.
        HashTagsResult result = buildLocalResult(query, position, page);
        if (result != null) {
            setValues(result, searchResult);
        } else {
            setValues(new OnErrorBean(errorCode, message), errorLiveData);
        }
    }

    private HashTagsResult buildLocalResult(String query, int position, int page) {
        if (TextUtils.isEmpty(query)) {
            return null;
        }

        List<HashTagInfo> tags = new ArrayList<>();
        tags.add(new HashTagInfo(query));
        return new HashTagsResult(tags, query, position, page);
    }

    /**
     * Returns true when the handle was missing or cancelled. A non-null result is cached even when
     * stale, so a later search for that key is served without a request.
     */
    private boolean finishRequest(String query, int page, HashTagsResult result) {
        String cacheKey = buildCacheKey(query, page);
        RequestHandle request = (RequestHandle) pendingRequests.remove(cacheKey);
        boolean isCanceled = request == null || request.isCanceled();

        if (isCurrentQuery(query, page)) {
            if (result != null && !isCanceled) {
                setValues(result, searchResult);
            } else {
                LannetroLog.logWarn("HashTagsViewModel", "HashTagsSearchResult is null or isCanceled");
            }
        } else {
            LannetroLog.logWarn("HashTagsViewModel", "can not match word " + query + " for page " + page);
        }

        if (result != null) {
            resultCache.put(cacheKey, result);
        }

        return isCanceled;
    }

    /**
     * Only the query and page are compared; the position plays no part in matching.
     */
    private boolean isCurrentQuery(String query, int page) {
        if (lastSearch == null) {
            return false;
        }

        if (!TextUtils.equals(query, lastSearch.query)) {
            return false;
        }

        if (page == lastSearch.page) {
            return true;
        }

        return false;
    }

    /**
     * For example, ("#cat", 2) gives "#cat#2", and a null query gives "null#1".
     */
    private String buildCacheKey(String query, int page) {
        StringBuilder sb = new StringBuilder();
        sb.append(query);
        sb.append("#").append(page);
        return sb.toString();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Requests are cancelled first, so their callbacks find no handle and publish nothing.
        cancelAllRequests();
        if (resultCache != null) {
            resultCache.evictAll();
            resultCache = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }

    /**
     * Synchronized because it is called from both the caller's thread and the worker thread. The
     * thread is started lazily; after that, every call drops all queued tasks, so only the last
     * runnable runs, 300 ms after the last call.
     */
    public synchronized void postToWorker(Runnable runnable) {
        if (handler == null) {
            handlerThread = new HandlerThread("HashTagVM");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        } else {
            handler.removeCallbacksAndMessages(null);
        }

        handler.postDelayed(runnable, 300);
    }

    /**
     * Stops in-flight and queued work but keeps the worker thread and both caches for later
     * searches.
     */
    public void cancelSearch() {
        cancelAllRequests();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void cancelAllRequests() {
        if (pendingRequests != null) {
            // The snapshot is iterated so that cancelling does not change the map being walked;
            // evictAll afterwards lets callbacks treat the missing handles as cancelled.
            Map<CharSequence, RequestHandle> pendings = pendingRequests.snapshot();
            for (Map.Entry<CharSequence, RequestHandle> entry : pendings.entrySet()) {
                RequestHandle request = entry.getValue();
                request.cancel(true);
            }
            pendingRequests.evictAll();
        }
    }

    /**
     * A page of tags with the query, position and page it was fetched for. lastSearch uses it with
     * null tags as a marker.
     */
    public static class HashTagsResult {
        public List<HashTagInfo> tags;
        public String query;
        public int position;
        public int page = 0;

        HashTagsResult(List<HashTagInfo> tags, String query, int position, int page) {
            this.tags = tags;
            this.query = query;
            this.position = position;
            this.page = page;
        }
    }
}
