/*
 * Accepts a result code only when it is one of nineteen listed values: 0, 18, 21, 41, 49, 53, 11
 * to 16, 26, 27, 45, 46 and 95 to 97. Every other int, negatives included, returns false.
 */
package com.talriza.chat.util;

/**
 * 判断返回码是否属于可接受的结果码
 */
public class CodeChecker {
    /**
     * @param code 返回code
     * @return code 属于下列之一时为 true，否则为 false
     */
    public static boolean isValidCode(int code) {
        // The blank lines only group the values; every case falls through to the same return of
        // true.
        switch (code) {
            case 0:
            case 18:
            case 21:
            case 41:
            case 49:
            case 53:

            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:

            case 26:
            case 27:

            case 45:
            case 46:

            case 95:
            case 96:
            case 97:
                return true;
            default:
                return false;
        }
    }
}
