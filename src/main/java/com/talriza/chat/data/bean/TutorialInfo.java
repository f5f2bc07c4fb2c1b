/*
 * A kept subclass of NewsInfo that adds no members of its own.
 */
package com.talriza.chat.data.bean;

import androidx.annotation.Keep;

@Keep
public class TutorialInfo extends NewsInfo {

    public TutorialInfo() {

    }

}
