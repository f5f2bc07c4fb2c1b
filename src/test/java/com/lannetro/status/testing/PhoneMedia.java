/*
 * Registered under the media store's authority, this provider answers every query with at most one
 * fixed video row and one fixed photo row, built from the static fields hold() sets; insert,
 * update, delete and getType change nothing and return null or 0.
 */
package com.lannetro.status.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The phone's media store for tests: at most one video and one photo, each listed under its file name (less its
 * ending) as the pickers and the album query it (id, path, mime type, title, date, and a video's duration).
 */
public class PhoneMedia extends ContentProvider {

    /**
     * Static, so the provider instance Robolectric creates reads whatever hold() last set, shared
     * by every instance.
     */
    public static File video;
    public static long videoMs;
    public static File photo;

    /** Puts the store in place with the given files (null for none). */
    public static void hold(File video, long videoMs, File photo) {
        PhoneMedia.video = video;
        PhoneMedia.videoMs = videoMs;
        PhoneMedia.photo = photo;
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
    }

    private static String title(File f) {
        // Strips only the last dot and what follows it, so clip.v2.mp4 gives clip.v2, and a name
        // with no dot is kept whole.
        return f.getName().replaceFirst("\\.[^.]*$", "");
    }

    @Override public boolean onCreate() { return true; }

    @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        if (video != null && uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())) {
            // Values follow the caller's projection by position, so the query must ask for exactly
            // these columns in this order; a projection of another length makes addRow throw.
            cursor.addRow(new Object[]{7, video.getPath(), "video/mp4", title(video), 1700000000L, videoMs});
        }
        if (photo != null && uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
            cursor.addRow(new Object[]{8, photo.getPath(), "image/jpeg", title(photo), 1700000100L});
        }
        return cursor;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
