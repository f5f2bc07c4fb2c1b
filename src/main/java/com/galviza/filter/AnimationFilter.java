package com.galviza.filter;

/**
 * An animation effect over a time range of a clip (filter type 2).
 */
public class AnimationFilter extends VideoFilter {

    public AnimationFilter() {
        super("animation", FILTER_TYPE_ANIMATION);
    }
}
