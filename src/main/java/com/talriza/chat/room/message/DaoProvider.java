/*
 * A Kotlin zero-argument function object whose invoke fetches the operation-message DAO from the
 * app database singleton; OperationMsgManager passes the shared INSTANCE to a lazy.
 */
package com.talriza.chat.room.message;

import com.talriza.chat.room.AppDatabaseHolder;

import kotlin.jvm.internal.Lambda;
final class DaoProvider extends Lambda implements kotlin.jvm.functions.Function0 {

    public static final DaoProvider INSTANCE;

    @Override
    public Object invoke() {
        return createDao();
    }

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
