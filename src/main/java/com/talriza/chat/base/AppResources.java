/*
 * Groups the base module's resource ids by kind in nested classes so its views and dialogs resolve
 * them through the app's generated R. Every field copies an R value when the class loads; the
 * int[] styleable entries are the very arrays R holds, not copies.
 */
package com.talriza.chat.base;

import com.lannetro.status.R;

/**
 * The resources of the former base module, by kind, pointing at the app's R.
 */
public final class AppResources {

    private AppResources() {
    }

    /**
     * View ids for findViewById; a lookup returns null unless the inflated layout contains that
     * id.
     */
    public static final class ResId {
        public static final int app_empty_view = R.id.app_empty_view;
        public static final int base_dialog_message = R.id.base_dialog_message;
        public static final int base_img_loading = R.id.base_img_loading;
        public static final int make_video = R.id.make_video;
        public static final int network_error_content = R.id.network_error_content;
        public static final int network_error_prompt = R.id.network_error_prompt;
        public static final int retry_connect = R.id.retry_connect;
        public static final int tv_cancel = R.id.tv_cancel;
    }

    /**
     * Layout ids for inflating the base dialogs and the empty-video and network-error fragments.
     */
    public static final class ResLayout {
        public static final int base_dialog_loading = R.layout.base_dialog_loading;
        public static final int base_dialog_progress = R.layout.base_dialog_progress;
        public static final int base_layout_message_dialog = R.layout.base_layout_message_dialog;
        public static final int fragment_empty_video = R.layout.fragment_empty_video;
        public static final int fragment_network_error_2 = R.layout.fragment_network_error_2;
    }

    /**
     * A style resource id; the theme it names is resolved only when a Context applies it.
     */
    public static final class ResStyle {
        public static final int Base_Theme_LargeDialog = R.style.Base_Theme_LargeDialog;
    }

    /**
     * Each int[] is passed to obtainStyledAttributes, and each plain int is an index into the
     * resulting TypedArray, valid only with the array whose name prefixes it.
     */
    public static final class ResStyleable {
        public static final int[] AppEmptyView = R.styleable.AppEmptyView;
        /**
         * For example, a TypedArray from AppEmptyView is read at AppEmptyView_empty_icon; using
         * that index on the NetworkConnectionErrorView result would read a different attribute or
         * the default.
         */
        public static final int AppEmptyView_empty_icon = R.styleable.AppEmptyView_empty_icon;
        public static final int AppEmptyView_empty_icon_margin_bottom = R.styleable.AppEmptyView_empty_icon_margin_bottom;
        public static final int AppEmptyView_empty_icon_margin_top = R.styleable.AppEmptyView_empty_icon_margin_top;
        public static final int AppEmptyView_empty_refresh_height = R.styleable.AppEmptyView_empty_refresh_height;
        public static final int AppEmptyView_empty_refresh_icon = R.styleable.AppEmptyView_empty_refresh_icon;
        public static final int AppEmptyView_empty_refresh_icon_margin_end = R.styleable.AppEmptyView_empty_refresh_icon_margin_end;
        public static final int AppEmptyView_empty_refresh_text = R.styleable.AppEmptyView_empty_refresh_text;
        public static final int AppEmptyView_empty_refresh_text_color = R.styleable.AppEmptyView_empty_refresh_text_color;
        public static final int AppEmptyView_empty_refresh_text_size = R.styleable.AppEmptyView_empty_refresh_text_size;
        public static final int AppEmptyView_empty_refresh_width = R.styleable.AppEmptyView_empty_refresh_width;
        public static final int AppEmptyView_empty_text = R.styleable.AppEmptyView_empty_text;
        public static final int AppEmptyView_empty_text_color = R.styleable.AppEmptyView_empty_text_color;
        public static final int AppEmptyView_empty_text_margin_bottom = R.styleable.AppEmptyView_empty_text_margin_bottom;
        public static final int AppEmptyView_empty_text_margin_top = R.styleable.AppEmptyView_empty_text_margin_top;
        public static final int AppEmptyView_empty_text_size = R.styleable.AppEmptyView_empty_text_size;
        public static final int AppEmptyView_empty_type = R.styleable.AppEmptyView_empty_type;
        /**
         * NetworkConnectionErrorView's array with its two indices, action_style and error_style;
         * the same pairing rule applies to them.
         */
        public static final int[] NetworkConnectionErrorView = R.styleable.NetworkConnectionErrorView;
        public static final int NetworkConnectionErrorView_action_style = R.styleable.NetworkConnectionErrorView_action_style;
        public static final int NetworkConnectionErrorView_error_style = R.styleable.NetworkConnectionErrorView_error_style;
    }

    /**
     * Dimension resource ids, not sizes; a Resources call such as getDimensionPixelSize turns them
     * into pixels for the current density.
     */
    public static final class ResDimen {
        public static final int base_empty_top_margin_b = R.dimen.base_empty_top_margin_b;
        public static final int commen_empty_txt_bottom_margin = R.dimen.commen_empty_txt_bottom_margin;
        public static final int default_status_bar_height = R.dimen.default_status_bar_height;
        public static final int net_layout_def_txt_size = R.dimen.net_layout_def_txt_size;
        public static final int recorder_router_net_layout_txt_size = R.dimen.recorder_router_net_layout_txt_size;
    }

    /**
     * Color resource ids, not ARGB values; resolve them through a Context before painting, or the
     * id's number would be drawn as a color.
     */
    public static final class ColorRes {
        public static final int black = R.color.black;
        public static final int black_60_p = R.color.black_60_p;
        public static final int white = R.color.white;
        public static final int white_60_p = R.color.white_60_p;
    }

    /**
     * Despite the class name these are string resource ids, resolved with getString.
     */
    public static final class CommonErrorType {
        public static final int base_network_unavailable = R.string.base_network_unavailable;
        public static final int base_token_expired = R.string.base_token_expired;
        public static final int launch_camera_prompt = R.string.launch_camera_prompt;
        public static final int make_videos = R.string.make_videos;
        public static final int network_error = R.string.network_error;
        public static final int no_internet = R.string.no_internet;
        public static final int refresh = R.string.refresh;
        public static final int retry = R.string.retry;
        public static final int try_connect_prompt = R.string.try_connect_prompt;
    }

    public static final class ResDrawable {
        public static final int img_default_load_failed = R.drawable.img_default_load_failed;
    }

    /**
     * An anim resource id; it becomes an Animation only when loaded through a Context.
     */
    public static final class ResAnim {
        public static final int base_anim_rotate = R.anim.base_anim_rotate;
    }
}
