/*
 * Adapts RecommendAdapter2 to the search screen. It wraps an OnUserClickListener into the base
 * adapter's RecommendClickListener and exposes the base append and clear calls under search-side
 * names. Callers set a listener once, then append result pages with the current keyword and clear
 * the rows when a new search starts.
 */
package com.talriza.chat.discover.search.adapter;

import android.content.Context;
import android.view.View;

import com.lannetro.common.me.bean.AfUserInfo;
import com.talriza.chat.discover.adapter.RecommendAdapter2;

import java.util.List;

/**
 * User rows of the general search results: the recommend user list in search mode (the keyword is
 * highlighted), with row taps and the row action (follow) passed to an {@link OnUserClickListener}.
 */
public class UserAdapter extends RecommendAdapter2 {

    public interface OnUserClickListener {
        void onUserClick(View v, AfUserInfo userInfo);

        void onUserActionClick(View v, AfUserInfo userInfo);
    }

    public UserAdapter(List<AfUserInfo> list, Context context) {
        super(list, context);
    }

    public void setClickListener(final OnUserClickListener listener) {
        // A null listener is passed on as null instead of being wrapped, because a wrapper would
        // dereference it on the first tap. Each non-null call builds a new wrapper that maps
        // onFollowClick to onUserActionClick.
        setClickListener(listener == null ? null : new RecommendClickListener() {
            @Override
            public void onUserClick(View view, AfUserInfo info) {
                listener.onUserClick(view, info);
            }

            @Override
            public void onFollowClick(View view, AfUserInfo info) {
                listener.onUserActionClick(view, info);
            }
        });
    }

    public void addData(List<AfUserInfo> list, String keyword) {
        // The keyword travels with each page of rows, so every appended batch carries the search
        // term it was fetched for.
        appendUsers(list, keyword);
    }

    public void clearData() {
        clearUsers();
    }
}
