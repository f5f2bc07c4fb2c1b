/*
 * Builds 8-float arrays, two floats per corner, for drawing a rectangle as four corners. The
 * texture variants turn a TextureInfo region into 0..1 coordinates by dividing by the given width
 * and height. The vertex variant builds a rectangle centered on the origin.
 */
package com.galviza.lannetro.mv.utils;

import com.rentevo.mvlibrary.model.TextureInfo;

public class TextureUtil {
    /**
     * Y grows downward here: x=0, y=0, a 50x50 region inside 100x100 gives left 0, right 0.5, top
     * 0, down 0.5. A zero width or height yields infinite or NaN values rather than an exception.
     */
    public static float[] getTextureArray(TextureInfo info ,int width ,int height)
    {
        float[] texture = new float[8] ;

        float left = info.x*1.0f / width ;
        float right = left + (info.width*1.0f) / width ;

        float top = info.y*1.0f / height ;
        float down = top + info.height*1.0f / height ;

        texture[0] = left ;
        texture[1] = top ;

        texture[2] = right ;
        texture[3] = top ;

        texture[4] = left ;
        texture[5] = down ;

        texture[6] = right ;
        texture[7] = down ;
        return texture ;
    }

    /**
     * Flips y as 1 - y/height, so the same 50x50 region gives top 1.0 and down 0.5.
     */
    public static float[] getTextureArray2(TextureInfo info ,int width ,int height)
    {
        float[] texture = new float[8] ;

        float left = info.x*1.0f / width ;
        float right = left + (info.width*1.0f) / width ;

        float top = 1.0f - info.y*1.0f / height ;
        float down = top - info.height*1.0f / height ;

        texture[0] = left ;
        texture[1] = top ;

        texture[2] = right ;
        texture[3] = top ;

        texture[4] = left ;
        texture[5] = down ;

        texture[6] = right ;
        texture[7] = down ;

        return texture ;
    }

    /**
     * Same values as getTextureArray2 but with the lower row first, e.g.
     * (0,0.5),(0.5,0.5),(0,1),(0.5,1).
     */
    public static float[] getMultiColorTextureArray(TextureInfo info ,int width ,int height)
    {
        float[] texture = new float[8] ;

        float left = info.x*1.0f / width ;
        float right = left + (info.width*1.0f) / width ;

        float top = 1.0f - info.y*1.0f / height ;
        float down = top - info.height*1.0f / height ;

        texture[0] = left ;
        texture[1] = down ;

        texture[2] = right ;
        texture[3] = down ;

        texture[4] = left ;
        texture[5] = top ;

        texture[6] = right ;
        texture[7] = top ;
        return texture ;
    }

    /**
     * x and y are half-extents; x=y=1 gives (-1,-1),(1,-1),(-1,1),(1,1).
     */
    public static float[] getVertexArray(float x ,float y)
    {
        float[] vertex = new float[8] ;

        vertex[0] = -x ;
        vertex[1] = -y ;

        vertex[2] = x ;
        vertex[3] = -y ;

        vertex[4] = -x ;
        vertex[5] = y ;

        vertex[6] = x ;
        vertex[7] = y ;
        return vertex ;
    }
}
