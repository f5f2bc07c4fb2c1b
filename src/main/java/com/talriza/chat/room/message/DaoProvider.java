package com.talriza.chat.room.message;

import com.talriza.chat.room.AppDatabaseHolder;

import f.f.b.l;
import f.n;

@n
final class DaoProvider extends l implements f.f.a.a_2 {

    public static final DaoProvider INSTANCE;

    @Override
    public Object invoke() {
        return createDao();
    }

    /**
     * Each call asks the app database holder for a dao; the lazy holder caches the first result.
     */
    public final OperationMsgDao createDao() {
        return AppDatabaseHolder.getInstance().getDatabase().operationMsgDao();
    }

    DaoProvider() {
        super(0);
    }

    static {
        INSTANCE = new DaoProvider();
    }
}
