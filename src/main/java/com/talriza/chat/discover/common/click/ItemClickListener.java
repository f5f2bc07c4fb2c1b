/*
 * Item-click callback from the adapter, plus one more callback for a tag click that receives the
 * view and an object.
 */
package com.talriza.chat.discover.common.click;

import android.view.View;

import com.talriza.chat.base.adapter.ItemClickAdapter;

public interface ItemClickListener extends ItemClickAdapter.OnItemClickListener {
    void onItemTagClick(View view, Object object);
}
