/*
 * Translates ItemTouchHelper drags and swipes into ItemMoveListener calls and toggles the affected
 * holder's cover. Drag start is reported when long-press dragging is queried, and drag end when
 * the view is cleared. Every holder given to it must implement CoverView, or the casts fail.
 */
package com.talriza.chat.ui.activity.image.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.util.DeviceUtils;

public class ItemDragCallback extends ItemTouchHelper.Callback
{
    
    private final ItemMoveListener listener;
    
    // 构造函数，用于实例化ItemDragCallback类
    public ItemDragCallback(ItemMoveListener listener)
    {
        // 将传入的listener赋值给成员变量
        this.listener = listener;
    }
    
    // 返回拖拽与滑动方向标志
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // The first argument is the drag direction mask, the second the swipe mask.
        return makeMovementFlags(12, 48);
    }
    
    // 仅允许同类型的item互换位置
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target)
    {
        if (source.getItemViewType() != target.getItemViewType())
        {
            return false;
        }
        
        // Returning true tells ItemTouchHelper the move was applied, so it continues from the
        // target position.
        listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled()
    {
        return true;
    }
    
    // 移除对应的item
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {
        listener.onItemRemoved(viewHolder.getAdapterPosition());
    }
    
    // 振动提示，并通知拖拽开始
    @Override
    public boolean isLongPressDragEnabled()
    {
        // Runs on each query from ItemTouchHelper, vibrating and setting the listener to non-idle;
        // clearView restores idle.
        DeviceUtils.vibrate(VshowApplication.getInstance().getApplicationContext(), 500);
        listener.onDragStateChanged(false);
        return true;
    }
    
    // 非空闲状态时显示封面
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
    {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE)
        {
            ((CoverView)viewHolder).showCover();
        }
        // super still runs for every state, including idle, where no cover change is made here.
        super.onSelectedChanged(viewHolder, actionState);
    }
    
    // 恢复item的状态，隐藏封面并通知拖拽结束
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        super.clearView(recyclerView, viewHolder);
        
        ((CoverView)viewHolder).hideCover();
        
        listener.onDragStateChanged(true);
    }
    
}
