/*
 * View contract for a person page: a recommended user list, list counts, follow state, a text
 * message, and errors carrying a source code.
 */
package com.talriza.chat.me.person.protocol;

import com.lannetro.common.me.bean.AfListNumInfo;
import com.lannetro.common.me.bean.AfUserInfo;

import java.util.List;

public interface PersonView {
    void showUserList(List<AfUserInfo> users);

    void showListNumInfo(AfListNumInfo listNumInfo);

    void showFollowStatus(boolean followed);

    void showMessage(String message);

    void showError(int code, String msg, int source);
}
