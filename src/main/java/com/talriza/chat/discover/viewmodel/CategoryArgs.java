/*
 * Immutable, serializable value holder: the three request arguments are fixed by the constructor
 * and only read back through getters.
 */
package com.talriza.chat.discover.viewmodel;

import java.io.Serializable;

/**
 * The arguments of one category page request (page, id, type), kept in a retry bean (type 91).
 */
public class CategoryArgs implements Serializable {
    private final int page;
    private final int categoryId;
    /**
     * Stored as given; the constructor does not check for null or empty values.
     */
    private final String categoryType;

    public CategoryArgs(int page, int categoryId, String categoryType) {
        this.page = page;
        this.categoryId = categoryId;
        this.categoryType = categoryType;
    }

    public int getPage() {
        return page;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryType() {
        return categoryType;
    }
}
