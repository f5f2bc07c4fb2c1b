/*
 * Turns Instagram post, TV, reel and story links into lists of StatusHistory download records.
 * parse tries records stored under an id built from the link first. Next it tries the JSON
 * endpoint, which is the link without its query plus ?__a=1. Last it falls back to loadHtml from
 * AbstractHtmlResolver; the overrides below handle that HTML path and emit into resultSubject.
 * JSON replies carrying a user id are exchanged for that user's reels_media feed. The sourceUrl
 * field, set by parse, is stamped onto every model-built record, so overlapping parse calls on the
 * singleton share it.
 */
package com.lannetro.downloadstatus.simple.remote;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lannetro.download.util.DownloadPaths;
import com.lannetro.downloadstatus.simple.bean.ins.Candidate;
import com.lannetro.downloadstatus.simple.bean.ins.Edge;
import com.lannetro.downloadstatus.simple.bean.ins.HDProfileModel;
import com.lannetro.downloadstatus.simple.bean.ins.InsReelsBean;
import com.lannetro.downloadstatus.simple.bean.ins.Item;
import com.lannetro.downloadstatus.simple.bean.ins.Node;
import com.lannetro.downloadstatus.simple.bean.ins.ReelsMedia;
import com.lannetro.downloadstatus.simple.bean.ins.ResponseModel;
import com.lannetro.downloadstatus.simple.bean.ins.ShortcodeMedia;
import com.lannetro.downloadstatus.simple.bean.ins.User;
import com.lannetro.downloadstatus.simple.bean.ins.UserXX;
import com.lannetro.downloadstatus.simple.bean.ins.VideoVersion;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;
import com.lannetro.downloadstatus.simple.dao.StatusMediaType;
import com.lannetro.downloadstatus.simple.download.StatusServiceLocator;
import com.lannetro.downloadstatus.simple.exception.LoadEmptyException;
import com.lannetro.downloadstatus.simple.util.AppLogger;
import com.lannetro.downloadstatus.simple.util.FileTypeUtils;
import com.talriza.chat.base.util.FileUtils2;

