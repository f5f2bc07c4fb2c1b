/*
 * Kotlin PropertyReference1 singleton whose INSTANCE CameraProxy.setParameters uses as its
 * monitor, so concurrent parameter writes run one at a time; name, signature and owner describe a
 * javaClass property to Kotlin reflection.
 */
package com.galviza.lannetro.duet.camera;

import kotlin.jvm.internal.PropertyReference1;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KProperty1;
import kotlin.Metadata;

@Metadata
final class ParametersLock extends PropertyReference1 {
    public static final KProperty1 INSTANCE = new ParametersLock();

    ParametersLock() {
    }

    /**
     * Casts the receiver, so a non-CameraProxy argument throws ClassCastException; otherwise it
     * returns that object's Java class.
     */
    public Object get(Object receiver) {
        return kotlin.jvm.JvmClassMappingKt.getJavaClass((CameraProxy)receiver);
    }

    public String getName() {
        return "javaClass";
    }

    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinPackage(kotlin.jvm.JvmClassMappingKt.class, "FuncDuet_release");
    }

    public String getSignature() {
        return "getJavaClass(Ljava/lang/Object;)Ljava/lang/Class;";
    }
}
