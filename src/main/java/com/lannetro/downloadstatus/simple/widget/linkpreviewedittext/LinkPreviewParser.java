/*
 * Pulls downloadable media details out of a post's HTML page, parsed with jsoup, and packs them
 * into a StatusHistory record. A document must be supplied through setHtml or setDocument before
 * any getter runs, because the getters read it without a null check. setBaseUrl should also come
 * first, so that relative image URLs can be resolved. Each getter reads Open Graph or Twitter meta
 * tags and, where it exists, the first story_body_container div. resolveStatusHistory calls the
 * getters in turn, works out the MIME type, and returns either a one-item list or a shared
 * sentinel list that the presenter recognises by reference.
 */
package com.lannetro.downloadstatus.simple.widget.linkpreviewedittext;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lannetro.download.util.DownloadPaths;
import com.lannetro.downloadstatus.simple.bean.facebook.VideoDataStoreBean;
import com.lannetro.downloadstatus.simple.dao.StatusHistory;
import com.lannetro.downloadstatus.simple.dao.StatusMediaType;
import com.lannetro.downloadstatus.simple.util.AppLogger;
import com.lannetro.downloadstatus.simple.util.FileTypeUtils;
import com.talriza.chat.base.util.FileUtils2;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
public class LinkPreviewParser {
    private Document document;
    private String baseUrl;
    private Gson gson;


    public LinkPreviewParser setDocument(Document document) {
        this.document = document;
        return this;
    }

    public LinkPreviewParser setHtml(String html) {
        this.document = org.jsoup.Jsoup.parse(html);
        return this;
    }

    public LinkPreviewParser setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public boolean hasDocument() {
        return document != null;
    }

    /**
     * Looks first at the og:video meta content, then at JSON in data-store attributes under the
     * first story container whose text mentions videoID. Returns an empty string when neither
     * gives a URL.
     */
    public String getVideoUrl() {
        if (gson == null) {
            gson = new Gson();
        }
        Elements metaElements = document.select("meta[property=og:video]");
        if (metaElements.size() > 0) {
            // Elements.attr reads the attribute from the first matched element that has it.
            String content = metaElements.attr("content");
            if (TextUtils.isEmpty(content)) {
                return "";
            }
            return content;
        }
        // This attribute selector only matches a class attribute exactly equal to
        // story_body_container, not one that lists further classes.
        Elements bodyContainers = document.select("div[class=story_body_container]");
        if (bodyContainers.size() > 0) {
            Element element = bodyContainers.get(0);
            Elements childrenDivs = element.children();
            for (Element child : childrenDivs) {
                // The search covers the child itself and all of its descendants.
                Elements datastore = child.getElementsByAttribute("data-store");
                for (Element store : datastore) {
                    String elementString = store.attr("data-store");
                    if (elementString != null && elementString.contains("videoID")) {
                        VideoDataStoreBean dataStoreBean = gson.fromJson(elementString, VideoDataStoreBean.class);
                        if (dataStoreBean != null && !TextUtils.isEmpty(dataStoreBean.getSrc())) {
                            return dataStoreBean.getSrc();
                        }
                    }
                    Log.d("H5DocumentResolver", "getVideoUrl: " + elementString);
                }
            }
        }
        return "";
    }

    /**
     * Returns true whenever the story container div exists, whether or not a video URL can be
     * found inside it.
     */
    public boolean hasVideo() {
        Elements bodyContainers = document.select("div[class=story_body_container]");
        if (bodyContainers.size() > 0) {
            return true;
        }
        return false;
    }

    public String getVideoType() {
        Elements metaElements = document.select("meta[property=og:video:type]");
        if (metaElements.size() > 0) {
            String content = metaElements.attr("content");
            if (TextUtils.isEmpty(content)) {
                return "";
            }
            return content;
        }
        return "";
    }

    public String getVideoWidth() {
        Elements metaElements = document.select("meta[property=og:video:width]");
        if (metaElements.size() > 0) {
            String content = metaElements.attr("content");
            if (TextUtils.isEmpty(content)) {
                return "";
            }
            return content;
        }
        // The "0" default is there because resolveStatusHistory parses this value as a number. An
        // empty content value returns "", which that parse stores as 0.
        return "0";
    }

