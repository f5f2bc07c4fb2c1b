/*
 * Plain serializable holder of page-view fields. All fields are public and start unset (pageId 0,
 * the strings null), so senders fill in only the ones that apply.
 */
package com.talriza.chat.base.log;

import java.io.Serializable;

/**
 * Page-view and report data handed to the LogManager delegate.
 */
public class PageLogData implements Serializable {
    public int pageId;
    public String tabName;
    public String categoryId;
    public String mvId;
    public String objectId;
    public String source;
    public String sourceId;
    public String sourceType;
    public String enterType;
    public String recId;
    public String recAlg;
}
