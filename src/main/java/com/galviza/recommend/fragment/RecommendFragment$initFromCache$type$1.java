package com.galviza.recommend.fragment;

import com.google.gson.reflect.TypeToken;
import com.galviza.recommend.bean.TabBean;

import java.util.List;

/**
 * An anonymous subclass keeps the generic List<TabBean> type, so Gson can parse the cached JSON
 * into TabBean items.
 */
public final class RecommendFragment$initFromCache$type$1 extends TypeToken<List<? extends TabBean>> {
    RecommendFragment$initFromCache$type$1() {
    }
}
