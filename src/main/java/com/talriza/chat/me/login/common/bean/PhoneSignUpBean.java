/*
 * Holds the country, phone number, password, code and sms token used for a phone sign-up.
 */
package com.talriza.chat.me.login.common.bean;

import com.talriza.chat.me.login.selectcountry.bean.Country;

public class PhoneSignUpBean extends BaseBean {
    public Country country;
    public String phone;
    public String password;
    public String code;
    public String smsToken;

    public PhoneSignUpBean(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }

    public PhoneSignUpBean() {

    }
}
