/*
 * Plain holder pairing an ImageView with the SelectableMedia it displays; both fields are public
 * and reassignable.
 */
package com.talriza.chat.ui.activity.image.model;

import android.widget.ImageView;

public class ImageItemPair
{
    
    public ImageView imageView;
    public SelectableMedia item;
    
    /**
     * 
     * 构造函数，初始化图片视图和媒体条目
     * 
     * @param imageView 图片视图
     * @param item 媒体条目
     * 
     */
    public ImageItemPair(ImageView imageView, SelectableMedia item)
    {
        this.imageView = imageView;
        this.item = item;
    }
    
}
