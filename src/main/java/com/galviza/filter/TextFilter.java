/*
 * Declares a VideoFilter subclass that passes its caller's name and type unchanged to VideoFilter.
 */
package com.galviza.filter;

public class TextFilter extends VideoFilter {
    public TextFilter(String filterName, int type) {
        super(filterName, type);
    }
}
