/*
 * Mutable carrier for a list-row action; payload is an untyped Object that receivers must cast.
 */
package com.talriza.chat.recommend.popular.viewmodel2;

public class PopularItem {
    public String title;
    public String subtitle;
    public String tag;
    public int pageX;
    public int pageY;
    public boolean enabled;
    public int type;
    public int position;
    public int tabIndex;
    public Object payload;
}
