// Stand-in for the Transsion Athena SDK (com.transsion.athena.core.data.model.ConfigUtils).
package com.transsion.athena.core.data.model;

public class ConfigUtils {

    /** A config path is valid when it is not empty. */
    public static boolean isValid(byte[] bytes) {
        return bytes != null && bytes.length > 0;
    }
}
