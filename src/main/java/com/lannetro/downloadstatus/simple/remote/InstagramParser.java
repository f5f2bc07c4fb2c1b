/*
 * Turns a post URL on an instagram.com host into a single StatusHistory record, failing with
 * NotLoginException unless the status service locator reports a login. parseSharedData, overriding
 * a superclass hook, extracts the window._sharedData JSON from page HTML, walks to the post's
 * shortcode_media object and passes it to buildHistoryFromJson. That method fills in the media
 * URLs, owner, dimensions and duration and derives the save path, md5 and id. One instance is
 * created lazily through a holder class.
 */
package com.lannetro.downloadstatus.simple.remote;

import com.lannetro.download.util.DownloadPaths;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;
import com.lannetro.downloadstatus.simple.dao.StatusMediaType;
import com.lannetro.downloadstatus.simple.download.StatusServiceLocator;
import com.lannetro.downloadstatus.simple.exception.LoadEmptyException;
import com.lannetro.downloadstatus.simple.exception.NotLoginException;
import com.lannetro.downloadstatus.simple.util.FileTypeUtils;
import com.talriza.chat.base.util.FileUtils2;

import io.reactivex.Observable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class InstagramParser extends InstagramHtmlParser {
    private static final Pattern SHARED_DATA_PATTERN = Pattern.compile("window\\._sharedData\\s*?=\\s*?(\\{.*?\\});");
    private static final String[] STORY_URL_RULES = {".*?/stories/[^/]+.*?"};


    private InstagramParser() {
        super(new String[]{"(?:.*\\.)?instagram\\.com"}, STORY_URL_RULES);
    }

    public static InstagramParser getInstance3() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public Observable<List<StatusHistory>> parse(String url) {
        // Login is checked before anything else, so without it the Observable errors at once and
        // super.parse is never called.
        if (!StatusServiceLocator.INSTANCE.getStatusInsService().hasLogin()) {
            return Observable.error(new NotLoginException());
        }
        return super.parse(url);
    }

    @Override
    public List<StatusHistory> parseSharedData(String url, String html) throws Exception {
        Matcher matcher = SHARED_DATA_PATTERN.matcher(html);
        // The non-greedy match stops at the first "};", so the captured group is the object
        // assigned to window._sharedData; when nothing matches, LoadEmptyException is thrown.
        if (!matcher.find()) {
            throw new LoadEmptyException();
        }
        JSONObject json = new JSONObject(matcher.group(1));
        // Takes the first PostPage entry's graphql.shortcode_media; a missing key at any
        // getJSONObject or getJSONArray step throws JSONException.
        json = json.getJSONObject("entry_data")
                .getJSONArray("PostPage")
                .getJSONObject(0)
                .optJSONObject("graphql")
                .getJSONObject("shortcode_media");
        return buildHistoryFromJson(json, url);
    }

    /**
     * 从json中提取视频信息
     */
    private List<StatusHistory> buildHistoryFromJson(JSONObject jsonObject, String url) {
        StatusHistory info = new StatusHistory();
        String display_url = normalizeUrl(jsonObject.optString("display_url"));
        String video_url = jsonObject.optString("video_url");
        // optString returns an empty string for a missing key, so a post without video_url uses
        // display_url as its source, and the mime type is derived from that URL.
        if (video_url.isEmpty()) {
            video_url = jsonObject.optString("display_url");
        }
        double duration = jsonObject.optDouble("video_duration");
        int ctime = DownloadPaths.INSTANCE.todayDateCode();
        info.setCTime(ctime);
        String fileName = FileTypeUtils.getFileName(video_url);
        String savePath = DownloadPaths.INSTANCE.buildPath(ctime, "/Instagram/", fileName);
        info.setMd5(FileUtils2.md5String(savePath));
        info.setSourcePath(video_url);
        info.setLocalPath(savePath);
        info.setIconPath(display_url);
        info.setSourceType(2);
        String mimetype = FileTypeUtils.getExtension(video_url);
        mimetype = FileTypeUtils.getMimeType(mimetype);
        info.setMimeType(mimetype);
        info.setMediaType(StatusMediaType.Companion.fromMimeType(mimetype));
        JSONObject owner = jsonObject.optJSONObject("owner");
        info.setUserAvatar(owner.optString("profile_pic_url"));
        info.setUserName(owner.optString("full_name"));
        info.setCreateTime(System.currentTimeMillis());
        JSONObject dimensions = jsonObject.optJSONObject("dimensions");
        info.setHeight(dimensions.optInt("height"));
        info.setWidth(dimensions.optInt("width"));
        // A video_duration below 1000 is taken as seconds, so 12.5 becomes 12500 ms, while 1000 or
        // more is kept as it is. A missing key gives NaN, which fails the test and casts to 0.
        if (duration < 1000) {
            info.setDuration((long) (duration * 1000));
        } else {
            info.setDuration((long) duration);
        }
        info.setDownloadStatus(0);
        info.setId(StatusHistory.Companion.buildId(url));
        info.setOriginalUrl(url);

        List<StatusHistory> datas = new ArrayList<>();
        datas.add(info);
        return datas;
    }

    private String normalizeUrl(String url) {
        if (url != null) {
            url = url.replace("https://", "http://");
        }
        return url;
    }

    @Override
    public int getSourceType() {
        return 2;
    }

    private static class InstanceHolder {
        private final static InstagramParser INSTANCE = new InstagramParser();
    }
}
