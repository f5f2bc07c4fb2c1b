/*
 * Read-only serializable asset record: it has no setters and no constructor that assigns fields,
 * so its values come from outside the class, such as deserialization. @Keep stops code shrinking
 * from removing or renaming it and its members.
 */
package com.talriza.chat.camera.mv.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public final class MvAssetsItem implements Serializable {
    private String id;
    private int e;

    private int w;
    private int h;
    private String u;
    private String p;

    public final String getId() {
        return this.id;
    }

    public final int getW() {
        return this.w;
    }

    public final int getH() {
        return this.h;
    }

    public final String getU() {
        return this.u;
    }

    public final String getP() {
        return this.p;
    }

    public final int getE() {
        return this.e;
    }
}
