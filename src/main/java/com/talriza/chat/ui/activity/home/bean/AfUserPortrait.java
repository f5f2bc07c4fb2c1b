/*
 * Wraps a string map of user portrait entries that can be replaced, extended with a promotion
 * code, cleared or checked for content.
 */
package com.talriza.chat.ui.activity.home.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@Keep
public class AfUserPortrait implements Serializable {

    private Map<String, String> mPortrait = null;

    /**
     * Stores the caller's map itself, so later setPromotionCode or clear calls change that same
     * map.
     */
    public void setPortrait(Map<String, String> portraitMap) {
        mPortrait = portraitMap;
    }

    public Map<String, String> getPortrait() {
        return mPortrait;
    }

    public void setPromotionCode(String promotionCode){
        if (mPortrait == null){
            mPortrait = new HashMap<>();
        }
        mPortrait.put("DeepLinkPromotionCode",promotionCode);
    }

    public void clear(){
        if (mPortrait != null){
            mPortrait.clear();
        }
    }

    public boolean hasPortrait(){
        return (mPortrait != null) && (mPortrait.size() > 0);
    }
}
