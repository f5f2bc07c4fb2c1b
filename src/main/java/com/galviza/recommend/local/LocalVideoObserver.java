/*
 * Receives the result of LocalVideoManager.loadUnSeeVideo on the main thread: loadSuccess gets the
 * rewritten entries and loadFailed reports an error.
 */
package com.galviza.recommend.local;

import com.talriza.chat.base.beans.ProfileInfo;

import kotlin.Metadata;

import java.util.List;

@Metadata
public interface LocalVideoObserver {
    void loadSuccess(List<ProfileInfo> list);

    void loadFailed();
}
