/*
 * Holds one video item, either read by Gson from several server JSON shapes or built field by
 * field from a ProfileInfo in getAfVideoInfo. Alternate keys let both sets of field names fill the
 * same field. The parse methods run Gson twice over the same JSON, once into this class and once
 * into AfUserInfo, so the user fields come from the video object's top level. When parsing fails
 * they return a marked dummy instead of null. The private is_draft field also serves as a state
 * marker: 1 means draft, and three fixed negative values tag the dummy, network-error and meta
 * placeholders. Other helpers derive the share, watermark and cover URLs, the like state, and a
 * per-type URL lookup cached in a transient SparseArray.
 */
package com.lannetro.common.me.bean;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.talriza.chat.base.beans.ProfileInfo;
import com.talriza.chat.base.beans.RecommendInfo;
import com.talriza.chat.base.log.LannetroLog;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.JsonUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 视频信息
 */
@Keep
public class AfVideoInfo implements Serializable {
    /**
     * Values of visibility: isSecretVideo tests against PUBLISH_AUTH_ME, and getAfVideoInfo writes
     * 1 for an only-self-visible profile and 0 otherwise.
     */
    public static final int PUBLISH_AUTH_EVERYONE = 0;
    public static final int PUBLISH_AUTH_ME = 1;

    @SerializedName(value = "ext")
    public AdStreamInfo adStreamInfo;

    /**
     * 视频唯一id
     */
    @SerializedName(value = "video_id", alternate = "vid")
    public String vid;
    /**
     * 标签
     */
    @SerializedName(value = "title", alternate = "tips")
    public String tips;
    /**
     * 视频时长
     */
    @SerializedName(value = "duration")
    public long duration;
    /**
     * 视频地址
     */
    @SerializedName(value = "video_url", alternate = "url")
    private String url;
    /**
     * 视频宽度
     */
    @SerializedName(value = "video_width", alternate = "width")
    public int width;
    /**
     * 视频高度
     */
    @SerializedName(value = "video_height", alternate = "heigh")
    public int heigh;
    /**
     * 图片封面地址
     */
    @SerializedName(value = "picture_url", alternate = "img_url")
    public String img_url;
    /**
     * likecount	点赞次数
     */
    @SerializedName(value = "likes", alternate = "likecount")
    public long likecount = 0L;
    /**
     * viewcount	查看次数
     */
    @SerializedName(value = "views", alternate = "viewcount")
    public long viewcount = 0L;
    /**
     * sharecount	分享次数
     */
    @SerializedName(value = "shares", alternate = "sharecount")
    public long sharecount = 0L;
    @SerializedName(value = "like_time", alternate = "liketime")
    public long liketime;
    /**
     * None of the like helpers read this flag; isLiked, isLikeEnable, setLike and cancelLike all
     * work on like_flag.
     */
    @SerializedName(value = "like_status")
    public boolean like_status;
    /**
     * 是否喜欢
     * -1 表示没返回like_flag字段这一情况
     * 1-已点赞 0-未点赞
     */
    @SerializedName(value = "like_flag")
    public int like_flag = -1;
    /**
     * userinfo:用户信息
     */
    @SerializedName(value = "userinfo", alternate = "mUserinfo")
    public AfUserInfo mUserinfo = new AfUserInfo();

    /**
     * MV详情
     */
    @SerializedName(value = "mv_detail")
    public MvDetailInfo mv_detail;
    /**
     * 是否是草稿视频
     */
    @SerializedName(value = "is_draft")
    private int is_draft = 0;

