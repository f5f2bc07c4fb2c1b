/*
 * Editable factory that runs every new editable text through the processor, so text placed in an
 * editor already carries hashtag spans for each matched tag.
 */
package com.talriza.chat.hashtag;

import android.text.Editable;

public class HashTagEditableFactory extends Editable.Factory{

    private HashTagProcessor processor;

    public HashTagEditableFactory(HashTagProcessor processor) {
        this.processor = processor;
    }

    @Override
    public Editable newEditable(CharSequence source) {
        return processor.buildHighlightedText(source);
    }
}
