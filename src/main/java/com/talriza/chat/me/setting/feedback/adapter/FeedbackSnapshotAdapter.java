/*
 * Keeps the images picked for feedback plus one placeholder entry that acts as the add button. The
 * constructor creates the placeholder, and addImage inserts before the last entry, so the
 * placeholder stays at the end. View type 0 marks the placeholder and 1 marks an image.
 * getItemCount caps the shown rows at maxCount, which hides the placeholder once enough images
 * exist. Deleting an entry also deletes its file, and getFiles collects the image files.
 */
package com.talriza.chat.me.setting.feedback.adapter;

import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Snapshot list adapter
 */
public class FeedbackSnapshotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "FeedbackSnapshotAdapter";
    private final List<SnapshotItem> snapshots = new ArrayList<>();
    /**
     * Upper bound on the number of rows shown, placeholder included.
     */
    private final int maxCount;

    public FeedbackSnapshotAdapter(int maxCount) {
        snapshots.add(new SnapshotItem());
        this.maxCount = maxCount;
    }

    /**
     * Returns null, after logging, for any index outside the list, such as -1.
     */
    public SnapshotItem getSnapshot(int position) {
        try {
            return snapshots.get(position);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, e);
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.me_st_item_feedback_snapshot, parent, false);
        SnapshotViewHolder holder = new SnapshotViewHolder(view);
        // Type 0 is the placeholder; its delete icon is made invisible but still takes up its
        // space.
        if (viewType == 0) // ADD BUTTON
            holder.hideDeleteIcon();
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= snapshots.size()) {
            Log.e(TAG, "position is great than data size");
            return;
        }
        // Only image rows get bound; the placeholder keeps the image its layout defines.
        if (holder.getItemViewType() == 1) {
            SnapshotItem snapshotItem = snapshots.get(position);
            ((SnapshotViewHolder) holder).bindSnapshot(snapshotItem);
        }
    }

    @Override
    public int getItemCount() {
        // Example with maxCount 3: after three images the list is [A, B, C, placeholder], size 4.
        // So 3 rows are shown and the add button drops out of view.
        if (snapshots.size() > maxCount) return maxCount;
        else return snapshots.size();
    }

    @Override
    public synchronized int getItemViewType(int position) {
        try {
            return snapshots.get(position).getType();
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "occur IndexOutOfBoundsException error " + e);
            return 0;
        }
    }

    /**
     * Add snapshot in the list
     *
     * @param file The image file
     * @param uri  The image Uri
     */
    public synchronized SnapshotItem addImage(File file, Uri uri) {
        // The size counts the placeholder, so the check refuses only once more than maxCount + 1
        // entries exist.
        if (snapshots.size() > maxCount + 1) {
            return null;
        }
        SnapshotItem snapshotItem = new SnapshotItem(uri, file);
        try {
            // Inserting at size - 1 puts the new image just before the placeholder, keeping the
            // placeholder last.
            snapshots.add(snapshots.size() - 1, snapshotItem);
            notifyDataSetChanged();
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "addImage error " + e);
        }
        return snapshotItem;
    }

    /**
     * Delete snapshot from the list with index
     *
     * @param index The index of the snapshot
     * @return Delete status
     */
    public synchronized boolean deleteImage(int index) {
        // The upper bound excludes the last entry, the placeholder: with [A, B, placeholder] only
        // 0 and 1 are accepted.
        if (index < 0 || index >= snapshots.size() - 1) {
            Log.e(TAG, "deleteImage bad index " + index + " data size=" + snapshots.toString());
            return false;
        }
        try {
            SnapshotItem item = snapshots.remove(index);
            if (item != null) {
                // Removes the image file from disk as well as the row.
                item.deleteFile();
                notifyDataSetChanged();
            }
            return true;
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "deleteImage error " + e);
        }
        return false;
    }

    public void deleteAllFiles() {
        // Entries stay in the list; only their files are removed.
        for (SnapshotItem item : snapshots) {
            if (item.isPlaceholder()) continue;
            item.deleteFile();
        }
    }

    public List<File> getFiles() {
        List<File> ret = new ArrayList<>();
        // Includes every image entry, even those beyond the count getItemCount shows.
        for (SnapshotItem item : snapshots) {
            if (item.isPlaceholder()) continue;
            ret.add(item.getFile());
        }
        return ret;
    }

    public boolean isUriUnique(Uri uri) {
        // Compares against every entry, including the placeholder's Uri.EMPTY, so Uri.EMPTY is
        // never reported as unique.
        if (uri == null) return false;
        for (SnapshotItem item : snapshots) {
            if (uri.equals(item.getUri())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Represent a snapshot
     */
    public class SnapshotItem {
        private File file;
        private Uri uri;
        /**
         * 0 for the placeholder and 1 for an image; getItemViewType returns it directly as the
         * view type.
         */
        private int type;

        /**
         * PlaceHolder constructor
         */
        SnapshotItem() {
            uri = Uri.EMPTY;
            type = 0;
            file = null;
        }

        SnapshotItem(Uri uri, File file) {
            this.uri = uri;
            this.type = 1;
            this.file = file;
        }

        Uri getUri() {
            return uri;
        }

        public int getType() {
            return type;
        }

        public boolean isPlaceholder() {
            return getType() == 0;
        }

        public File getFile() {
            return file;
        }

        public void deleteFile() {
            try {
                // The result of delete is ignored, and exceptions are only logged.
                if (this.file != null)
                    this.file.delete();
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }
    }

    /**
     * Snapshot view holder
     */
    class SnapshotViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView deleteIcon;

        public SnapshotViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.feedback_snapshot_image);
            deleteIcon = itemView.findViewById(R.id.feedback_snapshot_delete_icon);
        }

        protected void hideDeleteIcon() {
            deleteIcon.setVisibility(View.INVISIBLE);
        }

        public void bindSnapshot(SnapshotItem item) {
            imageView.setImageURI(item.getUri());
        }
    }
}
