/*
 * Groups the interfaces that connect a list's rows to click handling. An item provider supplies
 * the row object and the child view ids that get their own clicks. A click listener receives the
 * view, that id, the item and its position.
 */
package com.talriza.chat.widget.afrecyclerview;

import android.view.View;

/**
 * The contracts between an AfRecyclerView list, its adapter and its click handling.
 */
public final class AfRecyclerAdapter {

    /**
     * There are no instances; the class only namespaces the two interfaces.
     */
    private AfRecyclerAdapter() {
    }

    /**
     * Gives RecyclerItemClickListener the item of a row and the ids of its clickable child views.
     */
    public interface ItemProvider<T> {
        /** False while clicks on the rows are to be ignored. */
        boolean isEnabled();

        /**
         * Returns the row object for an adapter position.
         */
        T getItem(int position);

        /** Ids of the child views that report their own clicks; null or empty for none. */
        int[] getViewIds(T item);
    }

    public interface OnItemClickListener<T> {
        /**
         * @param viewId the id of the clicked child view from getViewIds, or 0 for the row itself
         * @return true when the click was handled
         */
        boolean onItemClick(View view, int viewId, T item, int position);
    }
}
