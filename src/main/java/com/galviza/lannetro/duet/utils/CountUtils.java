/*
 * Counts calls per instance: setCount adds one and returns the new total, starting at 1.
 */
package com.galviza.lannetro.duet.utils;

import kotlin.Metadata;

@Metadata
public final class CountUtils {
    private int count;

    public final int setCount(){
       return ++count;
    }
}
