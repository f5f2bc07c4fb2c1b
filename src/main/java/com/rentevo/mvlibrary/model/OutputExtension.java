/*
 * Output option read along with SourceInfo; previewFrame stays 1 unless the JSON sets it.
 */
package com.rentevo.mvlibrary.model;

import androidx.annotation.Keep;

@Keep
public class OutputExtension {
    public int previewFrame = 1;
}
