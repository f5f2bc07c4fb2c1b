/*
 * Lays a flat list of MvModel items out as RecyclerView rows of three cells, with the row layout
 * cycling through four view types by row index. createHolder inflates the layout for a type and
 * marks its animated cell, and bindRow maps each cell to a flat model index, binds title and
 * cover, shows the guide only on the first model and wires clicks to the listener with that flat
 * index. Cover images load through Glide with a listener that reports each load's duration and
 * result as a statistics event, and recycleHolder clears the images when a row is reused.
 */
package com.lannetro.create.home.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.lannetro.status.R;
import com.lannetro.create.home.bean.MvModel;
import com.lannetro.create.home.widget.MvModelView;
import com.lannetro.create.mv.MvPreferences;
import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;
import com.talriza.chat.base.adapter.ItemClickAdapter;
import com.talriza.chat.glide.GlideWith;
import com.talriza.chat.glide.ImageLoader;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;
import java.util.HashMap;
import java.util.List;

@Metadata
public final class MvListAdapter extends ItemClickAdapter {
    public static final Companion Companion = new Companion(null);

    public MvRowHolder createHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        int layoutId;
        // Type 1 uses the left layout, 2 and 4 the middle one, and 3 or any other value the right
        // one; row 6 has type 3 and gets the right layout.
        if (viewType != 1) {
            if (viewType != 4 && viewType != 2) {
                layoutId = R.layout.create_item_home_mv_right;
            } else {
                layoutId = R.layout.create_item_home_mv_middle;
            }
        } else {
            layoutId = R.layout.create_item_home_mv_left;
        }
        View inflate = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        Intrinsics.checkExpressionValueIsNotNull((Object) inflate, "it");
        MvRowHolder mvRowHolder = new MvRowHolder(inflate);
        // Must run after the constructor has found the three cells, which applyViewType marks.
        mvRowHolder.applyViewType(viewType);
        return mvRowHolder;
    }

    @Override
    public int getItemViewType(int row) {
        // Types cycle 1, 2, 3, 4 by row: row 0 is 1, row 3 is 4 and row 4 is 1 again.
        return (row % 4) + 1;
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows; otherwise a partial last row still counts, so 7 models give
        // ceil(7 / 3.0) = 3 rows with one model in the last.
        List list = (List) getData();
        if (list == null) {
            return 0;
        }
        // three models per row
        return kotlin.math.MathKt.roundToInt(Math.ceil(list.size() / 3.0d));
    }

    public void bindRow(MvRowHolder mvRowHolder, final int row) {
        Intrinsics.checkParameterIsNotNull(mvRowHolder, "holder");
        for (int column = 0; column <= 2; column++) {
            // Flat model index of this cell: row 2, column 1 gives 7.
            final int position = (row * 3) + column;
            // The type comes from the row index, matching getItemViewType for this row.
            final int itemViewType = getItemViewType(row);
            // Null past the end of the list, which hides the cell below.
            final MvModel model = getModel(position);
            // the first cell of type 1 rows and the middle cell of type 3 rows show the animated cover
            boolean useAnimationCover = true;
            if (itemViewType == 1 && column == 0) {
                useAnimationCover = true;
            } else if (itemViewType != 3 || column != 1) {
                useAnimationCover = false;
            }
            // The guide shows only on the cell for model 0 and is hidden on every other cell,
            // because a reused holder may have shown it before.
            if (position == 0) {
                MvModelView mvModelView = mvRowHolder.getViews()[column];
                if (mvModelView != null) {
                    mvModelView.showGuide();
                }
            } else {
                MvModelView mvModelView = mvRowHolder.getViews()[column];
                if (mvModelView != null) {
                    mvModelView.hideGuide();
                }
            }
            bindMvView(mvRowHolder.getViews()[column], model, useAnimationCover);
            if (model != null) {
                MvModelView mvModelView = mvRowHolder.getViews()[column];
                if (mvModelView != null) {
                    mvModelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            if (MvListAdapter.this.listener != null) {
                                // The first click on any model records that the guide was seen and
                                // refreshes the first row, which shows it.
                                boolean guideShown = MvPreferences.instance.getPreferences().getBoolean("MV_MODEL_GUIDE", false);
                                if (!guideShown) {
                                    MvPreferences.instance.getPreferences().putBoolean("MV_MODEL_GUIDE", true);
                                    try {
                                        MvListAdapter.this.notifyItemChanged(0);
                                    } catch (Exception unused) {
                                    }
                                }
                                // position is the flat model index of this cell, not the row
                                // index.
                                MvListAdapter.this.listener.onItemClick(view, position);
                            }
                        }
                    });
                }
            } else {
                MvModelView mvModelView = mvRowHolder.getViews()[column];
                if (mvModelView != null) {
                    // Clearing the listener keeps an empty cell in a reused row from firing for a
                    // model it no longer shows.
                    mvModelView.setOnClickListener(null);
                }
            }
        }
    }

    private final MvModel getModel(int index) {
        Object obj;
        // Indexes below zero or at or past the list size give null instead of throwing.
        if (index < 0 || ((List) getData()).size() <= index) {
            obj = null;
        } else {
            obj = ((List) getData()).get(index);
        }
        return (MvModel) obj;
    }

    private final void bindMvView(MvModelView mvModelView, MvModel mvModel, boolean useAnimationCover) {
        if (mvModelView != null) {
            if (mvModel == null) {
                // INVISIBLE rather than GONE keeps the empty cell's space in the row layout.
                mvModelView.setVisibility(View.INVISIBLE);
                return;
            }
            mvModelView.setVisibility(View.VISIBLE);
            mvModelView.getMvTv().setText(mvModel.getTitle());
            String coverPictureUrl = null;
            // The animated cell prefers coverAnimationPictureUrl and falls back to coverPictureUrl
            // when that is null or empty; other cells always use coverPictureUrl.
            if (useAnimationCover) {
                mvModelView.getMvIv().setScaleType(ImageView.ScaleType.CENTER_CROP);
                String coverAnimationPictureUrl = mvModel.getCoverAnimationPictureUrl();
                boolean hasAnimationCover = true;
                if (coverAnimationPictureUrl == null || coverAnimationPictureUrl.length() == 0) {
                    hasAnimationCover = false;
                }
                if (!hasAnimationCover) {
                    coverPictureUrl = mvModel.getCoverPictureUrl();
                } else {
                    coverPictureUrl = mvModel.getCoverAnimationPictureUrl();
                }
            } else {
                mvModelView.getMvIv().setScaleType(ImageView.ScaleType.CENTER_CROP);
                coverPictureUrl = mvModel.getCoverPictureUrl();
            }
            // Taken before the Glide request, so the tracked duration covers the whole load.
            long currentTimeMillis = System.currentTimeMillis();
            // With no URL no request is made and no statistics event is sent.
            if (coverPictureUrl != null) {
                GlideWith.with(mvModelView.getMvIv().getContext()).load(coverPictureUrl).listener((RequestListener) new MvCoverLoadListener(currentTimeMillis, coverPictureUrl, mvModelView, this, mvModel, useAnimationCover)).into(mvModelView.getMvIv());
            }
        }
    }

    @Metadata
    public final class MvCoverLoadListener implements RequestListener {
        final MvListAdapter adapter;
        final long beginTimestamp;
        final String coverUrl;
        final MvModel model;
        final MvModelView view;
        final boolean useAnimationCover;

        MvCoverLoadListener(long beginTimestamp, String coverUrl, MvModelView view, MvListAdapter adapter, MvModel model, boolean useAnimationCover) {
            this.beginTimestamp = beginTimestamp;
            this.coverUrl = coverUrl;
            this.view = view;
            this.adapter = adapter;
            this.model = model;
            this.useAnimationCover = useAnimationCover;
        }

        @Override
        public boolean onResourceReady(Object obj, Object source, com.bumptech.glide.request.target.Target target, DataSource dataSource, boolean isFirstResource) {
            return onCoverSuccess((Drawable) obj, source, target, dataSource, isFirstResource);
        }

        @Override
        public boolean onLoadFailed(GlideException qVar, Object source, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
            this.adapter.trackCoverLoad(this.beginTimestamp, this.coverUrl, "failed");
            // Returning false lets Glide go on with its own failure handling for the target.
            return false;
        }

        public boolean onCoverSuccess(Drawable drawable, Object source, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            this.adapter.trackCoverLoad(this.beginTimestamp, this.coverUrl, "success");
            // Returning false lets Glide put the loaded drawable into the ImageView as usual.
            return false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every holder comes from createHolder, so the casts in onViewRecycled and
        // onBindViewHolder hold.
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((MvRowHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int row) {
        bindRow((MvRowHolder) holder, row);
    }

    public final void recycleHolder(MvRowHolder mvRowHolder) {
        Intrinsics.checkParameterIsNotNull(mvRowHolder, "holder");
        // Each cell's cover is dropped and its ImageView handed to ImageLoader.clear, so a reused
        // row does not show the previous model's image.
        for (int i = 0; i <= 2; i++) {
            MvModelView mvModelView = mvRowHolder.getViews()[i];
            if (mvModelView != null) {
                ImageView mvIv = mvModelView.getMvIv();
                if (mvIv != null) {
                    mvIv.setImageDrawable(null);
                    ImageLoader.clear(mvIv);
                }
            }
        }
        super.onViewRecycled(mvRowHolder);
    }

    private final void trackCoverLoad(long beginTimestamp, String coverUrl, String result) {
        // Duration is end minus begin in milliseconds: begin 1000 and end 1450 give duration
        // "450"; every parameter is sent as a string.
        long currentTimeMillis = System.currentTimeMillis();
        StatisticsEvent statisticsEvent = new StatisticsEvent();
        statisticsEvent.setEventName("skill_mvlist_cover_load_time");
        HashMap hashMap = new HashMap();
        hashMap.put("cover_url", coverUrl);
        hashMap.put("cover_load_begin_timestamp", "" + beginTimestamp);
        hashMap.put("cover_load_end_timestamp", "" + currentTimeMillis);
        hashMap.put("duration", "" + (currentTimeMillis - beginTimestamp));
        hashMap.put("result", result);
        statisticsEvent.setEventParams(hashMap);
        StatisticsSdk.INSTANCE.add(statisticsEvent);
    }

    @Metadata
    public static final class MvRowHolder extends RecyclerView.ViewHolder {
        private int viewType;
        private MvModelView[] views = new MvModelView[3];

        public final MvModelView[] getViews() {
            return this.views;
        }

        public MvRowHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "itemView");
            this.views[0] = (MvModelView) view.findViewById(R.id.mv_1);
            this.views[1] = (MvModelView) view.findViewById(R.id.mv_2);
            this.views[2] = (MvModelView) view.findViewById(R.id.mv_3);
        }

        public final void applyViewType(int viewType) {
            // Marks the same cell that bindRow gives the animated cover: column 0 for type 1 and
            // column 1 for type 3, while types 2 and 4 mark none.
            if (viewType == 1) {
                MvModelView mvModelView = this.views[0];
                if (mvModelView != null) {
                    mvModelView.setNeedAnimation(true);
                }
            } else if (viewType == 3) {
                MvModelView mvModelView = this.views[1];
                if (mvModelView != null) {
                    mvModelView.setNeedAnimation(true);
                }
            }
            this.viewType = viewType;
        }
    }

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
