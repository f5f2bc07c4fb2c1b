/*
 * Carries an HTTP call's error code and description as a checked exception, so both can travel
 * through an Rx error channel.
 */
package com.talriza.chat.net.rx;

/** Error of an HTTP call delivered through an Rx stream: the callback's code and description. */
public class RxRequestErr extends Exception {
    private final int code;
    private final String desc;

    public RxRequestErr(int code, String desc) {
        // The message joins both, e.g. 404 and "not found" give "404: not found".
        super(code + ": " + desc);
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
