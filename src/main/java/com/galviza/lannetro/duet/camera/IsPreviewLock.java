package com.galviza.lannetro.duet.camera;

import f.f.b.o;
import f.f.b.r;
import f.j.d_2;
import f.j.h_2;
import f.n;

/**
 * Property reference used only as a shared monitor object for the preview flag.
 */
@n
final class IsPreviewLock extends o {
    public static final h_2 INSTANCE = new IsPreviewLock();

    public Object get(Object receiver) {
        return f.f.a_2.a((CameraProxy)receiver);
    }

    public String getName() {
        return "javaClass";
    }

    public d_2 getOwner() {
        return r.a(f.f.a_2.class, "FuncDuet_release");
    }

    public String getSignature() {
        return "getJavaClass(Ljava/lang/Object;)Ljava/lang/Class;";
    }

    IsPreviewLock() {
    }
}
