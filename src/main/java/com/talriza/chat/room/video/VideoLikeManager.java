/*
 * Keeps per-user like state for videos on top of the like DAO taken from the app database. like
 * and unlike first read the existing record for the video and user, then either update it or, for
 * like only, insert a new one. isLiked reports true only when a record exists and its flag is set.
 * A null video makes like and unlike do nothing and makes isLiked return false.
 */
package com.talriza.chat.room.video;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.talriza.chat.room.AppDatabaseHolder;

public class VideoLikeManager {

    private static VideoLikeManager instance;
    private static final Object LOCK= new Object();
    private final VideoLikeDao dao;

    public static VideoLikeManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                instance = new VideoLikeManager();
            }
        }
        return instance;
    }

    private VideoLikeManager() {
        dao = AppDatabaseHolder.getInstance().getDatabase().videoLikeDao();
    }

    public VideoLikeInfo getLikeInfo(AfVideoInfo videoInfo, String uid) {
        String vid = videoInfo == null ? "" : videoInfo.vid;
        return dao.findLike(vid, uid);
    }

    public void like(AfVideoInfo videoInfo, String uid) {
        if (videoInfo == null) return;
        VideoLikeInfo likeInfo = getLikeInfo(videoInfo, uid);
        // An existing row keeps its _id, so the update rewrites that same row in place.
        if (likeInfo != null) {
            likeInfo.liked = true;
            dao.update(likeInfo);
        } else {
            likeInfo = new VideoLikeInfo();
            likeInfo.vid = videoInfo.vid;
            likeInfo.uid = uid;
            likeInfo.liked = true;
            dao.insert(likeInfo);
        }
    }

    public void unlike(AfVideoInfo videoInfo, String uid) {
        if (videoInfo == null) return;
        VideoLikeInfo likeInfo = getLikeInfo(videoInfo, uid);
        // unlike never creates a record, because with no stored row there is nothing to clear.
        if (likeInfo == null) {
            return;
        }
        likeInfo.liked = false;
        dao.update(likeInfo);
    }

    public boolean isLiked(AfVideoInfo videoInfo, String uid) {
        if (videoInfo == null) return false;
        VideoLikeInfo videoLikeInfo = getLikeInfo(videoInfo, uid);
        return videoLikeInfo != null && videoLikeInfo.liked;
    }
}
