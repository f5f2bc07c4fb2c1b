// Stand-in for the Transsion Athena SDK (com.transsion.athena.data.EventData).
package com.transsion.athena.data;

public class EventData {
    public long appId;
    public String content;
}
