/*
 * Turns a video or post page URL into a list of StatusHistory records, from the local history
 * table if possible and otherwise by loading the page in the hidden WebView inherited from
 * AbstractHtmlResolver. parse looks up the URL's id in the DAO on the io scheduler and returns
 * cached rows when there are any; otherwise it calls loadHtml and returns the shared subject, and
 * a DAO error also leads to loadHtml. When the page HTML arrives, a JSON-LD VideoObject block
 * becomes one record with a dated local path and size. Other pages go through the link preview
 * parser. Errors are emitted as StatusHistory.Companion.getEmpty() instead of as error events, and
 * getInstance returns one shared instance.
 */
package com.lannetro.downloadstatus.simple.remote;

import android.text.TextUtils;

import com.lannetro.download.util.DownloadPaths;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;
import com.lannetro.downloadstatus.simple.dao.StatusMediaType;
import com.lannetro.downloadstatus.simple.exception.LoadEmptyException;
import com.lannetro.downloadstatus.simple.util.AppLogger;
import com.lannetro.downloadstatus.simple.util.FileTypeUtils;
import com.talriza.chat.base.util.FileUtils2;

import io.reactivex.ObservableSource;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FacebookHtmlResolver extends AbstractHtmlResolver<List<StatusHistory>> {
    /**
     * Finds the first script tag whose type starts with application/ld and ends in json. Without
     * DOTALL, the tag and its content must be on one line, and the lazy group stops at the first
     * closing script tag.
     */
    private static final Pattern jsonLdPattern = Pattern.compile("type=\"application/ld.*json\".*?>(.*?)</script>");
    /**
     * Captures the numeric id query value of a group URL. For example, /groups/123?id=456 captures
     * 456; a prefix ending in #! is also allowed.
     */
    private static final Pattern groupPattern = Pattern.compile("(?:.*#!)?/groups/\\d+\\?(?:.*&)?id=(\\d+).*");
    /**
     * Captures the numeric post id from a path such as /name/posts/789.
     */
    private static final Pattern postPattern = Pattern.compile("(?:.*#!)?/[^/]+/posts/(\\d+).*");
    private static final Pattern fbWatchPattern = Pattern.compile("http.?://fb\\.watch/.*?");

    /**
     * Passed to the base class as its path patterns, so a URL's path plus query must fully match
     * one of these. Only a yes or no result is used, so the order of the entries does not change
     * the outcome.
     */
    private static final String[] permalinkPatterns = new String[]{
            "(?:.*#!)?/permalink\\.php\\?.*story_fbid=(\\d+).*&id=(\\d+).*&substory_index=(\\d+)",
            "(?:.*#!)?/permalink\\.php\\?.*story_fbid=(\\d+).*&id=(\\d+).*",
            "(?:.*#!)?/story\\.php\\?.*story_fbid=(\\d+).*&id=(\\d+).*&substory_index=(\\d+)",
            "(?:.*#!)?/story\\.php\\?.*story_fbid=(\\d+).*&id=(\\d+).*",
            "(?:.*#!)?/video\\.php\\?.*v=(\\d+).*",
            "(?:.*#!)?/[^/]+/videos/(\\d+)(?:/.*|\\?.*)?",
            "(?:.*#!)?/[^/]+/videos/[^/]+/(\\d+)(?:/.*|\\?.*)?",
            "/watch/(?:/.*|\\?.*)?", "/(?:[^/]*)?/photos/[^/]+/(\\d+)(?:/.*|\\?.*)?",
            "(?:.*#!)?/groups/.*",
            postPattern.pattern(),
            groupPattern.pattern()
    };

    /**
     * Host list for the singleton: the main domain and any subdomain, the short watch domain, and
     * the mobile subdomain, which the first pattern also covers.
     */
    private FacebookHtmlResolver() {
        this(new String[]{
                "(?:.*\\.)?facebook\\.com",
                "(?:)?fb\\.watch",
                "(?:)?m\\.facebook\\.com"
        }, permalinkPatterns);
    }

    /**
     * Lets subclasses supply their own host and path pattern lists.
     */
    protected FacebookHtmlResolver(String[] allowPatterns, String[] denyPatterns) {
        super(allowPatterns, denyPatterns);
    }

    @Override
    public boolean matchesPath(String url) {
        if (super.matchesPath(url)) {
            return true;
        }
        return fbWatchPattern.matcher(url).matches();
    }

    /**
     * The DAO query runs on the io scheduler, and the decision to load runs on the main thread,
     * which loadHtml needs because it creates and drives a WebView. The subject returned on a
     * cache miss emits once the page has been handled.
     */
    @Override
    public io.reactivex.Observable<List<StatusHistory>> parse(String url) {
        // parseStatuses stores this same id on the record it builds, tying the cache lookup to the
        // stored row.
        long id = StatusHistory.Companion.buildId(url);
        AppLogger.log("FacebookHtmlApi", getClass() + " loadUrl " + url);
        return historyDao.queryASyn(id).subscribeOn(io.reactivex.schedulers.Schedulers.io()).toObservable().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMap(new io.reactivex.functions.Function<List<StatusHistory>, ObservableSource<List<StatusHistory>>>() {
            @Override
            public ObservableSource<List<StatusHistory>> apply(List<StatusHistory> list) throws Exception {
                // A non-empty result skips the page load; an empty list means no record is stored
                // for this id.
                if (list.size() > 0) {
                    return io.reactivex.Observable.just(list);
                }
                return loadHtml(url).doOnNext(new io.reactivex.functions.Consumer<List<StatusHistory>>() {
                    @Override
                    public void accept(List<StatusHistory> statusHistories) throws Exception {
                        onLoaded(statusHistories);
                    }

                    public void onLoaded(List<StatusHistory> histories) throws Exception {

                    }
                });
            }
        }).onErrorResumeNext(new io.reactivex.functions.Function<Throwable, ObservableSource<List<StatusHistory>>>() {
            @Override
            public ObservableSource<List<StatusHistory>> apply(Throwable throwable) throws Exception {
                // A failed DAO query, or an error from the branch above, starts a page load for
                // the same URL instead of ending the stream.
                return loadHtml(url).doOnNext(new io.reactivex.functions.Consumer<List<StatusHistory>>() {
                    @Override
                    public void accept(List<StatusHistory> statusHistories) throws Exception {
                        onLoaded(statusHistories);
                    }

                    public void onLoaded(List<StatusHistory> histories) throws Exception {

                    }
                });
            }
        });
    }

    /**
     * A page with a JSON-LD script is accepted at once, and the preview document that isPreviewing
     * checks is cleared, so onHtmlMatched goes to parseStatuses. Other pages fall back to the base
     * check.
     */
    @Override
    public boolean checkHtml(String url, String baseUri, String html) {
        if (jsonLdPattern.matcher(html).find()) {
            this.linkPreviewEditText.setDocument(null);
            return true;
        }
        return super.checkHtml(url, baseUri, html);
    }

    /**
     * Every caller shares this resolver, so its WebView, subject and parser state are shared as
     * well.
     */
    public static FacebookHtmlResolver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Uses the same value that parseVideoObject writes into each record and passes to
     * resolveStatusHistory.
     */
    @Override
    public int getSourceType() {
        return 3;
    }

    /**
     * Errors become a normal emission of the empty value, so subscribers never get onError from
     * this resolver. Nothing is emitted once release has cleared the subject.
     */
    @Override
    public void onError(Exception e) {
        if (resultSubject == null) return;
        resultSubject.onNext(StatusHistory.Companion.getEmpty());
    }

    /**
     * If the preview parser holds a document, results come from it. Otherwise parseStatuses runs.
     * It throws when there is no JSON-LD block, which lands in the catch and emits the empty
     * value, so the preview fallback below only runs when a block exists but holds no VideoObject.
     */
    @Override
    public void onHtmlMatched(String url, String baseUri, String html) throws Exception {
        if (resultSubject == null) return;
        try {
            List<StatusHistory> results;
            if (isPreviewing()) {
                results = linkPreviewEditText.resolveStatusHistory("/Facebook/", 3);
            } else {
                results = parseStatuses(url, html);
                if (results == null || results.size() == 0) {
                    this.linkPreviewEditText.setHtml(html);
                    results = linkPreviewEditText.resolveStatusHistory("/Facebook/", 3);
                }
            }
            resultSubject.onNext(results);
        } catch (Exception e) {
            resultSubject.onNext(StatusHistory.Companion.getEmpty());
        } finally {
            // Runs on both success and failure, so the next page never reuses this document or
            // base URL.
            this.linkPreviewEditText.setBaseUrl(null).setDocument(null);
        }
    }

    /**
     * Returns at most one record, the first VideoObject found. It throws LoadEmptyException when
     * there is no JSON-LD script and JSONException when the block is not valid JSON.
     */
    public List<StatusHistory> parseStatuses(String url, String html) throws Exception {
        List<StatusHistory> histories = new ArrayList<>();

        Matcher matcher = jsonLdPattern.matcher(html);
        boolean match = matcher.find();
        AppLogger.log("FacebookHtmlApi", "loadUrl.html match=" + match);
        if (!match) {
            throw new LoadEmptyException();
        }
        // This pattern has one group, so groupCount is 1 and the loop reads only group 0, the
        // whole match starting at type=, which the substring below trims.
        for (int i = 0; i < matcher.groupCount(); i++) {
            String group = matcher.group(i);
            if (group == null) continue;
            // Keep only the JSON-LD text between the script tag's '>' and the next '<'
            group = group.substring(group.indexOf(">") + 1, group.indexOf("<"));
            AppLogger.log("FacebookHtmlApi", "json= " + group);
            JSONObject json = new JSONObject(group);
            StatusHistory statusHistory = parseVideoObject(json);

            // Only a VideoObject produces a record. The id and the requested URL link it back to
            // the cache key that parse looked up.
            if (statusHistory != null) {
                statusHistory.setId(StatusHistory.Companion.buildId(url));
                statusHistory.setOriginalUrl(url);
                histories.add(statusHistory);
                break;
            }
        }
        return histories;
    }

    private StatusHistory parseVideoObject(JSONObject json) {
        String type = json.optString("@type");
        if (!type.equals("VideoObject")) {
            return null;
        }

        StatusHistory statusHistory = new StatusHistory();
        String thumbnailUrl = json.optString("thumbnailUrl");
        String contentUrl = json.optString("contentUrl");
        String duration = json.optString("duration");
        String dateCreated = json.optString("uploadDate");
        String contentSize = json.optString("contentSize", "0");
        // The same day code is stored as cTime and picks the dated folder in the local path.
        int code = DownloadPaths.INSTANCE.todayDateCode();
        statusHistory.setCTime(code);
        String name = FileTypeUtils.getFileName(contentUrl);
        String path = DownloadPaths.INSTANCE.buildPath(code, "/Facebook/", name);
        statusHistory.setMd5(FileUtils2.md5String(path));
        statusHistory.setSourcePath(contentUrl);
        statusHistory.setLocalPath(path);
        // Letters are stripped and contentSize defaults to 0, so 300kB becomes 300 and is stored
        // as 300 * 1024 = 307200, and a missing size gives 0.
        float size = Float.parseFloat(contentSize.replaceAll("[A-Za-z]", ""));
        statusHistory.setFileSize((int) size * 1024);
        statusHistory.setIconPath(thumbnailUrl);
        statusHistory.setSourceType(3);
        String mimeType = FileTypeUtils.getMimeType(FileTypeUtils.getExtension(contentUrl));
        statusHistory.setMimeType(mimeType);
        statusHistory.setMediaType(StatusMediaType.Companion.fromMimeType(mimeType));

        JSONObject publisher = json.optJSONObject("publisher");
        if (publisher != null) {
            JSONObject logo = publisher.optJSONObject("logo");
            if (logo != null) {
                statusHistory.setUserAvatar(logo.optString("url"));
            }
            statusHistory.setUserName(publisher.optString("name"));
        }
        statusHistory.setCreateTime(System.currentTimeMillis());
        JSONObject thumbnail = json.optJSONObject("thumbnail");
        if (thumbnail != null) {
            statusHistory.setHeight(thumbnail.optInt("height"));
            statusHistory.setWidth(thumbnail.optInt("width"));
        }

        // The duration is stored in milliseconds, e.g. PT1M5S gives 65000.
        long l = parseDuration(duration);
        if (l < 1000) {
            l = (long) (l * 1000f);
        }
        statusHistory.setDuration(l);
        statusHistory.setDownloadStatus(0);
        AppLogger.log("FacebookHtmlApi", statusHistory.toString());
        return statusHistory;
    }


    // Reads the hour, minute and second parts of a duration such as PT1H2M3S into milliseconds
    protected long parseDuration(String duration) {
        try {
            if (TextUtils.isEmpty(duration)) return 0L;
            // Each unit's digits run from just after the previous marker to its own letter.
            // PT1H2M3S reads hour 1, minute 2, second 3, which gives 3600000 + 120000 + 3000 =
            // 3723000 ms. PT45S has no H or M and reads 45 starting after T.
            int tIndex = duration.indexOf('T');
            int hIndex = duration.indexOf('H');
            int mIndex = duration.indexOf('M');
            int sIndex = duration.indexOf('S');
            String hour = "";
            String minute = "";
            String second = "";

            if (hIndex > 0) {
                hour = duration.substring(tIndex >= 0 ? tIndex + 1 : 0, hIndex);
            }
            int nextIndex = hIndex >= 0 ? hIndex + 1 : (tIndex >= 0 ? tIndex + 1 : 0);
            if (mIndex > 0) {
                minute = duration.substring(nextIndex, mIndex);
            }
            nextIndex = mIndex >= 0 ? mIndex + 1 : nextIndex;
            if (sIndex > 0) {
                second = duration.substring(nextIndex, sIndex);
            }

            long ret = 0L;
            if (!TextUtils.isEmpty(hour)) {
                int time = Integer.parseInt(hour);
                ret += time * 60 * 60 * 1000;
            }
            if (!TextUtils.isEmpty(minute)) {
                int time = Integer.parseInt(minute);
                ret += time * 60 * 1000;
            }
            if (!TextUtils.isEmpty(second)) {
                int time = Integer.parseInt(second);
                ret += time * 1000;
            }
            return ret;
        } catch (Exception e) {
            AppLogger.logError("FacebookHtmlApi", e.getMessage(), e);
        }
        return 0L;
    }

    /**
     * The JVM initialises this holder, and so builds the single instance, on the first getInstance
     * call. Class initialisation ensures only one instance is built across threads.
     */
    private static class InstanceHolder {
        private static final FacebookHtmlResolver INSTANCE = new FacebookHtmlResolver();
    }
}
