/*
 * Packs a category into bits 8 and up and a subtype into the low byte; for example,
 * TYPE_STICKER_3D is 0x100 | 0x03 = 0x103.
 */
package com.galviza.lannetro.effect.items;

public interface StickerContract {
    int OFFSET = 8;
    int MASK = 0xffffff << OFFSET;
    int TYPE_STICKER = 0x01 << OFFSET;
    int TYPE_ANIMOJI = 0x2 << OFFSET;
    int TYPE_ARSCAN = 0x3 << OFFSET;
    int TYPE_STICKER_2D = TYPE_STICKER | 0x01;
    int TYPE_STICKER_COMPLEX = TYPE_STICKER | 0x02;
    int TYPE_STICKER_3D = TYPE_STICKER | 0x03;
}
