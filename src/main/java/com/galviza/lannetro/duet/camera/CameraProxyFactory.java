/*
 * Function0 singleton handed to CameraProxy's synchronized lazy delegate, which invokes it once on
 * the first getMInstance(); invoke() itself builds a new CameraProxy each call.
 */
package com.galviza.lannetro.duet.camera;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.Metadata;

@Metadata
final class CameraProxyFactory extends Lambda<CameraProxy> implements Function0<CameraProxy>{
    public static final CameraProxyFactory INSTANCE = new CameraProxyFactory();

    public final CameraProxy invoke() {
        return new CameraProxy((DefaultConstructorMarker)null);
    }

    CameraProxyFactory() {
        super(0);
    }
}
