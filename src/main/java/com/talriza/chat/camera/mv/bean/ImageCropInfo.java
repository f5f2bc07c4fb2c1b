/*
 * Holds an image Uri, its pixel size and whether it has been cropped.
 */
package com.talriza.chat.camera.mv.bean;

import android.net.Uri;

public class ImageCropInfo {
    public Uri uri;
    public int width;
    public int height;
    public boolean cropped;
}
