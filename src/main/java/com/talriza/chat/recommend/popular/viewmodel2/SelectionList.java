/*
 * Holds option names, optional ids and a default index; count stores that index, not the array
 * length, and ids stays null with the two-argument constructor.
 */
package com.talriza.chat.recommend.popular.viewmodel2;

public class SelectionList {
    public String[] names;
    public int[] ids;
    public int count;

    public SelectionList(String[] names, int defaultIndex) {
        this.names = names;
        this.count = defaultIndex;
    }

    public SelectionList(String[] names, int[] ids, int defaultIndex) {
        this.names = names;
        this.ids = ids;
        this.count = defaultIndex;
    }
}
