package com.galviza.lannetro.mv.core;

import java.util.List;

/**
 * Description:This is provide some method extra for MVPreview.
 */
public interface OnPreviewControl {

    /**
     * Resumes the GL view; rendering restarts once its surface is recreated.
     */
    void onResume();

    /**
     * Releases GL and player resources until the next resume.
     */
    void onPause();

    void onDestroy();
    /**
     * Reallocation of resources for image
     *
     * @param bitmaps the list of the new image path
     */
    void updateContents(List<String> bitmaps);
}
