/*
 * Callback that receives the media information from the asynchronous lookup task.
 */
package com.galviza.mobileffmpeg.util;

import com.galviza.mobileffmpeg.MediaInformation;

@FunctionalInterface
public interface GetMediaInformationCallback {
    void apply(MediaInformation mediaInformation);
}
