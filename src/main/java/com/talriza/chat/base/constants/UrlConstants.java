/*
 * Fixed default URL schemes and host names, each kept as a public string array.
 */
package com.talriza.chat.base.constants;

/**
 * 协议默认值
 */
public class UrlConstants {

    public static final String[] SCHEMES = {"lannetro", "https", "http"};

    public static final String[] HOSTS = {"deeplink.example", "www.video.example", "s.video.example", "share.video.example", "url.links.example"};

}