    public String getVideoHeight() {
        Elements metaElements = document.select("meta[property=og:video:height]");
        if (metaElements.size() > 0) {
            String content = metaElements.attr("content");
            if (TextUtils.isEmpty(content)) {
                return "";
            }
            return content;
        }
        return "0";
    }

    /**
     * The meta tags give a starting value resolved against baseUrl: og:image first, then link
     * image_src. If the story container exists, the src of its first non-header img, or else its
     * first inline background-image, replaces that value and is returned without being resolved.
     */
    public String getImageUrl() {
        String imageUrl = "";
        Elements metaElements = document.select("meta[property=og:image]");
        if (metaElements.size() > 0) {
            String content = metaElements.attr("content");
            if (!content.isEmpty()) {
                imageUrl = UrlResolver.resolveUrl(baseUrl, content);
                AppLogger.log("H5DocumentResolver", "meta[property=og:image]");
            }
        }
        if (imageUrl.isEmpty()) {
            Elements linkElements = document.select("link[rel=image_src]");
            String content = linkElements.attr("href");
            if (!content.isEmpty()) {
                imageUrl = UrlResolver.resolveUrl(baseUrl, content);
                AppLogger.log("H5DocumentResolver", "link[rel=image_src]");
            }
        }
        Elements bodyContainers = document.select("div[class=story_body_container]");
        if (bodyContainers.size() > 0) {
            Elements childrenDivs = bodyContainers.get(0).children();
            for (Element div : childrenDivs) {
                if (div.tagName().equals("header")) {
                    continue;
                }
                Elements images = div.getElementsByTag("img");
                for (Element image : images) {
                    String content = image.attr("src");
                    if (!TextUtils.isEmpty(content)) {
                        return content;
                    }
                }
            }
            // No <img> found: fall back to a background-image in an inline style
            for (Element div : childrenDivs) {
                if (div.tagName().equals("header")) {
                    continue;
                }
                Elements styles = div.getElementsByAttribute("style");
                for (Element style : styles) {
                    String styleContent = style.attr("style");
                    // Splits the style into declarations. Only one that begins with
                    // background-image at its very first character is taken, and the first match
                    // ends the search.
                    for (String s : styleContent.split(";")) {
                        if (s.startsWith("background-image")) {
                            // Example: background-image: url('https\3a //cdn/x.jpg') yields
                            // https\3a //cdn/x.jpg, the text between the first and last single
                            // quote. Without quotes, the text between ( and the last ) is used.
                            // With neither, imageUrl keeps its meta-tag value.
                            if (s.contains("'")) {
                                imageUrl = s.substring(s.indexOf("'") + 1, s.lastIndexOf("'"));
                            } else if (s.contains("(")) {
                                imageUrl = s.substring(s.indexOf("(") + 1, s.lastIndexOf(")"));
                            }
                            return unescapeStyleUrl(imageUrl);
                        }
                    }
                }
            }
        }
        return imageUrl;
    }

    // Decodes the CSS hex escapes and HTML entities left in inline style URLs
    private String unescapeStyleUrl(String imageUrl) {
        // Each CSS hex escape ends with one space, which is removed along with it. Example: a\3d
        // 1\26 amp;b becomes a=1&amp;b and then a=1&b, because \26 is replaced before every amp;
        // is stripped.
        return imageUrl.replace("\\3a ", ":")
                .replace("\\3d ", "=")
                .replace("\\26 ", "&")
                .replace("\\25 ", "%")
                .replace("amp;", "");
    }


    public String getUserAvatar() {
        Elements metaElements = document.select("meta[property=twitter:image]");
        if (metaElements.size() > 0) {
            String content = metaElements.attr("content");
            if (TextUtils.isEmpty(content)) {
                return "";
            }
            return content;
        }
        // Returns null when the tag is missing and an empty string when it is present but empty.
        // The value goes straight to setUserAvatar.
        return null;
    }

