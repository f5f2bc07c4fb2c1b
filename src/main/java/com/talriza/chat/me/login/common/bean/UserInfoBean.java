/*
 * Serializable holder of a user's avatar URL, country, nickname, email and password.
 */
package com.talriza.chat.me.login.common.bean;

import java.io.Serializable;

import com.talriza.chat.me.login.selectcountry.bean.Country;

public class UserInfoBean implements Serializable {
    public String avatarUrl;
    public Country country;
    public String nickname;
    public String email;
    public String password;
}
