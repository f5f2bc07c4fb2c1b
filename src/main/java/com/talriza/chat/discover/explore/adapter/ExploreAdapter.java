package com.talriza.chat.discover.explore.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.lannetro.common.me.bean.AfVideoInfo;
import com.lannetro.status.R;
import com.talriza.chat.base.util.DeviceUtils;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.collect.activity.MusicCollectActivity;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.EventReporter;
import com.talriza.chat.discover.common.bean.AfCataGroyInfo;
import com.talriza.chat.glide.UrlStateCache;
import com.talriza.chat.util2.CommonUtils;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.ui.customview.MyImageView;
import com.talriza.chat.widget.CircleImageView;
import com.talriza.chat.widget.RoundOutlineProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExploreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<AfCataGroyInfo> collectInfos = new ArrayList<>();
    private Map<String, AfCataGroyInfo> videoInfoMap = new HashMap<>();
    private ArrayList<String> videoIds = new ArrayList<>();
    private List<AfVideoInfo> videos;
    public String sourceName;
    private int[] colors;
    private Context context;


    @Override
    public int getItemViewType(int position) {
        // Types come from each item's type field; zero, negative or out-of-range positions map to
        // 0, which selects the list layout.
        if (position >= 0 && position < getItemCount()) {
            if (collectInfos != null && collectInfos.size() != 0) {
                if (position >= collectInfos.size()) {
                    return 0;
                }
                AfCataGroyInfo afCataGroyInfo = collectInfos.get(position);
                if (afCataGroyInfo.type > 0) {
                    return afCataGroyInfo.type;
                }
                return 0;

            }
        }
        return 0;
    }

    public ExploreAdapter(Context context) {
        this.context = context;
        colors = CommonUtils.getColors(context);
    }

    private int choseColor(int position) {
        if (colors != null) {
            // Colors cycle by position: with 4 colors, position 6 uses colors[2]. An empty color
            // array would cause division by zero here.
            return colors[position % colors.length];
        }
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 4 is the video tile; every other type, including 0, uses the list layout and
        // ListHolder.
        if (viewType == 4) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.discover_catagroy_video_item, parent, false);
            return new VideoHolder(itemView);
        }
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.discover_catagroy_list_item, parent, false);
        return new ListHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any binding failure, such as a missing sub-info object, is logged and swallowed. In that
        // case the item tag is not set for this holder.
        try {
            AfCataGroyInfo afCataGroyInfo = collectInfos.get(position);
            if (afCataGroyInfo.type == 4) {
                bindVideoItem(holder, afCataGroyInfo, position);
            } else {
                bindListItem(holder, afCataGroyInfo, position);
            }

            holder.itemView.setTag(afCataGroyInfo);
        } catch (Exception e) {
            Log.e("CataGroyAdapter", "occur error " + e);
        }
    }

    private void bindVideoItem(RecyclerView.ViewHolder holder, AfCataGroyInfo afCataGroyInfo, int position) {
        if (!(holder instanceof VideoHolder)) {
            return;
        }

        VideoHolder videoHolder = (VideoHolder) holder;
        if (afCataGroyInfo.video_info == null) {
            return;
        }
        String cover = null;
        // The cover falls back to popular_picture_url when img_url is empty; that fallback may
        // itself be empty.
        if (!TextUtils.isEmpty(afCataGroyInfo.video_info.img_url)) {
            cover = afCataGroyInfo.video_info.img_url;
        } else {
            cover = afCataGroyInfo.video_info.popular_picture_url;
        }
        videoHolder.bind(context, cover, afCataGroyInfo.video_info.width, afCataGroyInfo.video_info.heigh, choseColor(position), afCataGroyInfo);
        videoHolder.tipsView.setText(afCataGroyInfo.bottom_title_desc);
        videoHolder.viewCountView.setText(CommonUtils.formatViewCount(afCataGroyInfo.view_num));
        // Type 2 hides the tips text and frame even when a description is present; types 1 and 3
        // show both, and other values show them without changing the frame background.
        if (!TextUtils.isEmpty(afCataGroyInfo.bottom_title_desc)) {
            int visible = View.VISIBLE;
            if (afCataGroyInfo.bottom_title_type == 1) {
                videoHolder.frameView.setBackgroundResource(R.drawable.discover_ic_huati_line);
            } else if (afCataGroyInfo.bottom_title_type == 2) {
                videoHolder.frameView.setBackgroundResource(R.drawable.discover_ic_music_line);
                visible = View.INVISIBLE;
            } else if (afCataGroyInfo.bottom_title_type == 3) {
                videoHolder.frameView.setBackgroundResource(R.drawable.discover_ic_duet_line);
            }
            videoHolder.frameView.setVisibility(visible);
            videoHolder.tipsView.setVisibility(visible);
        } else {
            videoHolder.frameView.setVisibility(View.INVISIBLE);
        }

        // The click listener is only set when the layout has a col view.
        if (videoHolder.colView != null) {
            final String clickCover = cover;
            videoHolder.itemView.setOnClickListener((view)->{
                onVideoClick(clickCover,afCataGroyInfo,view);
            });
        }
    }

    private void onVideoClick(String cover,AfCataGroyInfo afCataGroyInfo,View view){
        // The reported image name depends on whether the cover URL reached the succeeded state in
        // UrlStateCache.
        EventReporter.reportEventDetailed(100171, UrlStateCache.INSTANCE.isSucceeded(cover) ? "cover.jpg" : "default.jpg",sourceName, "0", false, afCataGroyInfo.video_info!=null ? afCataGroyInfo.video_info.vid : null, null,null,null);
        // videoIds holds the vids of every video item added through setData, in insertion order,
        // and is passed as the playlist; removeVideo does not remove ids from it.
        PlayVideoListActivity.startPlayVideoList(context, afCataGroyInfo.video_info, videoIds, "catagroy_video_source",sourceName);
    }

    private void bindListItem(RecyclerView.ViewHolder holder, AfCataGroyInfo afCataGroyInfo, int position) {
        if (!(holder instanceof ListHolder)) {
            return;
        }
        ListHolder listHolder = (ListHolder) holder;
        if (afCataGroyInfo == null) {
            return;
        }
        listHolder.bindColor(context, choseColor(position));
        if (afCataGroyInfo.tag_type == 1) {
            listHolder.hotTypeView.setText(R.string.hot);
            listHolder.hotTypeView.setBackgroundResource(R.drawable.discover_bg_catagroy_hot_type);
            listHolder.hotTypeView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.discover_ic_duet_templates_hot, 0, 0, 0);
        } else if (afCataGroyInfo.tag_type == 2) {
            listHolder.hotTypeView.setText(R.string.discover_bouns);
            listHolder.hotTypeView.setBackgroundResource(R.drawable.discover_bg_catagroy_bonus_type);
            listHolder.hotTypeView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.discover_ic_duet_templates_bouns, 0, 0, 0);
        } else {
            // Only the hidden state is set here, and the other branches never set VISIBLE again;
            // since holders are not recycled, each item's state begins from a fresh inflate.
            listHolder.hotTypeView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(afCataGroyInfo.simple_desc)) {
            listHolder.frameView.setVisibility(View.GONE);
            listHolder.tipsView.setVisibility(View.GONE);
        } else {
            listHolder.frameView.setVisibility(View.VISIBLE);
            listHolder.tipsView.setVisibility(View.VISIBLE);
            listHolder.tipsView.setText(afCataGroyInfo.simple_desc);
        }

        if (afCataGroyInfo.type == 1) {
            listHolder.frameView.setImageResource(R.drawable.discover_ic_huati_line);
            // activity_info must be non-null for type 1 items; a null here throws, and
            // onBindViewHolder catches and logs it, leaving the row partly bound.
            if (!TextUtils.isEmpty(afCataGroyInfo.activity_info.cover_url)) {
                // On Samsung devices .jpeg covers are loaded by Uri with an explicit decode format
                if ("samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
                    if (afCataGroyInfo.activity_info.cover_url != null) {
                        if (afCataGroyInfo.activity_info.cover_url.contains(".jpeg")) {
                            // The URL is marked failed before the request starts, so until
                            // onResourceReady runs, click reporting sends "default.jpg". A load
                            // error moves the state to pending, not back to failed.
                            UrlStateCache.INSTANCE.markFailed(afCataGroyInfo.activity_info.cover_url);
                            com.bumptech.glide.Glide.with(listHolder.coverView).load(Uri.parse(afCataGroyInfo.activity_info.cover_url)).format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888).placeholder(R.drawable.img_default_cover_discover).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    UrlStateCache.INSTANCE.markPending(afCataGroyInfo.activity_info.cover_url);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    UrlStateCache.INSTANCE.markSucceeded(afCataGroyInfo.activity_info.cover_url);
                                    // bitmapShowTime records when the cover first became visible;
                                    // onResourceReady returns false so Glide still places the
                                    // image into the target.
                                    afCataGroyInfo.bitmapShowTime = System.currentTimeMillis();
                                    return false;
                                }
                            }).into(listHolder.coverView);
                        } else {
                            loadCover(listHolder, afCataGroyInfo.activity_info.cover_url,afCataGroyInfo);
                        }
                    }
                } else {
                    loadCover(listHolder, afCataGroyInfo.activity_info.cover_url,afCataGroyInfo);
                }
                GlideUtil.loadBackground(listHolder.cardView, afCataGroyInfo.activity_info.cover_url, 0, true);
            }
            listHolder.cardView.setOnClickListener((view)->{
                onActivityClick(afCataGroyInfo,view);
            });

        } else if (afCataGroyInfo.type == 2) {
            listHolder.frameView.setImageResource(R.drawable.discover_ic_music_line);
            // music_info must be non-null for type 2 items; a null throws and is logged in
            // onBindViewHolder.
            if (!TextUtils.isEmpty(afCataGroyInfo.music_info.picture_url)) {
                if ("samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
                    if (afCataGroyInfo.music_info.picture_url != null) {
                        if (afCataGroyInfo.music_info.picture_url.contains(".jpeg")) {
                            UrlStateCache.INSTANCE.markFailed(afCataGroyInfo.music_info.picture_url);
                            com.bumptech.glide.Glide.with(listHolder.coverView).load(Uri.parse(afCataGroyInfo.music_info.picture_url)).format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888).placeholder(R.drawable.img_default_cover_discover).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    UrlStateCache.INSTANCE.markPending(afCataGroyInfo.music_info.picture_url);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    UrlStateCache.INSTANCE.markSucceeded(afCataGroyInfo.music_info.picture_url);
                                    afCataGroyInfo.bitmapShowTime = System.currentTimeMillis();
                                    return false;
                                }
                            }).into(listHolder.coverView);
                        } else {
                            loadCover(listHolder, afCataGroyInfo.music_info.picture_url,afCataGroyInfo);
                        }
                    }
                } else {
                    loadCover(listHolder, afCataGroyInfo.music_info.picture_url,afCataGroyInfo);
                }
                GlideUtil.loadBackground(listHolder.cardView, afCataGroyInfo.music_info.picture_url, 0, true);
            }

            listHolder.cardView.setOnClickListener((view)->{
                onMusicClick(afCataGroyInfo,view);
            });
        }  else if(afCataGroyInfo.type == 3){
            listHolder.frameView.setImageResource(R.drawable.discover_ic_duet_line);
            // duet_info must be non-null for type 3 items; a null throws and is logged in
            // onBindViewHolder.
            if(!TextUtils.isEmpty(afCataGroyInfo.duet_info.duet_cover_url)){
                if ("samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
                    if (afCataGroyInfo.duet_info.duet_cover_url != null) {
                        if (afCataGroyInfo.duet_info.duet_cover_url.contains(".jpeg")) {
                            UrlStateCache.INSTANCE.markFailed(afCataGroyInfo.duet_info.duet_cover_url);
                            com.bumptech.glide.Glide.with(listHolder.coverView).load(Uri.parse(afCataGroyInfo.duet_info.duet_cover_url)).format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888).placeholder(R.drawable.img_default_cover_discover).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    UrlStateCache.INSTANCE.markPending(afCataGroyInfo.duet_info.duet_cover_url);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    UrlStateCache.INSTANCE.markSucceeded(afCataGroyInfo.duet_info.duet_cover_url);
                                    afCataGroyInfo.bitmapShowTime = System.currentTimeMillis();
                                    return false;
                                }
                            }).into(listHolder.coverView);
                        } else {
                            loadCover(listHolder, afCataGroyInfo.duet_info.duet_cover_url,afCataGroyInfo);
                        }
                    }
                } else {
                    loadCover(listHolder, afCataGroyInfo.duet_info.duet_cover_url,afCataGroyInfo);
                }
                GlideUtil.loadBackground(listHolder.cardView, afCataGroyInfo.duet_info.duet_cover_url, 0, true);
            }
            listHolder.cardView.setOnClickListener((view)->{
                onDuetClick(afCataGroyInfo,view);
            });
        }

        if (afCataGroyInfo.avatar_urls != null && afCataGroyInfo.avatar_urls.size() > 0) {
            GlideUtil.loadAvatar(listHolder.head1, afCataGroyInfo.avatar_urls.get(0));
            if (afCataGroyInfo.avatar_urls.size() > 1) {
                GlideUtil.loadAvatar(listHolder.head2, afCataGroyInfo.avatar_urls.get(1));
            } else {
                // head2 and head3 are only hidden and never made visible again here, which relies
                // on holders not being reused.
                listHolder.head2.setVisibility(View.INVISIBLE);
            }

            if (afCataGroyInfo.avatar_urls.size() > 2) {
                GlideUtil.loadAvatar(listHolder.head3, afCataGroyInfo.avatar_urls.get(2));
            } else {
                listHolder.head3.setVisibility(View.INVISIBLE);
            }
        } else {
            // With no avatar URLs the whole avatar row is hidden, keeping its space.
            listHolder.avatarsView.setVisibility(View.INVISIBLE);
        }

        String join = listHolder.itemView.getContext().getString(R.string.collect_invest_join).replace("{$joincount}",CommonUtils.formatViewCount(afCataGroyInfo.view_num));
        listHolder.joinView.setText(join);
    }

    private void onActivityClick(AfCataGroyInfo afCataGroyInfo, View view) {
        // activity_info is dereferenced for the cover check before the null test in the later
        // argument, so that test never protects this call.
        EventReporter.reportEventDetailed(100171, UrlStateCache.INSTANCE.isSucceeded(afCataGroyInfo.activity_info.cover_url) ? "cover.jpg" : "default.jpg",sourceName, "1", false, null,
                afCataGroyInfo.activity_info != null ? afCataGroyInfo.activity_info.invest_id : null,
                null, null);
        InvestDetailActivity.startFromInvest(context, afCataGroyInfo.activity_info);
    }

    private void onMusicClick(AfCataGroyInfo afCataGroyInfo, View view) {
        // music_info is dereferenced for the cover check before its later null test.
        EventReporter.reportEventDetailed(100171, UrlStateCache.INSTANCE.isSucceeded(afCataGroyInfo.music_info.picture_url) ? "cover.jpg" : "default.jpg",sourceName, "2", false, null, null, null,
                afCataGroyInfo.music_info != null ? afCataGroyInfo.music_info.music_id : null);
        MusicCollectActivity.start(context, afCataGroyInfo.music_info);
    }


    private void onDuetClick(AfCataGroyInfo afCataGroyInfo, View view) {
        // duet_info is dereferenced for the cover check before its later null test.
        EventReporter.reportEventDetailed(100171, UrlStateCache.INSTANCE.isSucceeded(afCataGroyInfo.duet_info.duet_cover_url) ? "cover.jpg" : "default.jpg", sourceName,"3",false, null, null, afCataGroyInfo.duet_info != null ? afCataGroyInfo.duet_info.duetVideoid: null,null);
        InvestDetailActivity.startFromDuet(context, afCataGroyInfo.duet_info);
    }

    private void loadCover(ListHolder listHolder,String cover, AfCataGroyInfo afCataGroyInfo){
        // Same state order as the manufacturer-specific path: failed before loading, pending on
        // error, succeeded on success. Clicks report "cover.jpg" only after success.
        UrlStateCache.INSTANCE.markFailed(cover);
        GlideUtil.load(listHolder.coverView, cover, R.drawable.img_default_cover_discover, true, new RequestListener<Drawable>(){
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                UrlStateCache.INSTANCE.markPending(cover);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                UrlStateCache.INSTANCE.markSucceeded(cover);
                if(afCataGroyInfo!=null){
                    afCataGroyInfo.bitmapShowTime = System.currentTimeMillis();
                }
                return false;
            }
        });
    }

    static class ListHolder extends RecyclerView.ViewHolder {
        TextView hotTypeView;
        View gridView;
        ImageView coverView;
        View cardView;
        ImageView frameView;
        TextView tipsView;

        TextView joinView;
        View avatarsView;
        CircleImageView head1;
        CircleImageView head2;
        CircleImageView head3;

        ListHolder(@NonNull View itemView) {
            super(itemView);
            gridView = itemView.findViewById(R.id.grid);
            cardView = itemView.findViewById(R.id.col);
            hotTypeView = itemView.findViewById(R.id.tv_hot_type);
            coverView = itemView.findViewById(R.id.iv_cover);
            tipsView = itemView.findViewById(R.id.grid_tips);
            frameView = itemView.findViewById(R.id.iv_catagroy_frag);

            joinView = itemView.findViewById(R.id.tv_join);
            avatarsView = itemView.findViewById(R.id.ll_avtars);
            head1 = itemView.findViewById(R.id.top_head1);
            head2 = itemView.findViewById(R.id.top_head2);
            head3 = itemView.findViewById(R.id.top_head3);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                int radius = DeviceUtils.dipToPx(itemView.getContext(), 5);
                cardView.setOutlineProvider(new RoundOutlineProvider(radius));
                cardView.setClipToOutline(true);

                coverView.setOutlineProvider(new RoundOutlineProvider(radius));
                coverView.setClipToOutline(true);
            }

        }

        protected void bindColor(Context context, int color) {
            // List holders are not recycled, since each one carries per-position colors and view
            // visibility.
            setIsRecyclable(false);
            if (color != 0) {
                cardView.setBackgroundColor(color);
            }
        }
    }


    static class VideoHolder extends RecyclerView.ViewHolder {
        View gridView;
        View colView;
        MyImageView videoImage;
        TextView tipsView;
        ImageView frameView;

        TextView viewCountView;

        VideoHolder(View itemView) {
            super(itemView);
            gridView = itemView.findViewById(R.id.grid);
            colView = itemView.findViewById(R.id.col);
            videoImage = itemView.findViewById(R.id.video_image);
            tipsView = itemView.findViewById(R.id.grid_tips);
            frameView = itemView.findViewById(R.id.iv_catagroy_frag);
            viewCountView = itemView.findViewById(R.id.tv_view);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                int radius = DeviceUtils.dipToPx(itemView.getContext(), 5);
                colView.setOutlineProvider(new RoundOutlineProvider(radius));
                colView.setClipToOutline(true);
            }
        }

        protected void bind(Context context, String cover, int width, int height, int color, AfCataGroyInfo afCataGroyInfo) {
            // Tile width is half the screen minus 15dp, which assumes a two-column grid.
            int screenWidth = DeviceUtils.getScreenWidth(context) / 2 - DeviceUtils.dipToPx(context, 15);
            // Holders whose tile size and colors are set per item are kept out of the recycle
            // pool.
            setIsRecyclable(false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, scaledHeight(screenWidth, width, height));
            gridView.setLayoutParams(params);
            if (color != 0) {
                videoImage.setBackgroundColor(color);
                colView.setBackgroundColor(color);
            }
            // Landscape covers are loaded together with a background for colView; portrait or
            // square covers only fill videoImage.
            if (width > height) {
                GlideUtil.LoadImageAndBackground(cover, videoImage, colView, true, new com.bumptech.glide.request.target.CustomViewTarget<ImageView, Bitmap>(videoImage) {
                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        showBitmap(resource, transition);
                    }

                    private void showBitmap(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        if (afCataGroyInfo != null) {
                            afCataGroyInfo.bitmapShowTime = System.currentTimeMillis();
                        }
                    }
                });
            } else {
                GlideUtil.loadQuick(videoImage, cover, 0, true, new RequestListener<Drawable>(){
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        if(afCataGroyInfo!=null){
                            afCataGroyInfo.bitmapShowTime = System.currentTimeMillis();
                        }
                        return false;
                    }
                });
            }
        }

        /**
         * Clears the image and cancels any pending Glide request so a late result is not drawn
         * into this view.
         */
        synchronized void recycle() {
            videoImage.setImageDrawable(null);
            GlideUtil.clear(videoImage);
        }

        /**
         * Height for a tile of width widthCong that keeps the source aspect ratio but is never
         * shorter than the tile is wide. Example: widthCong 500, source 1920x1080 gives r about
         * 1.78 and h 281, raised to 500; source 720x1280 gives h 889.
         */
        int scaledHeight(int widthCong, int width, int height) {
            // A zero height makes r infinite and h 0, which becomes widthCong; a zero width makes
            // r 0 and h Integer.MAX_VALUE after rounding.
            double r = (double) width / height;
            int h = (int) Math.round(widthCong / r);
            if (h < widthCong) {
                return widthCong;
            }
            return h;
        }
    }

    /**
     * Removes only the item's row; its vid remains in videoIds, videos and videoInfoMap. Any
     * exception, including a null video, is ignored.
     */
    public void removeVideo(AfVideoInfo video) {
        try {
            AfCataGroyInfo afCataGroyInfo = videoInfoMap.get(video.vid);
            if (afCataGroyInfo != null) {
                collectInfos.remove(afCataGroyInfo);
                notifyDataSetChanged();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Appends rather than replaces: each call adds filtered items after the existing ones.
     * sourceName is updated even when data is empty.
     */
    public void setData(List<AfCataGroyInfo> data, String sourceName) {
        this.sourceName = sourceName;
        if (data != null && data.size() > 0) {
            List<AfCataGroyInfo> filterList = filterDuplicates(data);
            collectInfos.addAll(filterList);
            notifyDataSetChanged();
            // videos holds only this batch's video infos, so getItems returns the latest batch,
            // while videoIds accumulates across calls.
            videos = new ArrayList<>();
            for (AfCataGroyInfo catagoryInfo : filterList) {
                if (catagoryInfo.type == 4) {
                    videos.add(catagoryInfo.video_info);
                    // Type 4 items need a non-null video_info here; a null throws out of setData
                    // after the list has already been updated and notified.
                    videoIds.add(catagoryInfo.video_info.vid);
                    videoInfoMap.put(catagoryInfo.video_info.vid, catagoryInfo);
                }
            }
            CacheManager.getInstance().addVideoInfos(videos);
        }
    }

    private List<AfCataGroyInfo> filterDuplicates(List<AfCataGroyInfo> infos) {
        List<AfCataGroyInfo> list = new ArrayList<>();
        if (infos != null) {
            // i is the size of the incoming batch and bounds how many of the newest stored items
            // each incoming item is compared against.
            int i = infos.size();
            for (AfCataGroyInfo info : infos) {
                // Every incoming item is compared only with items already stored in collectInfos,
                // never with other items in the same batch, so two equal items arriving together
                // are both kept.
                if (!isDuplicate(info, i)) {
                    list.add(info);
                }
            }
        }

        return list;
    }

    // Compares the info against the most recent entries already in the list
    private boolean isDuplicate(@Nullable AfCataGroyInfo info,int terminateInt) {
        // A null entry counts as a duplicate, so filterDuplicates drops nulls from incoming data.
        if (info == null) {
            return true;
        }
        // len is the index of the last item, not the count: with one stored item it is 0, so the
        // method reports "not a duplicate" without comparing against that single item.
        int len = collectInfos == null ? 0 : collectInfos.size() - 1;
        if (len <= 0) {
            return false;
        }
        int check = terminateInt >= 0 ? len - terminateInt : 0;
        // Scans backwards from the last existing entry down to, but not including, index len -
        // terminateInt; with 10 stored items (len 9) and 3 incoming, indices 9, 8 and 7 are
        // checked. When terminateInt is at least len, check is zero or negative and the loop stops
        // before index 0, so the first stored item is never compared.
        for (int i = len; i > check; i--) {
            AfCataGroyInfo collectInfo = collectInfos.get(i);
            if (collectInfo != null && CommonUtils.isSameCategory(info, collectInfo)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Video holders clear their image instead of calling the superclass method.
        if (holder instanceof VideoHolder) {
            ((VideoHolder) holder).recycle();
        } else {
            super.onViewRecycled(holder);
        }
    }

    public List<AfVideoInfo> getItems() {
        return videos;
    }

    /**
     * Puts the updated video into the row that holds the same vid and redraws that row.
     */
    public void updateVideos(AfVideoInfo video) {
        if (video == null) {
            return;
        }
        AfCataGroyInfo afCataGroyInfo = videoInfoMap.get(video.vid);
        if (afCataGroyInfo != null) {
            afCataGroyInfo.video_info = video;
            int index = collectInfos.indexOf(afCataGroyInfo);
            if (index >= 0) {
                notifyItemChanged(index);
            }
        }
    }

    public boolean isEmpty() {
        return collectInfos == null || collectInfos.isEmpty();
    }

    @Override
    public int getItemCount() {
        return collectInfos.size();
    }

    public AfCataGroyInfo getItem(int position) {
        return collectInfos.get(position);
    }
}
