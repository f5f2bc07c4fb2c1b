// Stand-in for the Transsion Athena SDK (com.transsion.athena.core.net.request.CommonParams).
package com.transsion.athena.core.net.request;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/** The common request fields (device model, OS version) as a JSON object. */
public class CommonParams {

    public static JSONObject build() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("model", String.valueOf(Build.MODEL));
        json.put("os", String.valueOf(Build.VERSION.SDK_INT));
        return json;
    }
}
