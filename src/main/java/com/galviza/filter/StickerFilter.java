package com.galviza.filter;

/**
 * A sticker as the caller sets it up: one picture (type 7) or a picture sequence (dynamic
 * sticker), with its position, scale and rotation. setSticker copies these into the VideoFilter
 * sticker fields.
 */
public class StickerFilter extends VideoFilter {

    private String bitmap;
    private String[] bitmaps;
    private float positionX;
    private float positionY;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float rotation;

    public StickerFilter() {
        super("sticker", FILTER_TYPE_STICKER);
    }

    public StickerFilter(String name, int type) {
        super(name, type);
    }

    public String getBitmap() {
        return bitmap;
    }

    public void setBitmap(String bitmap) {
        this.bitmap = bitmap;
    }

    public String[] getBitmaps() {
        return bitmaps;
    }

    public void setBitmaps(String[] bitmaps) {
        this.bitmaps = bitmaps;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public void setPosition(float x, float y) {
        this.positionX = x;
        this.positionY = y;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScale(float x, float y) {
        this.scaleX = x;
        this.scaleY = y;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
