// Stand-in for the Transsion Athena SDK (com.transsion.athena.data.AppIdData).
package com.transsion.athena.data;

public class AppIdData {
    public long appId;
    public int count;
}
