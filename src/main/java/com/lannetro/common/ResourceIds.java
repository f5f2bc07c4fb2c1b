/*
 * Holds compile-time integer drawable resource ids as public static final constants inside the
 * nested DrawableIds class, so callers refer to images by name instead of by raw number.
 */
package com.lannetro.common;

public final class ResourceIds {
    /**
     * DrawableIds is a static nested class, so its constants are reached as
     * ResourceIds.DrawableIds.name without any instance of the outer class.
     */
    public static final class DrawableIds {
        /**
         * Static final int fields with literal values are compile-time constants that javac copies
         * into every caller, so a changed value here takes effect in another class only after that
         * class is recompiled.
         */
        public static final int base_empty_icon = 2131623943;

        public static final int base_empty_refresh_blue_icon = 2131623944;

        public static final int base_empty_refresh_blue_press_icon = 2131623945;

        public static final int ic_no_content = 2131624055;

        public static final int ic_no_network = 2131624057;

        public static final int ic_no_followers = 2131624056;

        public static final int ic_nothing = 2131624058;

        public static final int base_login_error_tip = 2131623946;

        public static final int arrow_double_r = 2131623940;

        public static final int ic_base_close = 2131624010;
        public static final int ic_share_xshare = 2131624072;

        public static final int bg_recommend_top = 2131623959;

        public static final int upload_error_image = 2131624176;

        //constellation
        public static final int ic_constellation_ari = 2131624018;
        public static final int ic_constellation_tau = 2131624027;
        public static final int ic_constellation_gem = 2131624021;
        public static final int ic_constellation_can = 2131624019;
        public static final int ic_constellation_leo = 2131624022;
        public static final int ic_constellation_vir = 2131624028;
        public static final int ic_constellation_lib = 2131624023;
        public static final int ic_constellation_sco = 2131624026;
        public static final int ic_constellation_sag = 2131624025;
        public static final int ic_constellation_cap = 2131624020;
        public static final int ic_constellation_aqu = 2131624017;
        public static final int ic_constellation_pis = 2131624024;
    }
}
