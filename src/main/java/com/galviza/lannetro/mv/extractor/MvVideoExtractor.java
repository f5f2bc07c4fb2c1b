/*
 * Adds no behaviour: it opens path through VideoExtractor and offers that reader under the
 * IExtractor type.
 */
package com.galviza.lannetro.mv.extractor;

import com.galviza.lannetro.media.extractor.VideoExtractor;

/**
 * Reads the video track of a file, one sample at a time, for the MV decoder.
 */
public class MvVideoExtractor extends VideoExtractor implements IExtractor {

    public MvVideoExtractor(String path) {
        super(path);
    }
}
