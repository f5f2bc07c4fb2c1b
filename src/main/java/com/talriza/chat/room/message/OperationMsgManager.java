package com.talriza.chat.room.message;

import f.f.b.p;
import f.f.b.r;
import f.h_2;
import f.i_2;
import f.j.g_2;
import f.n;

@n
public final class OperationMsgManager {

    // Reflection metadata of the lazily delegated dao property
    static final g_2[] $$delegatedProperties = {(g_2) r.a(new p(r.b(OperationMsgManager.class), "dao",
            "getDao()Lcom/talriza/chat/room/msg/IOperationMsgDao;"))};

    public static final OperationMsgManager instance = new OperationMsgManager();

    public final OperationMsgDao getMsgDao() {
        return getDao();
    }

    private OperationMsgManager() {
    }

    private static final h_2 dao;

    /**
     * The property metadata is read but unused; the value comes from the lazy holder.
     */
    private final OperationMsgDao getDao() {
        h_2 lazyDao = dao;
        g_2 property = $$delegatedProperties[0];
        return (OperationMsgDao) lazyDao.a();
    }

    /** Updates the message if one with the same message id is stored, else inserts it. */
    public final void save(OperationMsgInfo info) {
        if (info != null) {
            if (instance.getDao().queryByMsgId(info.getMsgId()) != null) {
                instance.getDao().update(info);
            } else {
                instance.getDao().insert(info);
            }

        }
    }

    /**
     * Null ids and types are ignored rather than passed to the dao.
     */
    public final void deleteById(Integer id) {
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
        // The dao is resolved only when first requested, so the database is not opened while the
        // class initializes.
        dao = i_2.a(DaoProvider.INSTANCE);
    }
}
