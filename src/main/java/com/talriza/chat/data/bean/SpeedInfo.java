/*
 * A mutable record of one download speed sample: URL, IP, speed, byte count, duration and network
 * type.
 */
package com.talriza.chat.data.bean;

public class SpeedInfo {
    public String url;
    public String headers;
    public long speed;
    public String ip;
    public long downBytes;
    public long timeInMs;
    public String vid;
    public String netType;

    /**
     * The constructor does not set these four fields or headers and vid; they stay 0 or null until
     * assigned.
     */
    public long downStartTime;
    public long downDoneTime;
    public long doneFileSize;
    public long startFileSize;

    public SpeedInfo(String url,String ip,long speed,long downBytes,
                     long timeInMs,String type){
        this.url = url;
        this.ip = ip;
        this.speed = speed;
        this.downBytes = downBytes;
        this.timeInMs = timeInMs;
        this.netType = type;
    }
}
