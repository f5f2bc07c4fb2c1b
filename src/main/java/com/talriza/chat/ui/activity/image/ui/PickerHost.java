/*
 * Empty marker type passed through the adapter into each holder.
 */
package com.talriza.chat.ui.activity.image.ui;

public interface PickerHost {
}
