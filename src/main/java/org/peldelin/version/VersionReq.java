/*
 * Holds the upgrade-check payload that Gson serializes: a body with package name, version code,
 * channel and network type, and a head with a signature over those body values and a fixed client
 * type. @Keep stops the build shrinker from removing or renaming these classes and fields, so the
 * JSON field names stay as written.
 */
package org.peldelin.version;

import androidx.annotation.Keep;

import org.peldelin.util.sign.SignUtils;

@Keep
public class VersionReq {
    public ReqHead reqHead;
    public ReqBodyUpdate reqBody;

    public VersionReq(String packageName, String cversion, String channel, String netType) {
        ReqBodyUpdate reqBodyUpdate = new ReqBodyUpdate();
        reqBodyUpdate.packageName = packageName;
        reqBodyUpdate.cversion = cversion;
        reqBodyUpdate.channel = channel;
        reqBodyUpdate.netType = netType;

        ReqHead reqHead = new ReqHead();
        // The signature is computed once, here; changing body fields afterward leaves it stale.
        reqHead.sign = getHeadSign(reqBodyUpdate);
        this.reqBody = reqBodyUpdate;
        this.reqHead = reqHead;
    }

    private String getHeadSign(ReqBodyUpdate reqBody) {
        if (reqBody == null) {
            return null;
        }
        // Example of the signed text:
        // "channel=gp&cversion=21051900&packageName=com.lannetro.status&netType=2". A null field
        // appends the text "null".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("channel=").append(reqBody.channel);
        stringBuffer.append("&cversion=").append(reqBody.cversion);
        stringBuffer.append("&packageName=").append(reqBody.packageName);
        stringBuffer.append("&netType=").append(reqBody.netType);

        return SignUtils.sign(stringBuffer.toString());
    }


    @Keep
    public static class ReqHead {
        public String sign;
        public String clientType = "AD";
    }

    @Keep
    public static class ReqBodyUpdate {
        public String packageName;
        public String cversion;
        public String channel;
        public String netType;
    }

}