    public String getTitle() {
        Elements metaElements = document.select("meta[property=twitter:title]");
        if (metaElements.size() > 0) {
            String content = metaElements.attr("content");
            if (TextUtils.isEmpty(content)) {
                return "";
            }
            return content;
        }
        // Follows the same null-or-empty rule as getUserAvatar, and feeds setUserName.
        return null;
    }

    public List<StatusHistory> resolveStatusHistory(String sign, int type) {
        String videoType = getVideoType();
        String imageUrl = getImageUrl();
        String videoUrl = getVideoUrl();
        boolean hasVideo = hasVideo();
        String source = "";
        // The source used to detect the type prefers the video URL and falls back to the image
        // URL. It stays empty if both are empty.
        if (!TextUtils.isEmpty(videoUrl)) {
            source = videoUrl;
        } else if (!TextUtils.isEmpty(imageUrl)) {
            source = imageUrl;
        }

        // A declared og:video:type wins; otherwise the type comes from the file extension of the
        // source.
        String mediaType = videoType;
        if (TextUtils.isEmpty(videoType)) {
            String extension = FileTypeUtils.getExtension(source);
            mediaType = FileTypeUtils.getMimeType(extension);
            if (TextUtils.isEmpty(mediaType)) {
                // Fallback for query-style URLs: an ext= parameter gives the extension directly,
                // and a url= parameter naming .jpg or .png forces jpg. Example: ...?id=1&ext=mp4
                // splits into ...?id=1 and ext=mp4, so the extension becomes mp4.
                String[] params = source.split("&");
                for (String param : params) {
                    if (param.startsWith("ext") && param.contains("=")) {
                        extension = param.substring(param.indexOf("=") + 1);
                        break;
                    } else if (param.startsWith("url=")) {
                        if (param.contains(".jpg") || param.contains(".png")) {
                            extension = "jpg";
                            break;
                        }
                    }
                }
                mediaType = FileTypeUtils.getMimeType(extension);
            }
        }
        // Type 3 without a story container is reported as needing Facebook login before the media
        // type is checked at all.
        if (type == 3 && !hasVideo) {
            return StatusHistory.Companion.getFBNeedLogin();
        }
        if (!mediaType.contains("video")) {
            if (mediaType.contains("image")) {
                // For images, the image URL becomes the download source, so the file name, local
                // path and md5 below are all taken from it.
                videoUrl = imageUrl;
            }else {
                if (type == 3) {
                    return StatusHistory.Companion.getFBNeedLogin();
                }
                // Sentinel lists are returned as they are, so the presenter can recognise them by
                // reference.
                return StatusHistory.Companion.getEmpty();
            }
        }
        StatusHistory history = new StatusHistory();
        int cTime = DownloadPaths.INSTANCE.todayDateCode();
        history.setCTime(cTime);
        String fileName = FileTypeUtils.getFileName(videoUrl);
        // The local path is built from today's date code, the caller's sign and the source file
        // name. The md5 comes from FileUtils2.md5String applied to that path string.
        String localSourcePath = DownloadPaths.INSTANCE.buildPath(cTime, sign, fileName);
        String md5 = FileUtils2.md5String(localSourcePath);
        history.setMd5(md5);
        history.setSourcePath(videoUrl);
        history.setLocalPath(localSourcePath);
        history.setIconPath(imageUrl);
        history.setSourceType(type);
        history.setOriginalUrl(baseUrl);
        // The id is built from the page URL, not from the media URL.
        history.setId(StatusHistory.Companion.buildId(baseUrl));
        history.setMimeType(mediaType);
        history.setMediaType(StatusMediaType.Companion.fromMimeType(mediaType));
        history.setUserAvatar(getUserAvatar());
        history.setUserName(getTitle());
        history.setCreateTime(System.currentTimeMillis());
        // A height or width meta tag that is present but empty or not numeric is stored as 0.
        history.setHeight(parseDimension(getVideoHeight()));
        history.setWidth(parseDimension(getVideoWidth()));
        history.setDownloadStatus(0);

        List<StatusHistory> list = new ArrayList<>();
        list.add(history);
        return list;
    }

    private int parseDimension(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Always returns true; no page is rejected here.
     */
    public boolean isSupported() {
        return true;
    }
}
