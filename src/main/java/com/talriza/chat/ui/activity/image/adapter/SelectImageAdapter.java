/*
 * Feeds a mutable list of SelectableMedia into ImageViewHolder cells and applies drag and swipe
 * edits from ItemDragCallback to that same list. Every bind passes the shared view model and the
 * current select mode, so changing either the list or the mode rebinds all cells. Drag start and
 * end are forwarded to the view model flag that gates thumbnail clicks.
 */
package com.talriza.chat.ui.activity.image.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.ui.activity.image.model.SelectableMedia;
import com.talriza.chat.ui.activity.image.ui.ItemMoveListener;
import com.talriza.chat.ui.activity.image.ui.PickerHost;
import com.talriza.chat.ui.activity.image.ui.fragment.MediaPickerViewModel;

import java.util.Collections;
import java.util.List;

public class SelectImageAdapter extends RecyclerView.Adapter<ImageViewHolder> implements ItemMoveListener
{
    private Context                     context;
    private List<SelectableMedia>      items;
    private int                         itemWidth;
    private int                         imageSize;
    private MediaPickerViewModel        viewModel;
    private final PickerHost            host;
    private boolean                     selectMode;
    
    public SelectImageAdapter(Context context, List<SelectableMedia> items, int itemWidth, int imageSize, MediaPickerViewModel viewModel, PickerHost host) 
    {
        this.context = context;
        this.items = items;
        this.itemWidth = itemWidth;
        this.imageSize = imageSize;
        this.viewModel = viewModel;
        this.host = host;
    }
    
    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
    {
        return createHolder(parent, viewType);
    }
    
    public ImageViewHolder createHolder(ViewGroup parent, int viewType) 
    {
        // Inflating with a null parent gives the item view no LayoutParams, so the holder builds
        // them from itemWidth and imageSize.
        return new ImageViewHolder(View.inflate(context, R.layout.item_pick_dialog, null), itemWidth, imageSize, host);
    }
    
    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) 
    {
        bindHolder(holder, position);
    }
    
    public void bindHolder(ImageViewHolder holder, int position) 
    {
        holder.bind(items.get(position), viewModel, selectMode);
    }
    
    @Override
    public int getItemCount() 
    {
        // A null list shows no cells, so bindHolder is never reached with it.
        return (items == null) ? 0 : items.size();
    }
    
    public void setItems(List<SelectableMedia> items) 
    {
        this.items = null;
        this.items = items;
        notifyDataSetChanged();
    }
    
    @Override
    public void onItemMoved(int fromPosition, int toPosition) 
    {
        notifyItemMoved(fromPosition, toPosition);
        // Collections.swap exchanges the two entries in the list held by reference from the
        // constructor or setItems.
        Collections.swap(items, fromPosition, toPosition);
    }
    
    @Override
    public void onItemRemoved(int position) 
    {
        // Removes from the held list first so the count is already reduced when RecyclerView is
        // told.
        items.remove(position);
        notifyItemRemoved(position);
    }
    
    @Override
    public void onDragStateChanged(boolean idle) 
    {
        if (viewModel != null) 
        {
            // idle is false while a drag runs and true after it; the holder refuses clicks while
            // the flag is false.
            viewModel.setFlag(idle);
        }
    }
    
    public void setSelectMode(boolean selectMode) 
    {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }
}
