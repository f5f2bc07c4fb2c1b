/*
 * Process-wide entry point to the operation-message DAO: the single instance reads a Kotlin lazy
 * that asks DaoProvider for the DAO on first use, and save, deleteById and deleteByType forward to
 * that DAO after dropping null input.
 */
package com.talriza.chat.room.message;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;
public final class OperationMsgManager {

    // Reflection metadata of the lazily delegated dao property
    static final KProperty[] $$delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(OperationMsgManager.class), "dao",
            "getDao()Lcom/talriza/chat/room/msg/IOperationMsgDao;"))};

    public static final OperationMsgManager instance = new OperationMsgManager();

    public final OperationMsgDao getMsgDao() {
        return getDao();
    }

    /** The message DAO, for static callers. */
    public static OperationMsgDao getDao2() {
        return instance.getDao();
    }

    /** Static access in the form Kotlin companion callers use. */
    public static final class Companion {
        private Companion() {
        }

        public static OperationMsgDao getDao() {
            return instance.getDao();
        }
    }

    private OperationMsgManager() {
    }

    /**
     * Created in the static block with LazyKt.lazy's default synchronized mode, so DaoProvider
     * runs once even under concurrent first calls, and the database holder must be ready by then.
     */
    private static final Lazy dao;

    private final OperationMsgDao getDao() {
        Lazy lazyDao = dao;
        KProperty property = $$delegatedProperties[0];
        return (OperationMsgDao) lazyDao.getValue();
    }

    /** Updates the message if one with the same message id is stored, else inserts it. */
    public final void save(OperationMsgInfo info) {
        if (info != null) {
            // The same find-by-msgId then update-or-insert as OperationMsgDao.save; a null info
            // does nothing.
            if (instance.getDao().findById(info.getMsgId()) != null) {
                instance.getDao().update(info);
            } else {
                instance.getDao().insert(info);
            }

        }
    }

    public final void deleteById(Integer id) {
        // A null id or type is ignored instead of being unboxed, which would throw.
        if (id != null) {
            int idValue = id.intValue();
            instance.getDao().deleteById(idValue);
        }
    }

    public final void deleteByType(Integer msgType) {
        if (msgType != null) {
            int typeValue = msgType.intValue();
            instance.getDao().deleteByType(typeValue);
        }
    }

    static {
        dao = LazyKt.lazy(DaoProvider.INSTANCE);
    }
}