import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class InstagramHtmlParser extends AbstractHtmlResolver<List<StatusHistory>> {
    /**
     * Path patterns for post, TV and reel links, with or without a leading user segment,
     * optionally ending in one slash or a slash plus a query. For example, /p/ABC, /p/ABC/ and
     * /p/ABC/?utm=x fit the first pattern, while /p/ABC/x fits none.
     */
    private static final String[] urlPatterns = {
        "/p/[^/]+(?:/$|/\\?[^/]*)?$",
        "/tv/[^/]+(?:/$|/\\?[^/]*)?$",
        "/[^/]+/p/[^/]+(?:/$|/\\?[^/]*)?$",
        "/reel/[^/]+(?:/$|/\\?[^/]*)?$",
    };
    /**
     * Group 1 captures the object literal assigned to window._sharedData, stopping lazily at the
     * first '}' followed by ';'. For example, window._sharedData = {"a":1}; yields {"a":1}.
     * Because '.' does not cross line breaks, the literal must sit on one line.
     */
    private static final Pattern sharedDataPattern = Pattern.compile("window\\._sharedData\\s*?=\\s*?(\\{.*?\\});");
    /**
     * Page link of the current parse call, copied into each record built from the post or reels
     * models as its original URL.
     */
    private String sourceUrl;

    private InstagramHtmlParser() {
        this(new String[]{"(?:.*\\.)?instagram\\.com",}, urlPatterns);
    }

    protected InstagramHtmlParser(String[] hostPatterns, String[] urlPatterns) {
        super(hostPatterns, urlPatterns);
    }

    public static InstagramHtmlParser getInstance() {
        return ParserHolder.instance;
    }

    private String normalizeUrl(String url) {
        try {
            URI uri = new URI(url);
            return new URI(uri.getScheme(),
                uri.getAuthority(),
                uri.getPath(),
                null,
                uri.getFragment())
                .toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public io.reactivex.Observable<List<StatusHistory>> parse(String htmlUrl) {
        // Set before any request, so the record builders, which run later on other threads, read
        // this call's link.
        sourceUrl = htmlUrl;
        final String cookies = StatusServiceLocator.INSTANCE.getStatusInsService().loadCookies();
        final String jsonUrl = normalizeUrl(htmlUrl) + "?__a=1";
        // Same id that buildHistoryFromJson stores, so records built from this link carry the id
        // looked up here.
        long id = StatusHistory.Companion.buildId(htmlUrl);
        // A database error also leads to the JSON fetch. If that fetch fails, including when a
        // decoder yields null, loadHtml on the raw link takes over. take(1) completes after the
        // first list.
        return historyDao.queryASyn(id)
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .flatMap((io.reactivex.functions.Function<List<StatusHistory>, SingleSource<List<StatusHistory>>>) histories -> {
                // Any stored record for this id is returned without a network request.
                if (histories.size() > 0) {
                    return Single.just(histories);
                }
                return fetchHtmlPage(jsonUrl, cookies);
            }).onErrorResumeNext((io.reactivex.functions.Function<Throwable, SingleSource<List<StatusHistory>>>) throwable -> fetchHtmlPage(jsonUrl, cookies))
            .toObservable()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .onErrorResumeNext((io.reactivex.functions.Function<? super Throwable, ? extends ObservableSource<? extends List<StatusHistory>>>) throwable -> loadHtml(htmlUrl))
            .take(1L)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Requests the JSON and logs it on the main thread. It then switches back to IO to swap in the
     * reels feed when a user id is present, and to decode. A null list from a decoder makes
     * RxJava's map signal a NullPointerException instead of emitting.
     */
    protected Single<List<StatusHistory>> fetchHtmlPage(final String url, final String cookie) {
        return InstagramApi.getInstance()
            .fetchPage(url, cookie)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSuccess((io.reactivex.functions.Consumer<JsonObject>) json -> AppLogger.log("InstagramHtmlApi", json.toString()))
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .flatMap((io.reactivex.functions.Function<JsonObject, SingleSource<JsonObject>>) json -> fetchReelsForUser(json, cookie))
            .map((io.reactivex.functions.Function<JsonObject, List<StatusHistory>>) json -> {
                if (url.contains("instagram.com/stories")) {
                    return parseReelsBean(json);
                } else {
                    return parseResponseModel(json);
                }
            })
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    @Override
    public void onLoginRequired(String htmlUrl) throws Exception {
        // With no resultSubject nothing is emitted; otherwise subscribers receive the needLogin
        // sentinel list.
        if (resultSubject == null) {
            return;
        }
        resultSubject.onNext(StatusHistory.Companion.getNeedLogin());
    }

    @Override
    public boolean checkHtml(String url, String cookie, String html) {
        // Pages without the window._sharedData script are rejected before the superclass check
        // runs.
        Matcher matcher = sharedDataPattern.matcher(html);
        if (!matcher.find()) {
            return false;
        }
        return super.checkHtml(url, cookie, html);
    }

    @Override
    public void onError(Exception e) {
        // Failures are reported as the empty sentinel list rather than as an Rx error.
        if (resultSubject == null) {
            return;
        }
        resultSubject.onNext(StatusHistory.Companion.getEmpty());
    }

    @Override
    public void onHtmlMatched(String url, String cookie, String st) throws Exception {
        if (resultSubject == null) {
            return;
        }
        // In preview mode the records come from linkPreviewEditText, with folder /Instagram/ and
        // source type 2; otherwise they come from the page's shared data. Any exception yields the
        // empty sentinel. finally clears the editor's base URL and document whichever branch ran.
        try {
            List<StatusHistory> histories;
            if (isPreviewing()) {
                histories = linkPreviewEditText.resolveStatusHistory("/Instagram/", 2);
            } else {
                histories = parseSharedData(url, st);
            }
            resultSubject.onNext(histories);
        } catch (Exception e) {
            resultSubject.onNext(StatusHistory.Companion.getEmpty());
        } finally {
            linkPreviewEditText.setBaseUrl(null).setDocument(null);
        }
    }

    /**
     * Reads entry_data.PostPage[0].graphql.shortcode_media. A missing key throws JSONException. A
     * missing graphql gives null and then a NullPointerException. onHtmlMatched turns either one
     * into the empty result.
     */
    public List<StatusHistory> parseSharedData(String linkUrl, String html) throws Exception {
        Matcher matcher = sharedDataPattern.matcher(html);
        if (!matcher.find()) {
            throw new LoadEmptyException();
        }
        String json = matcher.group(1);
        JSONObject root = new JSONObject(json);
        JSONObject sharedData = root.getJSONObject("entry_data");
        JSONObject first = sharedData.getJSONArray("PostPage").getJSONObject(0);
        JSONObject graphql = first.optJSONObject("graphql");
        JSONObject shortcodeMedia = graphql.getJSONObject("shortcode_media");
        return buildHistoryFromJson(shortcodeMedia, linkUrl);
    }

    private List<StatusHistory> buildHistoryFromJson(JSONObject jsonObject, String linkUrl) {
        StatusHistory history = new StatusHistory();
        String coverUri = toHttpUrl(jsonObject.optString("display_url"));
        String videoUri = jsonObject.optString("video_url");
        // Photos have no video_url, so display_url serves as both the download source and the
        // cover.
        if (videoUri.isEmpty()) {
            videoUri = jsonObject.optString("display_url");
        }
        // optDouble gives NaN when the key is absent, and (int) NaN is 0. A present value stays in
        // seconds and is truncated, so 12.7 becomes 12.
        double duration = jsonObject.optDouble("video_duration");
        int createTime = DownloadPaths.INSTANCE.todayDateCode();
        history.setCTime(createTime);
        String name = FileTypeUtils.getFileName(videoUri);
        // The file is named after the source URL and placed under today's date code in
        // /Instagram/. Hashing this path gives the same md5 for the same file on the same day.
        String targetPath = DownloadPaths.INSTANCE.buildPath(createTime, "/Instagram/", name);
        String hash = FileUtils2.md5String(targetPath);
        history.setMd5(hash);
        history.setSourcePath(videoUri);
        history.setLocalPath(targetPath);
        history.setIconPath(coverUri);
        history.setSourceType(2);
        String suffix = FileTypeUtils.getExtension(videoUri);
        String mimeType = FileTypeUtils.getMimeType(suffix);
        history.setMimeType(mimeType);
        // The media type follows from the MIME type guessed from the URL's extension.
        int mediaType = StatusMediaType.Companion.fromMimeType(mimeType);
        history.setMediaType(mediaType);
        JSONObject ownerJson = jsonObject.optJSONObject("owner");
        if (ownerJson != null) {
            history.setUserAvatar(ownerJson.optString("profile_pic_url"));
            history.setUserName(ownerJson.optString("full_name"));
        }
        history.setCreateTime(System.currentTimeMillis());
        JSONObject dimensions = jsonObject.optJSONObject("dimensions");
        if (dimensions != null) {
            history.setHeight(dimensions.optInt("height"));
            history.setWidth(dimensions.optInt("width"));
        }
        history.setDuration((int) duration);
        history.setDownloadStatus(0);
        // Keyed by the page link, which is the id parse uses for its lookup.
        history.setId(StatusHistory.Companion.buildId(linkUrl));
        history.setOriginalUrl(linkUrl);
        List<StatusHistory> result = new ArrayList<>();
        result.add(history);
        return result;
    }

    private String toHttpUrl(String uri) {
        return uri != null ? uri.replace("https://", "http://") : uri;
    }

    //region Posts
    private List<StatusHistory> parseResponseModel(JsonObject json) {
        // Any exception, including a missing graphql or shortcode_media, is logged, and null is
        // returned.
        List<StatusHistory> statusHistories = null;
        try {
            String string = json.toString();
            Log.e("onNext: ", string);
            Type type = new TypeToken<ResponseModel>() {
            }.getType();
            ResponseModel responseModel = new Gson().fromJson(string, type);
            statusHistories = buildHistoriesFromMedia(responseModel.getGraphql().getShortcode_media());
        } catch (Exception e) {
            AppLogger.log("InstagramHtmlApi", e.getMessage(), e);
        }
        return statusHistories;
    }

    private List<StatusHistory> buildHistoriesFromMedia(ShortcodeMedia shortcodeMedia) {
        List<StatusHistory> statusHistories = new ArrayList<>();
        // A carousel with sidecar child edges gives one record per child node. Otherwise one
        // record is built from the media itself, with a null node. An empty edge list yields an
        // empty list.
        if (shortcodeMedia.getEdge_sidecar_to_children() == null || shortcodeMedia.getEdge_sidecar_to_children().getEdges() == null) {
            statusHistories.add(buildHistoryFromNode(null, shortcodeMedia));
        } else {
            for (Edge edge : shortcodeMedia.getEdge_sidecar_to_children().getEdges()) {
                Node node = edge.getNode();
                statusHistories.add(buildHistoryFromNode(node, shortcodeMedia));
            }
        }
        return statusHistories;
    }

    private StatusHistory buildHistoryFromNode(Node node, ShortcodeMedia shortcodeMedia) {
        StatusHistory historyNode = new StatusHistory();
        // node is null for a single post. Cover, URL and dimensions come from the node when
        // present and from the media otherwise. Owner and video duration always come from the
        // parent media.
        String path_cover = node != null ? node.getDisplayUrl() : shortcodeMedia.getDisplay_url();
        String url = node != null ? extractNodeUrl(node) : extractMediaUrl(shortcodeMedia);
        float video_duration = shortcodeMedia.getVideo_duration();
        int time = DownloadPaths.INSTANCE.todayDateCode();
        historyNode.setCTime(time);
        String name = FileTypeUtils.getFileName(url);
        String targetPath = DownloadPaths.INSTANCE.buildPath(time, "/Instagram/", name);
        String hash = FileUtils2.md5String(targetPath);
        historyNode.setMd5(hash);
        historyNode.setSourcePath(url);
        historyNode.setLocalPath(targetPath);
        historyNode.setIconPath(path_cover);
        historyNode.setSourceType(2);
        String suffix = FileTypeUtils.getExtension(url);
        String mimeType = FileTypeUtils.getMimeType(suffix);
        historyNode.setMimeType(mimeType);
        int mediaType = StatusMediaType.Companion.fromMimeType(mimeType);
        historyNode.setMediaType(mediaType);
        User owner = shortcodeMedia.getOwner();
        if (owner != null) {
            historyNode.setUserAvatar(owner.getProfile_pic_url());
            historyNode.setUserName(owner.getFull_name());
        }
        historyNode.setCreateTime(System.currentTimeMillis());
        if (node != null) {
            Node.DimensionsBean dimensions = node.getDimensions();
            if (dimensions != null) {
                historyNode.setHeight(dimensions.getHeight());
                historyNode.setWidth(dimensions.getWidth());
            }
        } else {
            HDProfileModel dimensions = shortcodeMedia.getDimensions();
            if (dimensions != null) {
                historyNode.setHeight(dimensions.getHeight());
                historyNode.setWidth(dimensions.getWidth());
            }
        }
        // Values under 1000 are taken as seconds and converted to milliseconds, so 12.5 becomes
        // 12500. Larger values are kept as they are, so 1500 stays 1500, and 0 stays 0.
        if (video_duration < 1000) {
            historyNode.setDuration((long) (video_duration * 1000));
        } else {
            historyNode.setDuration((long) (video_duration));
        }
        historyNode.setDownloadStatus(0);
        // Taken from the sourceUrl field that parse sets.
        historyNode.setOriginalUrl(sourceUrl);
        return historyNode;
    }

    private String extractNodeUrl(Node node) {
        // Videos use video_url; images use the src of the last display resource. An empty resource
        // list throws, which parseResponseModel turns into null.
        return node.isVideo()
            ? node.getVideoUrl()
            : node.getDisplayResources()
            .get(node.getDisplayResources().size() - 1)
            .getSrc();
    }

    private String extractMediaUrl(ShortcodeMedia shortcodeMedia) {
        return shortcodeMedia.isIs_video()
            ? shortcodeMedia.getVideo_url()
            : shortcodeMedia.getDisplay_resources()
            .get(shortcodeMedia.getDisplay_resources().size() - 1)
            .getSrc();
    }

    //endregion Posts
    //region Reels
    private Single<JsonObject> fetchReelsForUser(JsonObject jsonObject, String cookie) {
        // If the reply has user.id, it is replaced by the reels_media reply for that id; for
        // example, id 123 requests .../reels_media/?reel_ids=123. Otherwise the reply passes
        // through unchanged. A user value that is not an object throws and fails the chain.
        JsonElement userJson = jsonObject.get("user");
        if (userJson != null) {
            JsonElement idJson = userJson.getAsJsonObject().get("id");
            if (idJson != null) {
                String format = String.format("https://i.instagram.com/api/v1/feed/reels_media/?reel_ids=%s", idJson.getAsString());
                return requestReelsMedia(format, cookie);
            }
        }
        return Single.just(jsonObject);
    }

    private Single<JsonObject> requestReelsMedia(String url, String instagramCookie) {
        if (TextUtils.isEmpty(instagramCookie)) {
            instagramCookie = "";
        }
        return ApiClient.getInstance().getService().fetchReelsMedia(
                url,
                instagramCookie,
                "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+").subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private List<StatusHistory> parseReelsBean(JsonObject json) {
        // Any exception is logged, and null is returned.
        List<StatusHistory> statusHistories = null;
        try {
            String string = json.toString();
            Log.e("onNext: ", string);
            Type type = new TypeToken<InsReelsBean>() {
            }.getType();
            InsReelsBean insReelsBean = new Gson().fromJson(string, type);
            statusHistories = buildHistoriesFromReels(insReelsBean.getReelsMedia());
        } catch (Exception e) {
            AppLogger.log("InstagramHtmlApi", e.getMessage(), e);
        }
        return statusHistories;
    }

    private List<StatusHistory> buildHistoriesFromReels(List<ReelsMedia> reelsMedia) {
        List<StatusHistory> statusHistories = new ArrayList<>();
        // Only the first reel is used. A null or empty reel list gives an empty list, which the
        // chain emits as a normal result.
        if (reelsMedia != null && reelsMedia.size() > 0) {
            ReelsMedia media = reelsMedia.get(0);
            for (Item item : media.getItems()) {
                statusHistories.add(buildHistoryFromItem(item, media));
            }
        }
        return statusHistories;
    }

    private StatusHistory buildHistoryFromItem(Item item, ReelsMedia reelsMedia) {
        StatusHistory historyItem = new StatusHistory();
        // The cover is always the last image candidate, so an item without candidates throws and
        // parseReelsBean returns null.
        List<Candidate> candidates = item.getImageVersions2().getCandidates();
        List<VideoVersion> video_versions = item.getVideoVersions();
        String path_cover = candidates.get(candidates.size() - 1).getUrl();
        String url;
        // mediaType 2 marks a video, whose URL and size come from the last video version;
        // otherwise they come from the last image candidate.
        if (item.getMediaType() == 2) {
            VideoVersion videoVersion = video_versions.get(video_versions.size() - 1);
            url = videoVersion.getUrl();
            historyItem.setHeight(videoVersion.getHeight());
            historyItem.setWidth(videoVersion.getWidth());
        } else {
            Candidate candidate = candidates.get(candidates.size() - 1);
            url = candidate.getUrl();
            historyItem.setHeight(candidate.getHeight());
            historyItem.setWidth(candidate.getWidth());
        }
        float video_duration = item.getVideoDuration();
        int time = DownloadPaths.INSTANCE.todayDateCode();
        historyItem.setCTime(time);
        String name = FileTypeUtils.getFileName(url);
        String targetPath = DownloadPaths.INSTANCE.buildPath(time, "/Instagram/", name);
        String hash = FileUtils2.md5String(targetPath);
        historyItem.setMd5(hash);
        historyItem.setSourcePath(url);
        historyItem.setLocalPath(targetPath);
        historyItem.setIconPath(path_cover);
        historyItem.setSourceType(2);
        String suffix = FileTypeUtils.getExtension(url);
        String mimeType = FileTypeUtils.getMimeType(suffix);
        historyItem.setMimeType(mimeType);
        int mediaType = StatusMediaType.Companion.fromMimeType(mimeType);
        historyItem.setMediaType(mediaType);
        UserXX user = reelsMedia.getUser();
        if (user != null) {
            historyItem.setUserAvatar(user.getProfilePicUrl());
            historyItem.setUserName(user.getFullName());
        }
        historyItem.setCreateTime(System.currentTimeMillis());
        // Same seconds-to-milliseconds rule as buildHistoryFromNode.
        if (video_duration < 1000) {
            historyItem.setDuration((long) (video_duration * 1000));
        } else {
            historyItem.setDuration((long) (video_duration));
        }
        historyItem.setDownloadStatus(0);
        historyItem.setOriginalUrl(sourceUrl);
        return historyItem;
    }
    //endregion Reels

    @Override
    public int getSourceType() {
        // Matches the source type stored on every record built here and passed to
        // resolveStatusHistory.
        return 2;
    }

    private static class ParserHolder {
        private static final InstagramHtmlParser instance = new InstagramHtmlParser();
    }
}
