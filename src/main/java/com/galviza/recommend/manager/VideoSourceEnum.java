/*
 * Four constants naming a video list's source, with no data or behaviour.
 */
package com.galviza.recommend.manager;

import kotlin.Metadata;

@Metadata
public enum VideoSourceEnum {

    RECOMMEND,

    /*My Profile*/
    PROFILE_MY,

    PROFILE_LIKE,

    /*收藏列表*/
    COLLECT
}
