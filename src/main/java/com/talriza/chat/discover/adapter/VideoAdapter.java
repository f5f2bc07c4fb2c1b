/*
 * Shows video covers as fixed-size cards, three across by width, each with a background color, a
 * cover image and a like count, and opens a player on tap. Next to the video list the adapter
 * keeps vids, the video ids in the same order, which is handed to the player so it can page
 * through the whole list. Both the constructor and setVideos also register the videos with
 * CacheManager.
 */
package com.talriza.chat.discover.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.widget.RoundOutlineProvider;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    private int[] columnColors;
    private List<AfVideoInfo> videos;
    /**
     * The constructor and setVideos keep this in step with videos, and it is rebuilt from scratch
     * rather than diffed.
     */
    private ArrayList<String> vids = new ArrayList<>();

    /**
     * The list must be non-null here, since it is iterated without a check, unlike in setVideos.
     */
    VideoAdapter(List<AfVideoInfo> videos, Context context) {
        this.videos = videos;
        this.columnColors = CommonUtils.getCoverColors(context);
        for (AfVideoInfo video : videos) {
            vids.add(video.vid);
        }
        CacheManager.getInstance().addVideoInfos(videos);
    }

    public void setVideos(List<AfVideoInfo> videos) {
        this.videos = videos;
        this.vids.clear();
        if (this.videos != null) {
            for (AfVideoInfo video : videos) {
                CacheManager.getInstance().addVideoInfo(video);
                vids.add(video.vid);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Cycles through the palette by position, so with four colors position 5 gets index 1. Without
     * a palette the color is 0.
     */
    private int colorFor(int position) {
        if (this.columnColors != null) {
            return this.columnColors[position % this.columnColors.length];
        }
        return 0;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_collect_video_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        AfVideoInfo video = videos.get(position);
        holder.itemView.setTag(video);
        // Width is a third of the screen after subtracting 62dp (2 plus 3 times 20). On a 1080px
        // screen at density 3 that is (1080 - 186) / 3 = 298px, and the height is a fixed 138dp.
        int w = (DeviceUtils.getScreenWidth(holder.itemView.getContext()) - DeviceUtils.dipToPx(holder.itemView.getContext(), 2 + 20 * 3)) / 3;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(w, DeviceUtils.dipToPx(holder.itemView.getContext(), 138));
        holder.container.setLayoutParams(params);
        holder.coverView.setBackgroundColor(colorFor(position));
        if (!TextUtils.isEmpty(video.img_url)) {
            GlideUtil.loadCover(holder.coverView, video.img_url, 0, null);
        }
        holder.playCountView.setText(CommonUtils.formatCount(video.likecount));
        holder.coverView.setOnClickListener(view -> playVideo(video, view));
    }

    private void playVideo(AfVideoInfo video, View srcView) {
        // No player is started when the id is empty or when DeviceUtils.containsString matches it
        // against the listed strings.
        if (TextUtils.isEmpty(video.vid)
                || DeviceUtils.containsString(video.vid, new String[]{"0", "1", "2"})) {
            return;
        }
        PlayVideoListActivity.startPlayVideoList(srcView.getContext(),
                video, vids, "catagroy_video_source", false);
    }

    public List<AfVideoInfo> getVideos() {
        return videos;
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {

        private View container;
        private ImageView coverView;
        private TextView playCountView;

        VideoViewHolder(View view) {
            super(view);

            container = view.findViewById(R.id.item);
            coverView = view.findViewById(R.id.iv_cover);
            playCountView = view.findViewById(R.id.play_counts);

            // Outline providers and outline clipping exist only from API 21 onward, so on older
            // devices the card keeps square corners.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int radius = DeviceUtils.dipToPx(view.getContext(), 5);
                view.setOutlineProvider(new RoundOutlineProvider(radius));
                view.setClipToOutline(true);
            }
        }
    }
}
