/*
 * Holds the phone number, selected country, send type and related values for one verification
 * step, and can return the country code without its leading plus sign.
 */
package com.talriza.chat.me.login.verification.bean;

import com.talriza.chat.me.login.common.bean.BaseBean;
import com.talriza.chat.me.login.selectcountry.bean.Country;

public class VerificationBean extends BaseBean {

    public static int TYPE_SIGN_UP = 1;
    public static int TYPE_BIND_PHONE = 2;
    public static int TYPE_LOGIN = 3;
    public static int TYPE_RESET_PWD = 4;
    public static int lastType = 0;

    public VerificationBean() {

    }

    public VerificationBean(String phone, Country country, int sendType) {
        this.phone = phone;
        this.country = country;
        this.sendType = sendType;
    }

    public String phone;
    public Country country;
    public int errorCode2;
    public int sendCount;
    public String token;
    public int sendType;

    /**
     * Returns null when no country is set; otherwise it strips the first '+' only when the code
     * starts with it, so "+44" gives "44" and "44" is returned unchanged.
     */
    public String getCountryCode() {
        if (country == null) {
            return null;
        }
        String code = this.country.getCode();
        if (code != null && code.startsWith("+")) {
            return code.replaceFirst("\\+", "");
        }
        return code;
    }
}
