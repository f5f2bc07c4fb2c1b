/*
 * Shared integer status codes: 0 for success and -1 for failure.
 */
package com.galviza.utils;

public final class Lannetro {
    /**
     * 操作成功
     */
    public static final int OK = 0;

    /**
     * 操作失败
     */
    public static final int ERR = -1;
}
