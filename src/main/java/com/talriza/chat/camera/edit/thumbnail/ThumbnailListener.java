/*
 * Reports each generated frame index of a clip, then that clip's completion.
 */
package com.talriza.chat.camera.edit.thumbnail;

public interface ThumbnailListener {
    void onThumbnailGenerated(VideoClip clip, int index);

    void onClipCompleted(VideoClip clip);
}
