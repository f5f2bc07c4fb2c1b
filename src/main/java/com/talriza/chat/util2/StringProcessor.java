/*
 * Serializable abstract string-to-string transform that subclasses define in process.
 */
package com.talriza.chat.util2;

import java.io.Serializable;

public abstract class StringProcessor implements Serializable {
    private static final long serialVersionUID = 1L;
    public abstract String process(String input);
}
