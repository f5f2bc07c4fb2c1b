/*
 * Lets the drag callback toggle a cell's cover overlay.
 */
package com.talriza.chat.ui.activity.image.ui;

public interface CoverView
{
    // 显示封面
    void showCover();
    
    // 隐藏封面
    void hideCover();
}
