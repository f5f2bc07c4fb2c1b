/*
 * A serializable holder for a request's background flag, network speed, HTTP duration in
 * milliseconds by name, and a tag, plus a double flag and a request type.
 */
package com.talriza.chat.data.bean;

import java.io.Serializable;

public class PopularReqInfo implements Serializable {
    public boolean isBackground;
    public int netSpeed;
    public long httpTakeTime;
    public String tag;
    public boolean isDouble;
    public int requesttype;

    public PopularReqInfo(){}

    /**
     * The four-argument form leaves isDouble false and requesttype 0.
     */
    public PopularReqInfo(boolean isBackground, int netSpeed, long httpTakeTime, String tag){
        this.isBackground = isBackground;
        this.netSpeed = netSpeed;
        this.httpTakeTime = httpTakeTime;
        this.tag = tag;
    }

    public PopularReqInfo(boolean isBackground, int netSpeed, long httpTakeTime, String tag, boolean isDouble,int requesttype){
        this.isBackground = isBackground;
        this.netSpeed = netSpeed;
        this.httpTakeTime = httpTakeTime;
        this.tag = tag;
        this.isDouble = isDouble;
        this.requesttype = requesttype;
    }

}
