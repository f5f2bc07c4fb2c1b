/*
 * Broad media categories that tell image, video and audio inputs apart.
 */
package com.galviza.mctranscoder;

public enum MediaType {
    /**
     * 所有图片类型
     */
    ANY_IMAGE_TYPE,

    /**
     * 所有视频类型
     */
    ANY_VIDEO_TYPE,

    /**
     * 所有音乐类型
     */
    ANY_AUDIO_TYPE
}