    public int netSpeed;
    /**
     * 视频状态
     */
    @SerializedName(value = "video_status")
    public int video_status = 0;
    public long data;
    @SerializedName(value = "comment_count")
    public long comment_count = 0L;
    /**
     * 推荐id
     */
    @SerializedName(value = "rec_id", alternate = "recommendId")
    public String recommendId = null;
    /**
     * 推荐算法
     */
    @SerializedName(value = "alg", alternate = "recommendAlgorithm")
    public String recommendAlgorithm = null;
    /**
     * 场景id
     */
    @SerializedName(value = "scene")
    public String scene = null;
    /**
     * 消息id
     */
    @SerializedName(value = "message_id")
    public String messageId = null;
    @SerializedName(value = "rec")
    public RecommendInfo rec;
    public String videoFrom = "6";
    public String initializationFrom = "0";
    public String logSourceUrl;
    public String logSourceApp;
    public String logSourceMsgId;
    public String waterUrl;
    public String commonWaterUrl;
    public String insWaterUrl;
    public List<String> mWaterPicList; // 水印图片列表
    /**
     * Starts as "" rather than null; getAfVideoInfo copies the profile's exposure stamp into it.
     */
    public String exposure_tag = "";

    public String logExtra1 = "request_video";
    @SerializedName(value = "default_definition_type")
    private int defaultType;
    @SerializedName(value = "video_url_list")
    private List<VideoUrlList> videoUrlList;
    /**
     * Transient, so Java serialization and Gson both skip it. getVideoUrlSparseArray builds it
     * from videoUrlList once, and later setVideoUrlList calls do not refresh it.
     */
    private transient SparseArray<String> videoSparseArray;
    public boolean needDownload;
    /**
     * Only the value 1 counts as pinned in isPined; any other number reads as not pinned.
     */
    public int pinned;

    @SerializedName(value = "music_detail")
    public AfMusicColletInfo music_detail;

    /**
     * 挑战赛id
     */
    @SerializedName(value = "activity_id", alternate = "invest_id")
    public String invest_id;

    /**
     * 挑战赛名称
     */
    @SerializedName(value = "activity_title", alternate = "invest_title")
    public String invest_title;

    /**
     * 参与人数
     */
    public long duet_join_num;

    /**
     * 服务端带过来的话题信息
     */
    @SerializedName(value = "activity_list", alternate = "hashTags")
    public List<HashTagInfo> hashTags;

    /**
     * 服务端封面
     */
    @SerializedName(value = "popular_picture_url")
    public String popular_picture_url;

    /**
     * 是否关注
     */
    @SerializedName(value = "follow_status")
    public boolean follow_status;

    /**
     * 视频下载数
     */
    @SerializedName(value = "downloads")
    public int downloads;

    @SerializedName(value = "creation_status")
    private int creationStatus = 0;

    public String duet_title;
    @SerializedName(value = "duet_video_detail")
    public AfVideoInfo mDuetViedoinfo;

    @SerializedName(value = "created_time", alternate = "uploadtime")
    public long uploadtime;

    public int presetType = 0;

    public long logPageDuration = 0;
    public String logData = null;

    @SerializedName(value = "pic_list")
    public List<ProfileInfo.PhotoProfile> picList;

    public int coverWidth;
    public int coverHeight;
    /**
     * Stays -1 unless getAfVideoInfo finds a non-negative tab id on the profile.
     */
    public int logTabId = -1;

    public boolean iSsee = false;

    @SerializedName(value = "visibility")
    public int visibility;
    @SerializedName(value = "creation_type")
    public int creationType;
    /*
     * 当前二创的类型
     */
    @SerializedName(value = "duet_camera_type", alternate = "duetCameraType")
    public int duetCameraType;

    /**
     * 从json解析视频信息，解析失败时返回虚假数据
     *
     * @param videoJsonInfo 视频json
     */
    public static AfVideoInfo parseFromJson(String videoJsonInfo) {
        // A null result takes the dummy branch below, so this method does not return null.
        AfVideoInfo afVideoInfo = (AfVideoInfo) JsonUtils.fromJson(videoJsonInfo, (Type) AfVideoInfo.class);
        if (afVideoInfo != null) {
            // The same string is parsed again as AfUserInfo, so user fields are read from the
            // video object's top level rather than the nested "userinfo" key. The result replaces
            // whatever mUserinfo the first parse filled.
            AfUserInfo userInfo = (AfUserInfo) JsonUtils.fromJson(videoJsonInfo, (Type) AfUserInfo.class);
            afVideoInfo.mUserinfo = userInfo;
        } else {
            // The fresh instance still has its default AfUserInfo, so setAsDummyData can rename
            // that user to "Dummy".
            afVideoInfo = new AfVideoInfo();
            afVideoInfo.setAsDummyData();
        }
        return afVideoInfo;
    }

