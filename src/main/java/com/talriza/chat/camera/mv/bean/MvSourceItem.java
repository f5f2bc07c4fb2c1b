/*
 * Serializable base item for one source slot, with plain getters and setters and no validation.
 * MvMediaConfig extends it and copies every field through its copy constructor. The crop activity
 * reads the size fields as a fallback clip size. It treats an id field as a layer only when it is
 * non-empty, and it branches on getMt() equal to 1.
 */
package com.talriza.chat.camera.mv.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class MvSourceItem implements Serializable {
    private int ty;
    private int w;
    private int h;
    /**
     * A non-empty value makes the crop screen add a foreground overlay over the image; null or
     * empty adds none.
     */
    private String fgId;
    /**
     * A non-empty value makes the crop screen add a background overlay under the image.
     */
    private String bgId;
    private int op;
    private int mt;
    private int crop;
    /**
     * Boxed array, so entries may be null; the setter stores the given reference and makes no
     * copy.
     */
    private Integer[] fillRect;

    public final int getTy() {
        return this.ty;
    }

    public final void setTy(int ty) {
        this.ty = ty;
    }

    public final int getW() {
        return this.w;
    }

    public final void setW(int w) {
        this.w = w;
    }

    public final int getH() {
        return this.h;
    }

    public final void setH(int h) {
        this.h = h;
    }

    public final String getFgId() {
        return this.fgId;
    }

    public final void setFgId(String fgId) {
        this.fgId = fgId;
    }

    public final String getBgId() {
        return this.bgId;
    }

    public final void setBgId(String bgId) {
        this.bgId = bgId;
    }

    public final int getOp() {
        return this.op;
    }

    public final void setOp(int op) {
        this.op = op;
    }

    public final int getMt() {
        return this.mt;
    }

    public final void setMt(int mt) {
        this.mt = mt;
    }

    public final int getCrop() {
        return this.crop;
    }

    public final void setCrop(int crop) {
        this.crop = crop;
    }


    public final Integer[] getFillRect() {
        return this.fillRect;
    }

    public final void setFillRect(Integer[] fillRect) {
        this.fillRect = fillRect;
    }
}
