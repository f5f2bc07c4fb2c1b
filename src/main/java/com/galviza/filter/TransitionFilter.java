package com.galviza.filter;

/**
 * A transition at the tail of a clip into the next one (filter type 5).
 */
public class TransitionFilter extends VideoFilter {

    public TransitionFilter() {
        super("transition", FILTER_TYPE_TRANSITION);
    }
}
