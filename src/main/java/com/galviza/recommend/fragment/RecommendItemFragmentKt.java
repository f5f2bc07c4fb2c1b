/*
 * Holds two private constants: a message key of 10 and a delay of 300.
 */
package com.galviza.recommend.fragment;

import kotlin.Metadata;

@Metadata
public final class RecommendItemFragmentKt {
    private static final int LOG_MSG_KEY_EXPOSURE = 10;
    private static final long LOG_MSG_KEY_EXPOSURE_DELAY = 300L;
}
