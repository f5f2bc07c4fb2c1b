/*
 * Callback contract for reporting item exposures, singly or in batches.
 */
package com.lannetro.statistics.exposure;

import android.view.View;

import java.util.List;

public interface ExposureListener {

    void exposure(int position, View view);

    /**
     * Empty by default, so implementers that only handle single exposures can ignore batch mode.
     */
    default void onBatchExposure(List<Integer> bPosition, List<View> bView) {

    }
}
