/*
 * Adapts a Kotlin no-argument function to Runnable so that it can run wherever a Runnable is
 * expected.
 */
package com.galviza.recommend.fragment;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

@Metadata
final class FunctionRunnable implements Runnable {
    private final Function0 function;

    FunctionRunnable(Function0 function) {
        this.function = function;
    }

    @Override
    public final void run() {
        // A null result from the function makes run throw, so only functions returning non-null
        // values fit here.
        Intrinsics.checkNotNullExpressionValue(this.function.invoke(), "invoke(...)");
    }
}
