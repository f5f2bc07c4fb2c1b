/*
 * Three public static ints shared across the process; each starts at 0 until something assigns it.
 */
package com.lannetro.common.config;

public class CommonConfig {

    public static int valueA;
    public static int valueB;
    public static int valueC;
}
