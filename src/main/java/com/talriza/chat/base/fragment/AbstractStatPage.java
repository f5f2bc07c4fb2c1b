/*
 * Holds a page id, page name and log page type fixed at construction and hands them to the
 * StatPage getters, replacing StatPage's default log page type of 10.
 */
package com.talriza.chat.base.fragment;

import kotlin.Metadata;

@Metadata
public abstract class AbstractStatPage implements StatPage {
    private final int logPageType;
    private final int pagePageId;
    private final String pagePageName;

    /**
     * The argument order differs from the field order, with the log page type last.
     */
    public AbstractStatPage(int pagePageId, String pagePageName, int logPageType) {
        this.pagePageId = pagePageId;
        this.pagePageName = pagePageName;
        this.logPageType = logPageType;
    }

    @Override
    public String getClsName() {
        return this.pagePageName;
    }

    @Override
    public int getPageId() {
        return this.pagePageId;
    }

    @Override
    public int logPageType() {
        return this.logPageType;
    }

    @Override
    public boolean pvEnable() {
        // Page-view tracking is always on here, so StatPage.isTrackable returns true unless a
        // subclass overrides this.
        return true;
    }
}
