package com.galviza.lannetro.duet.camera;

import f.f.a.a_2;
import f.f.b.g_2;
import f.f.b.l;
import f.n;

/**
 * Factory for the lazily created CameraProxy singleton.
 */
@n
final class CameraProxyFactory extends l implements a_2<CameraProxy>{
    public static final CameraProxyFactory INSTANCE = new CameraProxyFactory();

    public final CameraProxy invoke() {
        return new CameraProxy((g_2)null);
    }

    CameraProxyFactory() {
        super(0);
    }
}
