/*
 * Computes transform values for one rate by keyframe interpolation. Each Float[] track pairs its
 * entries by index with currentRates, and culculate(int) fills the scalar fields by blending
 * linearly between the nearest non-null keyframes. Only wSize and hSize fall back to 1.0 when
 * their track is missing; the other scalars become null. startValue, endValue, per1 and per2 are
 * scratch fields that each track evaluation overwrites.
 */
package com.rentevo.mvlibrary.model;

import android.util.Log;

import androidx.annotation.Keep;

@Keep
public class Transform {
    public Float wSize;
    public Float hSize;
    public Float wPosition;
    public Float hPosition;

    public Float wScale;
    public Float hScale;
    public Float scale;
    public Float rotate;
    public Float alpha;

    public Float centerWPosition;
    public Float centerHPosition;

    public boolean scaleMode;

    public Float[] wSizes;
    public Float[] hSizes;
    public Float[] wPositions;
    public Float[] hPositions;

    public Float[] wScales;
    public Float[] hScales;
    public Float[] scales;
    public Float[] rotates;
    public Float[] alphas;
    /**
     * Keyframe rates shared by every track; each track index reads currentRates at the same index,
     * so the rates need to ascend and cover the longest track.
     */
    public Integer[] currentRates;

    public int mPart;
    public boolean show;


    private static final String TAG = "Transform";
    Float startValue;
    Float endValue;

    Float per1;
    Float per2;


    public void culculate(int rate) {
        wSize = culculate(rate, wSizes, 1.0f);
        hSize = culculate(rate, hSizes, 1.0f);

        // A missing size track leaves null here; sizes fall back to 1.0, while positions, scales,
        // rotate and alpha can stay null.
        wSize = wSize == null ? 1.0f : wSize;
        hSize = hSize == null ? 1.0f : hSize;

        wPosition = culculate(rate, wPositions, 0f);
        hPosition = culculate(rate, hPositions, 0f);

        wScale = culculate(rate, wScales, 1f);
        hScale = culculate(rate, hScales, 1f);
        scale = culculate(rate, scales, 1f);
        rotate = culculate(rate, rotates, 0f);
        alpha = culculate(rate, alphas, 1f);
    }

    /**
     * Example with currentRates {0,10,20}, values {0,null,4} and rate 5: at i=1 the rate is below
     * 10, so left is index 0, the null is skipped to index 2, per2 = 5/20 = 0.25, and the result
     * is 4*0.25 = 1.0.
     */
    private Float culculate(int rate, Float[] values, Float defaultValue) {
        if (values == null) {
            return null;
        }

        // Past the last keyframe the last value is held, even when it is null; before the first
        // keyframe the caller's default applies.
        if (rate > currentRates[values.length - 1]) {
            return values[values.length - 1];
        } else if (rate < currentRates[0]) {
            //基准位置
            return defaultValue;
        }

        for (int i = 0; i < values.length; i++) {
            if (rate == currentRates[i]) {
                int leftIndex = i;
                // An exact hit on a null keyframe is blended from its non-null neighbours; with
                // the values above at rate 10, per2 = 0.5 gives 2.0.
                if (values[i] == null) {
                    startValue = values[i];
                    if (startValue == null) {
                        for (int j = i; j >= 0; j--) {
                            startValue = values[j];
                            if (startValue != null) {
                                leftIndex = j;
                                break;
                            }
                        }
                    }

                    if (startValue == null) {
                        return null;
                    }

                    int rightIndex = i + 1;
                    // If the null keyframe is the last one, i + 1 is past the end of the array and
                    // there is no value to read there.
                    endValue = rightIndex < values.length ? values[rightIndex] : null;
                    if (endValue == null) {
                        for (int j = i; j < values.length; j++) {
                            endValue = values[j];
                            if (endValue != null) {
                                rightIndex = j;
                                break;
                            }
                        }
                    }


                    if (endValue == null) {
                        return null;
                    }

                    per2 = (rate - currentRates[leftIndex]) / (float) (currentRates[rightIndex] - currentRates[leftIndex]);
                    per1 = 1f - per2;
                    return startValue * per1 + endValue * per2;
                }

                return values[i];
            }

            // i is never 0 here, because a rate below currentRates[0] returned early, so i - 1 is
            // a valid left index.
            if (rate < currentRates[i]) {
                int leftIndex = i - 1;
                startValue = values[leftIndex];
                if(startValue == null){
                    for (int j = leftIndex; j >= 0; j--) {
                        startValue = values[j];
                        if (startValue != null) {
                            leftIndex = j;
                            break;
                        }
                    }
                }
                if(startValue == null){
                    return null;
                }

                int rightIndex = i;
                endValue = values[rightIndex];
                // If every value to the right is null, endValue stays null and null is returned
                // below.
                if(endValue == null){
                    for (int j = i; j < values.length; j++) {
                        endValue = values[j];
                        if (endValue != null) {
                            rightIndex = j;
                            break;
                        }
                    }
                }

                if(endValue == null){
                    return null;
                }

                // per2 is the fraction of the way from the left keyframe rate to the right one,
                // and per1 is its complement.
                per2 = (rate - currentRates[leftIndex]) / (float) (currentRates[rightIndex] - currentRates[leftIndex]);
                per1 = 1f - per2;
                Log.i(TAG, "culculate: " + rate + "::" + leftIndex + ":" + rightIndex + ":" + startValue + ":" + endValue);
                return startValue * per1 + endValue * per2;
            }
        }

        // Reached only when no keyframe rate within the track's length is at or above the
        // requested rate.
        return null;
    }
}
