/*
 * Named texture with its size and x/y placement; the static fields hold four texture name strings.
 */
package com.rentevo.mvlibrary.model;

import androidx.annotation.Keep;

@Keep
public class TextureInfo {

    public static String bg = "bg";
    public static String gs = "gs";
    public static String overlay = "overlay";
    public static String overlay_alpha = "overlay_alpha";

    public String name;
    public int width;
    public int height;

    public int x;
    public int y;
}
