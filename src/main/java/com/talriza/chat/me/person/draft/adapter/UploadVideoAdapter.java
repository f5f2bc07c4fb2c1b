/*
 * Binds pending upload entries to list rows and turns row taps into UploadVideoCallback calls. The
 * adapter keeps its own list, seeded by the constructor and changed by setItems, addItem,
 * removeItem and updateItem, which match entries with equals and refresh through
 * notifyDataSetChanged. A row under handling shows progress and takes no taps, while an idle row
 * shows its title, tag, and delete and upload buttons. Delete asks for confirmation first, and an
 * upload tap is filtered by the ClickFilter and then reported as an event.
 */
package com.talriza.chat.me.person.draft.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.common.me.bean.VideoFromSource;
import com.lannetro.common.video.AfUploadVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.base.fragment.ConfirmDialog;
import com.talriza.chat.base.util.AutoPlayStrings;
import com.talriza.chat.base.util.ClickFilter;
import com.talriza.chat.camera.project.UploadEffectBuilder;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.video.UploadVideoCallback;

import java.util.ArrayList;
import java.util.List;

/***
 * 草稿箱视频列表
 */
public class UploadVideoAdapter extends RecyclerView.Adapter {
    /**
     * The adapter's own list: the constructor and setItems copy entries into it, so the caller's
     * list object is not held, but getItems hands this list out directly.
     */
    private List<AfUploadVideoInfo> items = new ArrayList<AfUploadVideoInfo>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates UploadVideoViewHolder instances.
        bindViewHolder((UploadVideoViewHolder)viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    private Context context;
    private UploadVideoCallback callback;
    /**
     * Used by onUploadClick to drop upload taps that isFastClick rejects.
     */
    private ClickFilter clickGuard;

    public UploadVideoAdapter(List<AfUploadVideoInfo> data,
                                 Context context, UploadVideoCallback callback,
                                 ClickFilter clickGuard) {
        items.addAll(data);
        this.context = context;
        this.callback = callback;
        this.clickGuard = clickGuard;
    }

    public UploadVideoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upload_video_item, parent, false);
        return new UploadVideoViewHolder(view);
    }

    public void bindViewHolder(UploadVideoViewHolder holder, int position) {
        final AfUploadVideoInfo videoInfo = items.get(position);

        // A row under handling shows progress as both bar and percent text (a progress of 42 shows
        // 42%) and hides both buttons. Clearing the info listener stops a recycled holder from
        // keeping an idle row's tap handler.
        if (videoInfo.isUnderHandling()) {
            holder.tipText.setText(R.string.base_upload_tip);
            holder.hashTagText.setVisibility(View.GONE);
            holder.tagText.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(videoInfo.getPostProgress());
            holder.progressText.setText(videoInfo.getPostProgress() + "%");

            holder.deleteButton.setVisibility(View.GONE);
            holder.uploadButton.setVisibility(View.GONE);

            holder.infoLayout.setOnClickListener(null);

        } else {
            // With no title, the tip text is blanked and recoloured and both tag views are hidden;
            // the tag shows only when both title and activity_title are present.
            if (TextUtils.isEmpty(videoInfo.title)) {
                holder.tipText.setText("");
                holder.tipText.setTextColor(context.getResources().getColor(R.color.color_747474));

                holder.hashTagText.setVisibility(View.GONE);
                holder.tagText.setVisibility(View.GONE);
            } else {
                holder.tipText.setText(videoInfo.title);
                if (!TextUtils.isEmpty(videoInfo.activity_title)) {
                    holder.hashTagText.setVisibility(View.VISIBLE);
                    holder.tagText.setVisibility(View.VISIBLE);
                    holder.tagText.setText(videoInfo.activity_title);
                } else {
                    holder.hashTagText.setVisibility(View.GONE);
                    holder.tagText.setVisibility(View.GONE);
                }
            }

            holder.progressText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);

            holder.deleteButton.setVisibility(View.VISIBLE);
            // Upload stays visible unless the entry both cannot upload its file and is not a
            // draft. canUploadFile false with isDraft true still shows it; both false hides it.
            boolean hideUpload = !videoInfo.canUploadFile() && !videoInfo.isDraft();
            holder.uploadButton.setVisibility(hideUpload ? View.GONE : View.VISIBLE);

            // Listeners are set on every bind because holders are reused across positions; each
            // lambda captures this row's videoInfo.
            holder.deleteButton.setOnClickListener((v)->{
                onDeleteClick(videoInfo, v);
            });
            holder.uploadButton.setOnClickListener((v)->{
                onUploadClick(holder, videoInfo, v);
            });

                // Tapping the info area of an idle row calls onRowTapped, which opens the draft
                // path without composing.
                holder.infoLayout.setOnClickListener((v)->{
                    onItemClick(videoInfo, v);
                });
        }

        if (videoInfo.picFile != null) {
            GlideUtil.loadFile(holder.cover, videoInfo.picFile, R.color.color_1a1d2f);
        }
    }

    private void onDeleteClick(AfUploadVideoInfo videoInfo, View v) {
        // The dialog is built on the top-most parent activity, found by following getParent. The
        // context given to the constructor must be an Activity for this cast.
        Activity activity = (Activity) context;
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }

        if (activity.isFinishing()) return;

        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.showMessageById(activity, 0, R.string.delete_upload_notice, R.string.cancel, R.string.yes, AutoPlayStrings.refreshWhat, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onRightClick() {
                // Only the confirm button deletes, through the callback; cancel just closes the
                // dialog.
                callback.onDeleteUpload(videoInfo);
                dialog.dismiss();
            }
            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void onUploadClick(UploadVideoViewHolder holder, AfUploadVideoInfo videoInfo, View v) {
        // A tap rejected as too fast does nothing, not even the event report.
        if (clickGuard.isFastClick(v)) {
            return;
        }
        // The button is disabled only while the synchronous onStartUpload call runs, and is
        // enabled again right after it.
        holder.uploadButton.setClickable(false);
        callback.onStartUpload(videoInfo);
        holder.uploadButton.setClickable(true);
        // Reported after every tap that passes the filter, even when onStartUpload returned early
        // because composing was running.
        reportEvent(UploadEffectBuilder.buildHashTagParams(videoInfo.hashTags, null), videoInfo.postSaveType, videoInfo.mvFromType);
    }

    private void onItemClick(AfUploadVideoInfo videoInfo, View v) {
        callback.onRowTapped(videoInfo);
    }

    /**
     * Builds event 100020: extra gets the hashtag params when non-null, extra_1 the save type, and
     * extra_2 the source code only when from is not empty. data is close_network when from equals
     * no_net_popular and normal otherwise.
     */
    private void reportEvent(String postResult, int which, String from) {
        Event1Min event = EventReporter.getInstance()
                .createEvent(100020);
        if (postResult != null) {
            event.extra = postResult;
        }
        event.extra_1 = String.valueOf(which);

        if (!TextUtils.isEmpty(from)) {
            event.extra_2 = String.valueOf(VideoFromSource.mapper.getSourceCode(from));
        }

        String network = "no_net_popular".equals(from) ? "close_network" : "normal";
        event.data = network;

        EventReporter.getInstance().onEventStubFlag(event, true);
    }

    /**
     * Looks up each row view once, so binding only sets values.
     */
    static class UploadVideoViewHolder extends RecyclerView.ViewHolder{
        ImageView cover;
        ImageView uploadButton;
        ImageView deleteButton;

        TextView tipText;
        TextView progressText;
        ProgressBar progressBar;

        TextView tagText;
        TextView hashTagText;
        RelativeLayout infoLayout;

        public UploadVideoViewHolder(View view){
            super(view);
            cover = view.findViewById(R.id.upload_video_cover);
            uploadButton = view.findViewById(R.id.upload_video_btn);
            deleteButton = view.findViewById(R.id.upload_delete_btn);

            tipText = view.findViewById(R.id.upload_tip_text);
            progressText = view.findViewById(R.id.base_upload_progress_text);
            progressBar = view.findViewById(R.id.base_upload_progress);

            tagText = view.findViewById(R.id.upload_tag_text);
            hashTagText = view.findViewById(R.id.upload_tag_text_hash);
            infoLayout = view.findViewById(R.id.upload_info);
        }
    }

    /**
     * Returns the live list, not a copy, so a caller that later passes it to setItems must copy it
     * first.
     */
    public List<AfUploadVideoInfo> getItems(){
        return items;
    }

    /**
     * Null data is ignored and the rows stay as they are.
     */
    public void setItems(List<AfUploadVideoInfo> data){
        if (items != null && data != null) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first entry equal to af, and notifies only when one was found. af must not
     * be null, since equals is called on it.
     */
    public void removeItem(AfUploadVideoInfo af){
        if (items != null) {
            for (int i = 0; i< items.size();i++){
                if (af.equals(items.get(i))){
                    items.remove(i);
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Null or already-present entries are ignored; a new one goes to index 0, so the newest shows
     * at the top.
     */
    public void addItem(AfUploadVideoInfo af){
        if (items != null && af != null) {
            for (int i = 0; i< items.size(); i++){
                if (af.equals(items.get(i))){
                    return;
                }
            }
            items.add(0, af);
            notifyDataSetChanged();
        }
    }

    /**
     * Copies progress and status from af into the stored entry, so the list keeps its own
     * instance. An entry that reports isUploadDone is removed. notifyDataSetChanged runs even when
     * nothing matched.
     */
    public void updateItem(AfUploadVideoInfo af){
        if (items != null) {
            int index = -1;
            for (int i = 0; i< items.size(); i++){
                if (af.equals(items.get(i))){
                    index = i;
                    break;
                }
            }
            if (index > -1){
                items.get(index).setPostProgress(af.getPostProgress());
                items.get(index).setStatus(af.getStatus());
                if (af.isUploadDone()){
                    items.remove(index);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
