// Stand-in for the app's backend: the result codes its answers carry.
package com.lannetro.status.stub;

/** The app's own result codes, as its callers test them. */
final class Codes {
    static final int OK = 0;
    /** token unknown or expired: the app shows base_token_expired and re-runs setup */
    static final int TOKEN_EXPIRED = 110000;
    /** token missing or refused by the upload service (FileTransportIntentService, login screens) */
    static final int TOKEN_INVALID = 110003;
    /** a list page past the end */
    static final int NO_MORE_DATA = 110005;
    /** nothing there at all (notices) */
    static final int NO_DATA = 110006;
    static final int RESET_PWD_FAILED = 210107;
    static final int BIND_FAILED = 210108;
    static final int SOMETHING_WRONG = 210099;
    static final int CODE_SENT = 210200;
    static final int ACCOUNT_EXISTS = 210202;
    static final int TOO_FREQUENT = 210203;
    static final int MAX_TIMES = 210204;
    static final int WRONG_CODE = 210205;
    static final int WRONG_PASSWORD = 210206;
    static final int SAME_PASSWORD = 210207;
    static final int ACCOUNT_NOT_EXIST = 210210;
    static final int ID_TAKEN = 210211;
    /** upload: the assembled file does not match its md5, start again */
    static final int UPLOAD_MD5_MISMATCH = 220010;
    /** upload: the slice does not continue what the server holds, start again */
    static final int UPLOAD_RANGE_MISMATCH = 220012;

    private Codes() {
    }
}
