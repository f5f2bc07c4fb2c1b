/*
 * Callback surface that ItemDragCallback uses to apply moves, removals and drag state to the
 * adapter's data.
 */
package com.talriza.chat.ui.activity.image.ui;

public interface ItemMoveListener
{
    
    // 定义onItemMoved方法，用于处理item移动事件
    void onItemMoved(int fromPosition, int toPosition);
    
    // 定义onItemRemoved方法，用于处理item被移除事件
    void onItemRemoved(int position);
    
    // 定义onDragStateChanged方法，用于处理拖拽状态发生变化事件；拖拽开始时为false，结束时为true
    void onDragStateChanged(boolean idle);
    
}
