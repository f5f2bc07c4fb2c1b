// Stand-in for the Transsion push SDK (com.transsion.push.bean.ConfigInfo); only the members the app reads.
package com.transsion.push.bean;

public class ConfigInfo {

    /** Server push config; intervals in seconds, 0 = not set. */
    public static class Config {
        public int version;
        public int uploadInterval;
        public int mobileUploadInterval;
        public int alarmCheckInterval;
        public int retryInterval;
        public int retryCount;
    }
}
