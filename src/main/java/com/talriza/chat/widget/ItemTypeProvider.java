/*
 * Each entry reports its own row type for the adapter's layout choice.
 */
package com.talriza.chat.widget;

/**
 * A list entry that tells its adapter which row layout it needs.
 */
public interface ItemTypeProvider {
    int getItemType();
}
