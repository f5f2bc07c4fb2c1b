/*
 * Carries the country, phone number, verification code and device id for a phone login request,
 * together with further result fields such as the check result, nonce and ticket.
 */
package com.talriza.chat.me.login.common.bean;

import com.talriza.chat.me.login.selectcountry.bean.Country;

public class PhoneLoginBean extends BaseBean {
    public Country country;
    public String phone;
    public String verifyCode;
    public String deviceId;

    public PhoneCheckBean checkResult;
    public int sendType;
    public boolean registered;
    public String nonce;
    public String ticket;

    public PhoneLoginBean(Country country, String phone, String verifyCode) {
        this.country = country;
        this.phone = phone;
        this.verifyCode = verifyCode;
    }

    public PhoneLoginBean() {

    }

    /**
     * Returns the country's code without its leading plus, so "+44" becomes "44". A code without a
     * plus comes back unchanged, and a null country or null code gives null.
     */
    public String getCountryCode() {
        if (null == country) {
            return null;
        }
        String pcc = country.getCode();
        if (pcc != null && pcc.startsWith("+")) {
            return pcc.replaceFirst("\\+", "");
        } else {
            return pcc;
        }
    }
}
