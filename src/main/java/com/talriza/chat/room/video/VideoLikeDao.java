/*
 * Declares storage operations for per-user video like records: insert, update and lookup.
 */
package com.talriza.chat.room.video;

public interface VideoLikeDao {

    long insert(VideoLikeInfo videoLikeInfo);

    void update(VideoLikeInfo videoLikeInfo);

    VideoLikeInfo findLike(String vid, String uid);
}
