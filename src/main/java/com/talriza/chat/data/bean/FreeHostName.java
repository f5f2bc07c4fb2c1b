/*
 * Groups five public string fields, one per server role: API, picture, video, upgrade and upload.
 */
package com.talriza.chat.data.bean;

import androidx.annotation.Keep;

@Keep
public class FreeHostName {
     public String apiServer;
     public String picServer;
     public String videoServer;
     public String upgradeServer;
     public String uploadServer;
}
