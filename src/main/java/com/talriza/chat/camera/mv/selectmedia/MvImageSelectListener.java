/*
 * Two callbacks that receive a chosen SelectableMedia: one for a plain selection, one asking for a
 * crop.
 */
package com.talriza.chat.camera.mv.selectmedia;

import com.talriza.chat.ui.activity.image.model.SelectableMedia;

import kotlin.Metadata;

@Metadata
public interface MvImageSelectListener {
    void onImageSelected(SelectableMedia selectableMedia);

    void cropImage(SelectableMedia selectableMedia);
}
