// Stand-in for the native GIF decoder com.ts.sdk.gif.GifHandler (called members only, under the
// names the app calls). Decodes with android.graphics.Movie instead of the native library.
package com.ts.sdk.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;

public class GifHandler {
    private static final int DEFAULT_DELAY_MS = 100;

    private Movie mMovie;
    private int mTime;

    private GifHandler(Movie movie) {
        mMovie = movie;
    }

    /** Opens the GIF file; null when it cannot be decoded. */
    public static GifHandler a(String path) {
        Movie movie = Movie.decodeFile(path);
        return movie == null ? null : new GifHandler(movie);
    }

    /** width */
    public int a() {
        return mMovie == null ? 0 : mMovie.width();
    }

    /** height */
    public int b() {
        return mMovie == null ? 0 : mMovie.height();
    }

    /** Draws the next frame into the bitmap; returns the delay (ms) before the frame after it. */
    public int a(Bitmap bitmap) {
        if (mMovie == null || bitmap == null) {
            return DEFAULT_DELAY_MS;
        }
        int duration = mMovie.duration();
        mMovie.setTime(duration > 0 ? mTime % duration : 0);
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        mMovie.draw(canvas, 0, 0);
        mTime += DEFAULT_DELAY_MS;
        return DEFAULT_DELAY_MS;
    }

    /** release */
    public void c() {
        mMovie = null;
    }
}
