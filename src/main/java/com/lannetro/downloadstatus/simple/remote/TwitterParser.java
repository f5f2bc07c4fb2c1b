/*
 * Resolves a tweet URL into one StatusHistory record. parse validates the URL, extracts the
 * numeric tweet id and then looks up stored history by an id built from the URL. A stored hit is
 * returned as it is; otherwise, or on a lookup error, parse posts the tweet id to a fixed remote
 * endpoint and turns the TwitterResponse into a record through buildHistories. The work runs on
 * the RxJava io scheduler, and the instance is a lazily created singleton.
 */
package com.lannetro.downloadstatus.simple.remote;

import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.lannetro.download.util.DownloadPaths;
import com.lannetro.downloadstatus.simple.bean.twitter.TwitterResponse;
import com.lannetro.downloadstatus.simple.bean.twitter.TwitterResponseModel;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;
import com.lannetro.downloadstatus.simple.dao.StatusMediaType;
import com.lannetro.downloadstatus.simple.exception.LoadEmptyException;
import com.lannetro.downloadstatus.simple.util.FileTypeUtils;
import com.talriza.chat.base.util.FileUtils2;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import java.util.ArrayList;
import java.util.List;

public class TwitterParser extends AbstractHtmlResolver<List<StatusHistory>> {



    private TwitterParser() {
        super(new String[]{"(?:.*\\.)?twitter\\.com"}, new String[]{".*"});
    }

    public static TwitterParser getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public boolean checkHtml(String url, String html, String content) {
        // Only a non-empty content string counts as a match.
        return !TextUtils.isEmpty(content);
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onHtmlMatched(String url, String html, String content) throws Exception {

    }

    @Override
    public Observable<List<StatusHistory>> parse(final String url) {
        // Inputs that are not web URLs, and URLs with no numeric id in the expected path segment,
        // fail fast with LoadEmptyException.
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            return Observable.error(new LoadEmptyException());
        }
        final String id = extractTweetId(url);
        if (TextUtils.isEmpty(id)) return Observable.error(new LoadEmptyException());

        final long history_id = StatusHistory.Companion.buildId(url);
        return historyDao.queryASyn(history_id)
                .flatMap(new Function<List<StatusHistory>, SingleSource<List<StatusHistory>>>() {
                    @Override
                    public SingleSource<List<StatusHistory>> apply(List<StatusHistory> statusHistories) throws Exception {
                        // A non-empty stored result avoids the network request entirely.
                        if (statusHistories.size() > 0) {
                            return Single.just(statusHistories);
                        }
                        return requestVideos(url, id);
                    }
                })
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(requestVideos(url, id))
                .toObservable();
    }

    private Single<List<StatusHistory>> requestVideos(final String url, String id) {
        return ApiClient.getInstance().getService()
                .postTwitterStatus("https://twittervideodownloaderpro.com/twittervideodownloadv2/index.php", id)
                .map(new Function<TwitterResponse, List<StatusHistory>>() {
                    @Override
                    public List<StatusHistory> apply(TwitterResponse videoResponse) throws Exception {
                        if (videoResponse == null) throw new LoadEmptyException();
                        return buildHistories(videoResponse, url);
                    }
                });
    }

    private String extractTweetId(String url) {
        try {
            // Splitting on "/" puts the scheme, an empty string and the host at indexes 0 to 2, so
            // for the path /user/status/123?s=20 index 5 is "123?s=20". The query is cut off, and
            // parseLong yields "123". A shorter path or a non-numeric id is logged and returns
            // null.
            String[] paths = url.split("\\/");
            paths = paths[5].split("\\?");
            return String.valueOf(Long.parseLong(paths[0]));
        } catch (Exception e) {
            Log.d("TAG", "getTweetId: " + e.getLocalizedMessage());
        }
        return null;
    }

    private List<StatusHistory> buildHistories(TwitterResponse response, String url) {
        ArrayList<TwitterResponseModel> list = response.getVideos();
        // With three or more videos the second entry is taken, otherwise the first; an empty list
        // makes get(0) throw IndexOutOfBoundsException.
        TwitterResponseModel model = list.get(list.size() >= 3 ? 1 : 0);


        StatusHistory info = new StatusHistory();
        String source_path = model.getUrl();
        String thumb = model.getThumb();
        long duration = model.getDuration();
        int size = model.getSize();
        int ctime = DownloadPaths.INSTANCE.todayDateCode();
        info.setCTime(ctime);
        String fileName = FileTypeUtils.getFileName(source_path);
        String savePath = DownloadPaths.INSTANCE.buildPath(ctime, "/Twitter/", fileName);
        // The md5 is derived from the local save path under the Twitter folder for today's date
        // code.
        info.setMd5(FileUtils2.md5String(savePath));
        info.setSourcePath(source_path);
        info.setLocalPath(savePath);
        info.setFileSize(size);
        info.setIconPath(thumb);
        info.setSourceType(4);
        String mimetype = FileTypeUtils.getExtension(source_path);
        mimetype = FileTypeUtils.getMimeType(mimetype);
        info.setMimeType(mimetype);
        info.setMediaType(StatusMediaType.Companion.fromMimeType(mimetype));
        info.setCreateTime(System.currentTimeMillis());
        // Durations under 1000 are treated as seconds and scaled through float, so 30 becomes
        // 30000 ms, while 45000 is kept as it is.
        if (duration < 1000) {
            info.setDuration((long) (duration * 1000.0F));
        } else {
            info.setDuration(duration);
        }
        info.setDownloadStatus(0);
        // The id comes from the tweet URL, the same way parse builds the history_id it looks up.
        info.setId(StatusHistory.Companion.buildId(url));
        info.setOriginalUrl(url);

        List<StatusHistory> datas = new ArrayList<>();
        datas.add(info);
        return datas;
    }

    @Override
    public int getSourceType() {
        return 4;
    }

    private static class InstanceHolder {
        private final static TwitterParser INSTANCE = new TwitterParser();
    }
}
