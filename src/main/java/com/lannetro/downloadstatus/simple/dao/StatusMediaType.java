/*
 * Defines three integer media kinds, photo 1, gif 2 and video 3, and maps a mime type or a file
 * name onto one of them.
 */
package com.lannetro.downloadstatus.simple.dao;

import com.lannetro.downloadstatus.simple.util.FileTypeUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Metadata;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Metadata
public final class StatusMediaType {

    /**
     * Source-retained marker for int values limited to these three constants; it has no effect at
     * runtime.
     */
    @Metadata
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaType{}

    public static final int STATUS_TYPE_PHOTO = 1;
    public static final int STATUS_TYPE_GIF = 2;
    public static final int STATUS_TYPE_VIDEO = 3;

    public static final Companion Companion = new Companion(null);

    @Metadata
    public static final class Companion {
        @MediaType
        public final int fromFileName (String fileName) {
            String mimeType = FileTypeUtils.getMimeTypeFromPath(fileName);
            return this.fromMimeType(mimeType);
        }

        @MediaType
        public final int fromMimeType (String mimeType) {
            int type = 1;
            // gif 先于 image 判断
            if(mimeType.contains("gif")) {
                type = 2;
            } else if(mimeType.startsWith("image")) {
                type = 1;
            } else if(mimeType.startsWith("video")) {
                type = 3;
            } else {
                type = 1;
            }

            return type;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