    /**
     * 获取AfVideoInfo，解析json的方法。
     * @param vinfoBean 视频json
     * @param boolLike 为true时将video_status置为4
     */
    public static AfVideoInfo parseFromJson(JsonElement vinfoBean, boolean boolLike) {
        AfVideoInfo afVideoInfo = JsonUtils.fromJson(vinfoBean, AfVideoInfo.class);
        if (afVideoInfo != null) {
            // As in the String overload, the top-level object is read a second time as the user.
            AfUserInfo userInfo = JsonUtils.fromJson(vinfoBean, AfUserInfo.class);
            afVideoInfo.mUserinfo = userInfo;
            // Only when the nested duet video was parsed is its user re-read from the
            // "duet_video_detail" object, using the same top-level way.
            if (afVideoInfo.mDuetViedoinfo != null) {
                try {
                    // The cast throws if vinfoBean is not a JsonObject, and getAsJsonObject throws
                    // if the member is not an object. The catch prints and keeps the nested user
                    // as the first parse left it.
                    JsonObject json = ((JsonObject) vinfoBean).getAsJsonObject("duet_video_detail");
                    AfUserInfo duetuserInfo = JsonUtils.fromJson(json, AfUserInfo.class);
                    afVideoInfo.mDuetViedoinfo.mUserinfo = duetuserInfo;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (afVideoInfo.music_detail != null) {
                try {
                    // Same pattern for the music detail: its userInfo is read from the top level
                    // of the "music_detail" object, and errors are printed and ignored.
                    JsonObject json = ((JsonObject) vinfoBean).getAsJsonObject("music_detail");
                    AfUserInfo duetuserInfo = JsonUtils.fromJson(json, AfUserInfo.class);
                    afVideoInfo.music_detail.userInfo = duetuserInfo;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs after parsing, so it overrides any video_status the JSON carried.
            if (boolLike) {
                afVideoInfo.video_status = 4;
            }

        } else {
            afVideoInfo = new AfVideoInfo();
            afVideoInfo.setAsDummyData();
        }
        return afVideoInfo;
    }


    public String getMvId() {
        // Returns "" rather than null when no MV detail exists, though getMv_id itself may still
        // return null.
        if (mv_detail != null) {
            return mv_detail.getMv_id();
        }
        return "";
    }

    public String getMvName() {
        if (mv_detail != null) {
            return mv_detail.getTitle();
        }
        return "";
    }

    @SerializedName(value = "chartlet_detail")
    public AfPasterInfo chartlet_detail;
    /**
     * Each chartlet getter falls back when chartlet_detail is absent: "" for the string values,
     * and -1 for the numeric id and the join count.
     */
    public String getCharletUuid(){
        if (chartlet_detail != null) {
            return chartlet_detail.chartletId;
        }
        return "";
    }
    public String getCharletName(){
        if (chartlet_detail != null) {
            return chartlet_detail.name;
        }
        return "";
    }
    public int getCharletId(){
        if (chartlet_detail != null) {
            return chartlet_detail.id;
        }
        return -1;
    }

    public long getChartletJoinNum(){
        if (chartlet_detail != null) {
            return chartlet_detail.chartletJoinNum;
        }
        return -1;
    }

    public String getCharletImage(){
        if (chartlet_detail != null) {
            return chartlet_detail.icon;
        }
        return "";
    }



    /**
     * 判断点赞是否可用
     */
    public boolean isLikeEnable() {
        // -1 means the response had no like_flag, and it counts as not liked. So both 0 and -1
        // allow liking, and only 1 blocks it.
        return (like_flag == 0 || like_flag == -1);
    }

    /**
     * 是否已经点赞
     */
    public boolean isLiked() {
        return like_flag == 1;
    }

    /**
     * 点赞
     */
    public void setLike() {
        // Changes only like_flag; likecount is left as it is.
        like_flag = 1;
    }

    /**
     * 取消点赞
     */
    public void cancelLike() {
        like_flag = 0;
    }

    public void setUser(AfUserInfo user) {
        mUserinfo = user;
    }

    /**
     * 是否草稿视频
     */
    public boolean isDraftVideo() {
        // Only exactly 1 means draft, so the negative sentinel values set below never read as
        // drafts.
        return is_draft == 1;
    }

    public void setAsDraftVideo() {
        is_draft = 1;
    }

    /**
     * 设置为虚假
     */
    public void setAsDummyData() {
        // Sets a fixed negative sentinel in is_draft that neither isShowNetData nor isMetaData
        // matches, and that isDraftVideo rejects.
        tips = "#dummy video";
        is_draft = -576061440;
        if (mUserinfo != null) {
            mUserinfo.name = "Dummy";
        }
    }

    /**
     * 专用于展示网络错误的虚假数据
     */
    public void setAsShowNetData() {
        // Shares is_draft with the other markers, so whichever setter runs last decides the tag.
        // Also sets the fixed vid "-110".
        is_draft = -301989888;
        vid = "-110";
    }

    /**
     * 是否展示网络数据
     */
    public boolean isShowNetData() {
        return is_draft == -301989888;
    }

    /**
     * META数据, 元数据，来自用户ID
     */
    public void setAsMetaData(String videoId) {
        // Discards any previous user and replaces it with a fresh empty AfUserInfo.
        is_draft = -354770944;
        vid = videoId;
        mUserinfo = new AfUserInfo();
    }

    /**
     * 是否META数据，来自用户ID
     */
    public boolean isMetaData() {
        return is_draft == -354770944;
    }

    public String getVideoShareUrl(int videoType) {
        // Base plus query, without escaping: vid "v1", videoType 2 and userid "u9" give
        // downCountText + "?videoid=v1&type=2&userid=u9".
        String shareUrl = "?videoid=" + vid + "&type=" + videoType + "&userid=" + mUserinfo.userid;
        return AutoPlayStrings.downCountText + shareUrl;

    }

    /**
     * 根据无水印的视频地址，构建出带水印的视频URL
     * 如：110235785630540.mp4构建出110235785630540_water.mp4
     *
     * @param originalUrl      无水印视频URL
     * @param useIndianWaterUrl 为true时使用_water1.mp4结尾的水印地址
     * @return 带水印视频URL
     */
    public String getVideoWithWaterUrl(String originalUrl, boolean useIndianWaterUrl) {
        // A null URL is logged and yields "" instead of throwing.
        if (originalUrl == null) {
            LannetroLog.logException(new Exception("url is null"));
            return "";
        }
        String result;
        // The pattern anchors ".mp4" to the end and is case-sensitive. So "110.mp4" becomes
        // "110_water.mp4" (or "_water1.mp4"), while a URL with a query after ".mp4", or any other
        // extension, comes back unchanged.
        Matcher matcher = Pattern.compile("\\.mp4" + "$").matcher(originalUrl);
        if (useIndianWaterUrl) {
            result = matcher.replaceAll("_water1.mp4");
        } else {
            result = matcher.replaceAll("_water.mp4");
        }
        return result;
    }

    /**
     * 构建分享通道中拉取的封面地址
     * 将封面地址中的CDN域名替换为分享配置地址的域名
     */
    public String getCoverShareUrl(boolean blockNoThumbImg) {
        String result = "";
        // There are three outcomes. No cover gives "". No configured share address gives "" if
        // blockNoThumbImg is set, and the raw cover otherwise. In all other cases the host is
        // rewritten.
        if (TextUtils.isEmpty(img_url)) {
            result = "";
        } else if (TextUtils.isEmpty(AutoPlayStrings.browserGuideLayout)) {
            result = blockNoThumbImg ? "" : img_url;
        } else {
            Uri uri = Uri.parse(AutoPlayStrings.browserGuideLayout);
            if (!TextUtils.isEmpty(uri.getHost())) {
                // String.replace swaps every literal occurrence of the fixed CDN host for the
                // parsed host and keeps the path. Covers served from another host pass through
                // unchanged.
                result = img_url.replace("cdn.media-host.example", uri.getHost());
            } else {
                result = img_url;
            }
        }
        return result;
    }

    public String getCoverUrl() {
        // Returns the server cover, popular_picture_url, not img_url.
        return popular_picture_url;
    }

    /**
     * 视频描述
     *
     * @return 视频描述
     */
    public String getTips() {
        return tips == null ? "" : tips;
    }

    public long getLikeCount() {
        return likecount;
    }

    public String getCreater() {
        // Gives "" only when there is no user; a user whose name is null still yields null.
        return mUserinfo != null ? mUserinfo.name : "";
    }

    public List<HashTagInfo> getHashTags() {
        return hashTags;
    }

    /**
     * 是否没有话题
     */
    public boolean hasNoneHashTags() {
        return hashTags == null || hashTags.size() == 0;
    }

    public String getEncodeVideoShareUrl(int pageFromType) {
        String encodeShareUrl = getVideoShareUrl(pageFromType);
        try {
            // Percent-encodes the whole URL, including "?", "=" and "&", so it can sit as one
            // query value. UTF-8 is always supported, so in practice the catch does not run, and
            // on failure the unencoded URL would be returned.
            encodeShareUrl = URLEncoder.encode(encodeShareUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeShareUrl;
    }

    /**
     * Copies only the counters, downloads and music detail from a fresher copy; vid, user,
     * like_flag and URLs stay as they are. The music user is then filled from this item's user if
     * the copied detail has none.
     */
    public void update(AfVideoInfo vinfo) {
        this.viewcount = vinfo.viewcount;
        this.likecount = vinfo.likecount;
        this.sharecount = vinfo.sharecount;
        this.comment_count = vinfo.comment_count;
        this.music_detail = vinfo.music_detail;
        this.downloads = vinfo.downloads;
        setMusicUserinfo();
    }

    public void setMusicUserinfo() {
        // Fills the user only when it is missing, so a user already parsed from "music_detail" is
        // kept.
        if (music_detail != null && music_detail.userInfo == null) {
            music_detail.userInfo = mUserinfo;
        }
    }

    public String getRecommendId() {
        return recommendId;
    }

    public String getRecommendAlgorithm() {
        return recommendAlgorithm;
    }

    public int getDefaultType() {
        return defaultType;
    }

    public void setDefaultType(int defaultType) {
        this.defaultType = defaultType;
    }

    public List<VideoUrlList> getVideoUrlList() {
        return videoUrlList;
    }

    public void setVideoUrlList(List<VideoUrlList> videoUrlList) {
        this.videoUrlList = videoUrlList;
    }

    public void setUrl(String videoUrl) {
        this.url = videoUrl;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 转换为SparseArray，方便数组操作。
     * @return 不为null时，对数组各项的访问，可以无需再做处理
     */
    public SparseArray<String> getVideoUrlSparseArray() {
        // A null list returns null and leaves the cache empty, so a list set later is still picked
        // up. Once built, the array is reused. Duplicate types keep the last URL: types 1, 2, 1
        // leave key 1 holding the third URL.
        if (videoSparseArray == null && videoUrlList != null) {
            videoSparseArray = new SparseArray<>();
            for (VideoUrlList v : videoUrlList) {
                videoSparseArray.put(v.getType(), v.getUrl());
            }
        }
        return videoSparseArray;
    }

    public boolean isPined() {
        return pinned == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof AfVideoInfo) {
            AfVideoInfo vinfo = (AfVideoInfo) o;
            // Equality and hashCode use only vid; two null vids compare equal.
            if (TextUtils.equals(vid, vinfo.vid)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return this.vid == null ? 0 : this.vid.hashCode();
    }

    @Override
    public String toString() {
        return "AfVideoInfo:[vid=" + vid + ", url=" + url + ", duration=" + duration + "]";
    }

    public boolean isSecretVideo() {
        return visibility == PUBLISH_AUTH_ME ? true : false;
    }

    public String toJson() {
        // Writes every non-transient field, including the local log fields; the cached SparseArray
        // is skipped.
        return JsonUtils.toJson(this);
    }

    public int getCreationStatus() {
        return creationStatus;
    }

    public void setCreationStatus(int creationStatus) {
        this.creationStatus = creationStatus;
    }

    /**
     * Needs a non-null profile. Size, duration and URLs are copied only when the profile has a
     * video, and the user only when it has one; otherwise the default empty AfUserInfo stays. Each
     * VideoUrlProfile becomes a new VideoUrlList, so getVideoUrlSparseArray works as it does for
     * parsed items.
     */
    public static AfVideoInfo getAfVideoInfo(ProfileInfo profile) {
        AfVideoInfo info = new AfVideoInfo();
        ProfileInfo.VideoProfile video = profile.getVideo();
        info.vid = profile.getCreationId();
        info.downloads = profile.getDownloads();
        info.exposure_tag = profile.getLogExposureStamp();
        info.coverWidth = profile.getCoverPicWidth();
        info.coverHeight = profile.getCoverPicHeight();
        info.tips = profile.getCreationTitle();
        info.creationStatus = profile.getCreationStatus();
        if (video != null) {
            info.defaultType = video.getDefaultType();
            info.duration = video.getDuration();
            info.width = video.getWidth();
            info.heigh = video.getHeight();
            info.url = video.getUrl();
            List<ProfileInfo.VideoUrlProfile> urls = video.getUrlList();
            if (urls != null) {
                info.videoUrlList = new ArrayList<>();
                for (ProfileInfo.VideoUrlProfile url : urls) {
                    VideoUrlList videoUrl = new VideoUrlList();
                    videoUrl.setType(url.getType());
                    videoUrl.setUrl(url.getUrl());
                    info.videoUrlList.add(videoUrl);
                }
            }
        }

        ProfileInfo.UserProfile user = profile.getUser();
        if (user != null) {
            AfUserInfo userInfo = new AfUserInfo();
            userInfo.userid = user.getUserId();
            userInfo.name = user.getName();
            userInfo.setAvatarUrl(user.getAvatarUrl());
            userInfo.sex = user.getSex();
            userInfo.userType = user.getUserType();
            info.setUser(userInfo);
        }
        info.likecount = profile.getLikes();
        info.viewcount = profile.getViews();
        info.sharecount = profile.getShares();
        info.comment_count = profile.getComments();
        info.popular_picture_url = profile.getCoverPicUrl();
        info.uploadtime = profile.getCreateTime();
        info.picList =  profile.getPicList();
        info.creationType = profile.getCreationType();
        info.rec = profile.getRec();
        if(profile.getLogTabId() >= 0)
            info.logTabId = profile.getLogTabId();

        // Only a liked profile sets the flag. Otherwise like_flag stays -1, which isLikeEnable
        // treats as likeable.
        if (profile.isLike()){
            info.setLike();
        }
        /**
         * （服务端）0公开，1自己可见
         */
        info.visibility = profile.getOnlySelfVisible()? 1 : 0;
        return info;
    }

    /**
     * One (type, url) pair from "video_url_list". Gson fills the private fields by name, and
     * getVideoUrlSparseArray keys each URL by its type.
     */
    @Keep
    public static class VideoUrlList implements Serializable {

        private int type;
        private String url;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "VideoUrlList{" +
                    "type=" + type +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

}
