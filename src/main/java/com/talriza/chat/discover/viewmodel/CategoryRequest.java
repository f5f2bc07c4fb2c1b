/*
 * Immutable, serializable value holder for one content request. All four arguments are fixed in
 * the constructor, so a stored request can be sent again with exactly the same values.
 */
package com.talriza.chat.discover.viewmodel;

import java.io.Serializable;

/**
 * The arguments of one category content request, kept in a retry bean (type 91) so the same
 * request can be sent again.
 */
public class CategoryRequest implements Serializable {
    /**
     * Stored unchecked, so it may be null, for instance for a first page that has no cursor yet.
     */
    private final String cursor;
    private final int categoryId;
    private final int page;
    private final int keyCode;

    public CategoryRequest(String cursor, int categoryId, int page, int keyCode) {
        this.cursor = cursor;
        this.categoryId = categoryId;
        this.page = page;
        this.keyCode = keyCode;
    }

    public String getCursor() {
        return cursor;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getPage() {
        return page;
    }

    public int getKeyCode() {
        return keyCode;
    }
}
