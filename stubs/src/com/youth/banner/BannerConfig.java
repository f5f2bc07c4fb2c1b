// Stand-in for the youth Banner library (com.youth.banner), which no registry serves.
package com.youth.banner;

/** Banner styles and indicator places, as the library numbers them. */
public class BannerConfig {
    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR = 1;
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;
}
