/*
 * Display side of title editing; its showError takes no business code, unlike the other views.
 */
package com.talriza.chat.collect.common.protocal;

public interface MusicTitleEditView {
    void showError(int requestCode, String message);
    void showUpdated();
}
