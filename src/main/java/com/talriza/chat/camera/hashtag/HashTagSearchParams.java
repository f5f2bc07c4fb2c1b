package com.talriza.chat.camera.hashtag;

import java.io.Serializable;

/**
 * The arguments of one hashtag suggestion search, kept in a retry bean (type 101) so the search
 * can be sent again.
 */
public class HashTagSearchParams implements Serializable {
    private final String searchWord;
    private final int startIndex;
    private final int page;

    public HashTagSearchParams(String searchWord, int startIndex, int page) {
        this.searchWord = searchWord;
        this.startIndex = startIndex;
        this.page = page;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getPage() {
        return page;
    }
}
