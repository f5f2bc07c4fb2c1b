/*
 * Failure report built by DiscoverViewModel.postPageState; kind names the failing request.
 */
package com.talriza.chat.discover.common.bean;

public class PageState {
    public int code;
    public String message;
    public String viewMore;
    public int position;
    public String detail;
    public int kind;

}
