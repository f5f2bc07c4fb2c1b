/*
 * Empty class; inside this package the name Void resolves here, not to java.lang.Void.
 */
package com.talriza.chat.request;

public class Void {
    // 空
}
