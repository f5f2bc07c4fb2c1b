/*
 * Chooses media encoders from MediaCodecList and reads MediaFormat keys with fallbacks, all
 * through the Companion object. Video selection scans every codec, keeps encoders listing the MIME
 * type case-insensitively, and accepts the first whose color formats include an entry of
 * recognizedFormats, checked by selectColorFormat and isRecognizedViewoFormat. Audio selection
 * skips the color check and takes the first matching encoder. Both return null when nothing
 * matches.
 */
package com.galviza.lannetro.duet.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

@Metadata
public final class MCUtils {
    /**
     * The only color format accepted for video is COLOR_FormatSurface, meaning the encoder takes
     * its input frames from a Surface rather than from buffers.
     */
    private static int[] recognizedFormats = new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface};

    public static final String TAG = "LSEncoder";
    public static final Companion Companion = new Companion(null);

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final MediaCodecInfo selectVideoCodec(String mimeType) {

            // Kotlin's Intrinsics check throws at once if mimeType is null.
            Intrinsics.checkParameterIsNotNull(mimeType, "mimeType");
            int numCodecs = MediaCodecList.getCodecCount();
            MediaCodecInfo codecInfo;
            String[] types;
            int j;
            String type;
            // This first pass only logs each encoder's name and first MIME type; it selects
            // nothing.
            for(int i = 0; i < numCodecs; ++i) {
                codecInfo = MediaCodecList.getCodecInfoAt(i);
                Intrinsics.checkExpressionValueIsNotNull(codecInfo, "codecInfo");
                if (codecInfo.isEncoder()) {
                    Log.i(MCUtils.TAG, codecInfo.getName() + ":" + codecInfo.getSupportedTypes()[0]);
                }
            }
            for (int i = 0; i < numCodecs; ++i) {
                codecInfo = MediaCodecList.getCodecInfoAt(i);
                Intrinsics.checkExpressionValueIsNotNull(codecInfo,"codecInfo");
                if (codecInfo.isEncoder()) {
                    types = codecInfo.getSupportedTypes();
                    Intrinsics.checkExpressionValueIsNotNull(types,"types");
                    j = types.length;
                    for(int k = 0; k < j; ++k) {
                        type = types[k];
                        // Case-insensitive match, so "VIDEO/AVC" finds an encoder listing
                        // "video/avc".
                        if (StringsKt.equals(type, mimeType, true)) {
                            Log.i(MCUtils.TAG, "codec:" + codecInfo.getName() + ",MIME=" + type);
                            int colorFormat = this.selectColorFormat(codecInfo, mimeType);
                            // A 0 from selectColorFormat means no accepted format, so the search
                            // moves on to the next type or codec.
                            if (colorFormat > 0) {
                                return codecInfo;
                            }
                        }
                    }
                }
            }
            // Null when no encoder both supports the type and offers a recognized color format.
            return null;
        }

        private final int selectColorFormat(MediaCodecInfo codecInfo, String mimeType) {
            Log.i(MCUtils.TAG, "selectColorFormat: ");
            MediaCodecInfo.CodecCapabilities caps;
            try {
                Thread currentThread = Thread.currentThread();
                Intrinsics.checkExpressionValueIsNotNull(currentThread,"Thread.currentThread()");
                // Raises the thread to maximum priority (10) for the capability query; the finally
                // block always sets normal priority (5), not whatever the thread had before.
                currentThread.setPriority(10);

                caps = codecInfo.getCapabilitiesForType(mimeType);
                Intrinsics.checkExpressionValueIsNotNull(caps,"codecInfo.getCapabilitiesForType(mimeType)");
            } finally {
                Thread.currentThread().setPriority(5);
            }
            int[] colorFormats = caps.colorFormats;
            Intrinsics.checkExpressionValueIsNotNull(colorFormats,"caps.colorFormats");
            int result = 0;
            // Takes the first entry, in the codec's own order, that is in recognizedFormats; e.g.
            // a list holding a YUV format and then COLOR_FormatSurface yields COLOR_FormatSurface.
            for(int i = 0, j = colorFormats.length; i < j; ++i) {
                int colorFormat = caps.colorFormats[i];
                if (this.isRecognizedViewoFormat(colorFormat)) {
                    result = colorFormat;
                    break;
                }
            }
            // A result of 0 is logged as an error and returned so the caller treats the codec as
            // no match.
            if (result == 0) {
                Log.e(MCUtils.TAG, "couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
            }

            return result;
        }

        private final boolean isRecognizedViewoFormat(int colorFormat) {
            Log.i(MCUtils.TAG, "isRecognizedViewoFormat:colorFormat="+colorFormat);
            // A null array scans zero entries, leaving every format unrecognized.
            int length = recognizedFormats != null ? recognizedFormats.length : 0;
            for(int i = 0; i < length; ++i) {
                if (recognizedFormats[i] == colorFormat) {
                    return true;
                }
            }
            return false;
        }

        public final MediaCodecInfo selectAudioCodec(String mimeType) {
            Intrinsics.checkParameterIsNotNull(mimeType, "mimeType");
            Log.v(MCUtils.TAG, "selectAudioCodec:");
            MediaCodecInfo result = null;
            int numCodecs = MediaCodecList.getCodecCount();
            // Logs every supported type of every encoder while searching.
            for (int i = 0; i < numCodecs; ++i) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                Intrinsics.checkExpressionValueIsNotNull(codecInfo,"codecInfo");
                if (codecInfo.isEncoder()) {
                    String[] types = codecInfo.getSupportedTypes();
                    Intrinsics.checkExpressionValueIsNotNull(types,"types");
                    int j = types.length;
                    for (int k = 0; k < j; ++k) {
                        String type = types[k];
                        Log.i(MCUtils.TAG, "supportedType:" + codecInfo.getName() + ",MIME=" + type);
                        if (StringsKt.equals(type, mimeType, true)) {
                            // result is still null when the first match is seen, so that encoder
                            // is returned at once; reaching the end means no match and null.
                            if (result == null) {
                                result = codecInfo;
                                return result;
                            }
                        }
                    }
                }
            }
            return result;
        }

        public final int getInteger(MediaFormat format, String name, int defaultValue){
            Intrinsics.checkParameterIsNotNull(name, "name");
            // A null format or any exception from MediaFormat.getInteger, such as a missing key or
            // a value of the wrong type, yields defaultValue.
            if (format != null) {
                try {
                    return format.getInteger(name);
                } catch (Exception e) {
                    return defaultValue;
                }
            }
            return defaultValue;
        }
        public final long getLong(MediaFormat format, String name, long defaultValue){
            Intrinsics.checkParameterIsNotNull(name, "name");
            // Same fallback rules as getInteger, for long-valued keys.
            if (format != null) {
                try {
                    return format.getLong(name);
                } catch (Exception e) {
                    return defaultValue;
                }
            }
            return defaultValue;
        }
        
        public final String getString(MediaFormat format, String name, String defaultValue){
            // Unlike the numeric readers, format and defaultValue must be non-null here; the
            // Intrinsics checks throw otherwise.
            Intrinsics.checkParameterIsNotNull(format, "format");
            Intrinsics.checkParameterIsNotNull(name, "name");
            Intrinsics.checkParameterIsNotNull(defaultValue, "defaultValue");
            String result;
            try {
                result = format.getString(name);
            } catch (Exception e) {
                e.printStackTrace();
                result = defaultValue;
            }
            // A lookup that returns null instead of throwing also falls back to defaultValue, so
            // the result is never null.
            return result != null ? result : defaultValue;
        }

    }
}
