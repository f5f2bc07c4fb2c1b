/*
 * View contract that receives list-count info on success, or an error code, message and source.
 */
package com.talriza.chat.me.person.me.protocol;

import com.lannetro.common.me.bean.AfListNumInfo;

public interface MeView {

    void showListNumInfo(AfListNumInfo uploadedCount);

    void showError(int code, String msg, int source);

}
