// Stand-in for the Transsion core SDK (com.transsion.core.device.CarrierCode); only the members the app calls.
package com.transsion.core.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.transsion.core.AppContextHolder;

public class CarrierCode {

    /** MCC+MNC of the network operator (for example "46001"), or "" when unknown. */
    public static String getMccMnc() {
        try {
            TelephonyManager tm = (TelephonyManager) AppContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String op = tm == null ? null : tm.getNetworkOperator();
            return op == null ? "" : op;
        } catch (Exception e) {
            return "";
        }
    }
}
