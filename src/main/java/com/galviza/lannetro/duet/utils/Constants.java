/*
 * Holds two MIME prefix strings and groups of small int codes for camera facing, flash mode and
 * landscape angle. The codes live in private static fields that are set once in the static block
 * and then reached through Companion getters and setters. Because the setters write the shared
 * fields directly, any caller can change a code for every later reader.
 */
package com.galviza.lannetro.duet.utils;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 一些常量
 */

@Metadata
public final class Constants  {

    /**
     * The trailing slash makes a prefix test match only this top-level type, so "video/mp4"
     * matches but "videos" does not.
     */
    public static final String VIDEO_MEME = "video/";

    public static final String AUDIO_MEME = "audio/";

    public static final Constants.Companion Companion = new Constants.Companion((DefaultConstructorMarker)null);

    /**
     * Not final, so the value set in the static block can later be overwritten through the
     * Companion setter.
     */
    private static int FACING_BACK;


    private static int FACING_FRONT;

    /**
     * FLASH codes run 0 to 4 with no gaps, one distinct value per mode.
     */
    private static int FLASH_OFF;


    private static int FLASH_ON;


    private static int FLASH_TORCH;


    private static int FLASH_AUTO;


    private static int FLASH_RED_EYE;


    private static int LANDSCAPE_90;

    private static int LANDSCAPE_270;


    @Metadata
    public static final class Companion {


        /**
         * Each getter and setter reads or writes its static field directly, with no range check,
         * so any int is accepted.
         */
        public final int getFACING_BACK() {
            return Constants.FACING_BACK;
        }

        public final void setFACING_BACK( int value) {
            Constants.FACING_BACK = value;
        }

        public final int getFACING_FRONT() {
            return Constants.FACING_FRONT;
        }

        public final void setFACING_FRONT( int value) {
            Constants.FACING_FRONT = value;
        }

        public final int getFLASH_OFF() {
            return Constants.FLASH_OFF;
        }

        public final void setFLASH_OFF( int value) {
            Constants.FLASH_OFF = value;
        }

        public final int getFLASH_ON() {
            return Constants.FLASH_ON;
        }

        public final void setFLASH_ON(int value) {
            Constants.FLASH_ON = value;
        }

        public final int getFLASH_TORCH() {
            return Constants.FLASH_TORCH;
        }

        public final void setFLASH_TORCH( int value) {
            Constants.FLASH_TORCH = value;
        }

        public final int getFLASH_AUTO() {
            return Constants.FLASH_AUTO;
        }

        public final void setFLASH_AUTO( int value) {
            Constants.FLASH_AUTO = value;
        }

        public final int getFLASH_RED_EYE() {
            return Constants.FLASH_RED_EYE;
        }

        public final void setFLASH_RED_EYE( int value) {
            Constants.FLASH_RED_EYE = value;
        }

        public final int getLANDSCAPE_90() {
            return Constants.LANDSCAPE_90;
        }

        public final void setLANDSCAPE_90( int value) {
            Constants.LANDSCAPE_90 = value;
        }

        public final int getLANDSCAPE_270() {
            return Constants.LANDSCAPE_270;
        }

        public final void setLANDSCAPE_270( int value) {
            Constants.LANDSCAPE_270 = value;
        }

        private Companion() {
        }

        public Companion( DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        // Codes are unique only within a group: FACING_BACK and FLASH_OFF are both 0, and
        // FACING_FRONT and FLASH_ON are both 1, so a value alone does not tell which group it came
        // from.
        FACING_BACK = 0;
        FACING_FRONT = 1;
        FLASH_OFF = 0;
        FLASH_ON = 1;
        FLASH_TORCH = 2;
        FLASH_AUTO = 3;
        FLASH_RED_EYE = 4;
        LANDSCAPE_90 = 90;
        LANDSCAPE_270 = 270;
    }
}
