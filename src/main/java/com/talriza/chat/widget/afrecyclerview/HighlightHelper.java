package com.talriza.chat.widget.afrecyclerview;

/**
 * Highlighting of list rows: an adapter names, per item, the ids of the views to highlight.
 */
public class HighlightHelper {

    public interface HighlightProvider {
        Object getItemAt(int position);

        int[] getHighlightIds(Object item);
    }

    private HighlightHelper() {
    }
}
