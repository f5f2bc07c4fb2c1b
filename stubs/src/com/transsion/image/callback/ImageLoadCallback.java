// Stand-in for the Transsion image SDK (com.transsion.image.callback.ImageLoadCallback).
package com.transsion.image.callback;

import android.graphics.Bitmap;

public interface ImageLoadCallback {
    void onSuccess(int loadState, Bitmap bitmap);

    void onFailure(int loadState, Bitmap bitmap, Throwable t);
}
