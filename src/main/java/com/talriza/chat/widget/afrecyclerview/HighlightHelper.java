/*
 * Holds an item-provider variant for highlighting that fills in the click contract from its own
 * methods. Its rows are always enabled, and their clickable ids are the highlight ids.
 */
package com.talriza.chat.widget.afrecyclerview;

/**
 * Highlighting of list rows: an adapter names, per item, the ids of the views to highlight.
 */
public class HighlightHelper {

    /** The row provider of AfRecyclerAdapter under its other name: highlighted ids are the clickable ids. */
    public interface HighlightProvider<T> extends AfRecyclerAdapter.ItemProvider<T> {
        Object getItemAt(int position);

        int[] getHighlightIds(Object item);

        default boolean isEnabled() {
            return true;
        }

        /**
         * Passes the typed item to getHighlightIds(Object), so an implementer writes only getItem,
         * getItemAt and getHighlightIds.
         */
        default int[] getViewIds(T item) {
            return getHighlightIds(item);
        }
    }

    /**
     * There are no instances; the class only namespaces the interface.
     */
    private HighlightHelper() {
    }
}
