/*
 * Shows a crop popup for an image Uri and, on save, writes the cropped bitmap as a JPEG file and
 * passes both the file and the bitmap to a callback. One shared instance holds at most one
 * PopupWindow reference at a time. showClipDialog stores the window it builds, and both buttons
 * end in dismissPopup, which dismisses the window and nulls that field. release also drops the
 * shared instance.
 */
package com.talriza.chat.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.lannetro.status.R;
import com.talriza.chat.base.util.FileUtils2;
import com.talriza.chat.ui.customview.ClipImageView;
import com.talriza.chat.ui.customview.ClipView;

import java.io.File;
import java.io.FileOutputStream;

public class ClipPhotoDialog {
    /**
     * Set by each showClipDialog call and nulled by dismissPopup. The save handler reads this
     * field rather than a local, so it acts only while the current popup is showing.
     */
    private PopupWindow popupWindow;
    private static ClipPhotoDialog instance = null;

    public interface ClipCallback {
        void onClipped(File file, Bitmap bitmap);
    }

    /**
     * Lazily creates the shared instance; after release sets it back to null, the next call builds
     * a new one.
     */
    public static ClipPhotoDialog getInstance() {
        if (instance == null) {
            instance = new ClipPhotoDialog();
        }
        return instance;
    }

    public void showClipDialog(Uri uri, View view, Context context, final ClipCallback callback) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_clip_photo, null);
        final ClipImageView clipImageView = (ClipImageView) contentView.findViewById(R.id.src_pic);
        ClipView clipView = (ClipView) contentView.findViewById(R.id.clipview);
        // clipMode is reached through the class name, so it is static and the setting applies to
        // every ClipView, not only the one in this layout.
        ClipView.clipMode = 1;
        // Glide loads the image asynchronously, so the picture can appear after the popup is
        // already on screen.
        Glide.with(clipImageView).load(uri).into(clipImageView);
        Button saveButton = (Button) contentView.findViewById(R.id.btn_save);
        Button cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    try {
                        Bitmap bitmap = clipImageView.getClippedBitmap();
                        // The millisecond timestamp prefix gives successive crops different file
                        // names inside FileUtils2.imageDir.
                        File file = new File(FileUtils2.imageDir, System.currentTimeMillis() + "temp_crop.jpg");
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        // The stream is flushed and closed before the callback runs, so the file
                        // is complete when the callback receives it.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        // The callback runs only when clipping and writing succeed. An exception
                        // skips it, but the popup is still dismissed below.
                        if (callback != null) {
                            callback.onClipped(file, bitmap);
                        }
                    } catch (Exception e) {
                    }
                    dismissPopup();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        try {
            // The window is built unfocusable and made focusable and outside-touchable before it
            // is shown. A failure here is only logged, and the popup stays unshown.
            this.popupWindow = new PopupWindow(contentView, -1, -1, false);
            this.popupWindow.setOutsideTouchable(true);
            this.popupWindow.setFocusable(true);
            this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            this.popupWindow.update();
            this.popupWindow.setSoftInputMode(16);
            this.popupWindow.showAtLocation(view, 119, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissPopup() {
        // Returns without effect when no popup is held or it is already hidden, so repeated calls
        // do nothing.
        PopupWindow popupWindow = this.popupWindow;
        if (popupWindow != null && popupWindow.isShowing()) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }
    }

    /**
     * Dismisses any showing popup and clears the shared instance, so a later getInstance returns a
     * new object.
     */
    public void release() {
        dismissPopup();
        if (instance != null) {
            instance = null;
        }
    }
}
