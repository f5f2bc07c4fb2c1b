/*
 * Colours the text it covers and carries a hashtag object, exposing its id and recommend type;
 * with no hashtag the id is an empty string and the type is 6.
 */
package com.talriza.chat.hashtag.span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import com.lannetro.common.me.bean.HashTagInfo;

public class HashTagSpan extends CharacterStyle implements UpdateAppearance {
    private final int color;
    private final HashTagInfo hashTag;

    public HashTagSpan(int color, HashTagInfo hashTag) {
        this.color = color;
        this.hashTag = hashTag;
    }

    public String getTagId(){
        return hashTag == null ? "" : hashTag.getId();
    }

    public int getRecommendType(){
        return hashTag == null ? 6 : hashTag.getRecommendType();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
    }
}
