/*
 * Runs portrait matting on a Bitmap by creating its own offscreen EGL surface the size of the
 * bitmap. It uploads the bitmap as a texture, lets ImageMattingManager produce a matted texture,
 * and reads that texture's pixels back into a new Bitmap of the same size. Everything it creates
 * is released before it returns, on the failure path too. The other two static methods pass
 * straight through to PngUtil and BitmapUtil.
 */
package com.galviza.lannetro.effect.matting;

import android.content.Context;
import android.graphics.Bitmap;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.galviza.lannetro.process.utils.PngUtil;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.gles.EglCore;
import com.galviza.lannetro.tool.opengl.gles.OffscreenSurface;
import com.galviza.lannetro.tool.utils.BitmapUtil;

import java.nio.ByteBuffer;

public class ImageMattingUtil {
    /**
     * 抠图
     */
    public static Bitmap mattingProcess(Context context, Bitmap srcBitmap) {
        if (srcBitmap == null) {
            return null;
        }

        int bitMapW = srcBitmap.getWidth();
        int bitMapH = srcBitmap.getHeight();
        // flag 2: try GLES3
        EglCore eglCore = new EglCore(null, 2);
        OffscreenSurface offscreenSurface = new OffscreenSurface(eglCore, bitMapW, bitMapH);
        ImageMattingManager mattingManager = new ImageMattingManager(context);
        // The context is made current before matting init and before any texture work, so the GL
        // calls below target this offscreen surface.
        offscreenSurface.makeCurrent();
        // Any nonzero init code counts as failure: the manager, the surface and the EGL core are
        // released in that order and null is returned.
        if (mattingManager.initPortraitMatting() != 0) {
            //effect init error
            mattingManager.release();
            offscreenSurface.release();
            eglCore.release();
            return null;
        }

        int originTextureId;
        int effectTextureId;
        Bitmap finalBitmap;

        originTextureId = GlUtil.createImageTexture(srcBitmap);
        // Rotation 0 is passed because the bitmap is uploaded as it is. The wrapper returns either
        // the matted texture or, if no mask was detected, the original texture id unchanged.
        effectTextureId = mattingManager.detectMatting(originTextureId, bitMapW, bitMapH, BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0);

        // Pixels are read back before mattingManager.release(), because that release destroys the
        // render that produced effectTextureId.
        ByteBuffer byteBuffer = GlUtil.readPixelsBuffer(effectTextureId, bitMapW, bitMapH);
        finalBitmap = BitmapUtil.getBitmapFromBuffer(byteBuffer, bitMapW, bitMapH);

        mattingManager.release();
        // This method deletes the source texture because it created it in createImageTexture
        // above.
        GlUtil.deleteTextureId(new int[]{originTextureId});
        offscreenSurface.swapBuffers();
        // The surface is released before the EGL core it was created on.
        offscreenSurface.release();
        eglCore.release();
        return finalBitmap;
    }

    /**
     * 存储bitmap
     */
    public static int saveBitmap(String fileName, Bitmap bitmap) {
        return PngUtil.savePngFromBitmap(fileName, bitmap);
    }

    /**
     * 裁剪stickerBitmap
     * 裁剪视图显示图片中的有效区域，并且转成正方形
     */
    public static Bitmap cutStickerBitmap(Bitmap origin, boolean isEmoji) {
        return BitmapUtil.cutStickerBitmap(origin, isEmoji);
    }
}
