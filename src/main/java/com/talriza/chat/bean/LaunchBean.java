/*
 * Holds six ActionBean values, each read and written only through its own plain getter and setter
 * with no checks, so every field stays null until something sets it.
 */
package com.talriza.chat.bean;

import androidx.annotation.Keep;
@Keep
public final class LaunchBean {

    /**
     * Each field is an independent slot: none is derived from another, and no code here reads one
     * to fill another.
     */
    private ActionBean status_saver_guide_type;

    private ActionBean ins_fb_guide_type;

    private ActionBean home_page_show_type;

    private ActionBean status_browser_page_type;

    private ActionBean status_download_page_type;

    private ActionBean mv_show_type;


    public final ActionBean getStatus_saver_guide_type() {
        return status_saver_guide_type;
    }

    public final void setStatus_saver_guide_type(ActionBean status_saver_guide_type) {
        this.status_saver_guide_type = status_saver_guide_type;
    }

    public final ActionBean getIns_fb_guide_type() {
        return ins_fb_guide_type;
    }

    public final void setIns_fb_guide_type(ActionBean ins_fb_guide_type) {
        this.ins_fb_guide_type = ins_fb_guide_type;
    }

    public final ActionBean getHome_page_show_type() {
        return home_page_show_type;
    }

    public final void setHome_page_show_type(ActionBean home_page_show_type) {
        this.home_page_show_type = home_page_show_type;
    }

    public final ActionBean getStatus_browser_page_type() {
        return status_browser_page_type;
    }

    public final void setStatus_browser_page_type(ActionBean status_browser_page_type) {
        this.status_browser_page_type = status_browser_page_type;
    }

    public final ActionBean getStatus_download_page_type() {
        return status_download_page_type;
    }

    public final void setStatus_download_page_type(ActionBean status_download_page_type) {
        this.status_download_page_type = status_download_page_type;
    }

    public final ActionBean getMv_show_type() {
        return mv_show_type;
    }

    public final void setMv_show_type(ActionBean mv_show_type) {
        this.mv_show_type = mv_show_type;
    }
}
