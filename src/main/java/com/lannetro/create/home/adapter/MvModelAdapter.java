/*
 * RecyclerView adapter that shows MvModel items, each bound into an MvModelView with a title and a
 * Glide-loaded cover. Binding picks the cover URL and starts the load with a CoverLoadListener,
 * which calls back into sendCoverLoadStat to queue a timing event through StatisticsSdk. Position
 * 0 shows a guide. A click sets the MV_MODEL_GUIDE preference if it is unset, refreshes position
 * 0, then forwards to the click listener inherited from ItemClickAdapter. Recycling clears the
 * image and its Glide request.
 */
package com.lannetro.create.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.lannetro.create.mv.MvPreferences;
import com.lannetro.create.home.bean.MvModel;
import com.lannetro.create.home.widget.MvModelView;
import com.lannetro.statistics.open.StatisticsEvent;
import com.lannetro.statistics.open.StatisticsSdk;
import com.talriza.chat.base.adapter.ItemClickAdapter;
import com.talriza.chat.base.adapter.ItemClickAdapter.OnItemClickListener;
import com.talriza.chat.glide.GlideWith;
import com.talriza.chat.glide.ImageLoader;

import java.util.HashMap;
import java.util.List;

public final class MvModelAdapter extends ItemClickAdapter {

    // Accessors used from the click listener and the cover load listener
    public static final OnItemClickListener getItemClickListener(MvModelAdapter adapter) {
        return adapter.listener;
    }

    /**
     * Lets CoverLoadListener reach the private sendCoverLoadStat without holding more than the
     * adapter reference.
     */
    public static final void reportCoverLoad(MvModelAdapter adapter, long loadCoverBeginTime,
                                             String coverUrl, String result) {
        adapter.sendCoverLoadStat(loadCoverBeginTime, coverUrl, result);
    }

    /**
     * Wraps one inflated item; mvView is null if the layout has no R.id.mv view, which is why
     * every caller checks it.
     */
    public static final class MvViewHolder extends RecyclerView.ViewHolder {

        private MvModelView mvView;


        public final MvModelView getMvView() {
            return mvView;
        }

        public MvViewHolder(View itemView) {
            super(itemView);
            this.mvView = (MvModelView) itemView.findViewById(R.id.mv);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes every holder came from createMvHolder, which holds because that is the
        // only holder type this adapter creates.
        bindMvItem((MvViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMvHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleMvHolder((MvViewHolder) holder);
    }


    public MvModelAdapter.MvViewHolder createMvHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.create_item_home_mv_double_row, parent, false);
        return new MvViewHolder(inflate);
    }


    @Override
    public int getItemCount() {
        List<MvModel> data = (List<MvModel>) getData();
        // A null data list counts as empty, so nothing is bound.
        return data != null ? data.size() : 0;
    }

    private final MvModel getItem(int position) {
        List<MvModel> data = (List<MvModel>) getData();
        // Positions outside the list give null, which bindModelView turns into an invisible item.
        return (position < 0 || data.size() <= position) ? null : data.get(position);
    }

    public void bindMvItem(MvViewHolder holder, int position) {
        MvModel item = getItem(position);

        // The guide is shown at position 0 and explicitly hidden elsewhere, so a recycled view
        // does not carry the guide into another row.
        if (position == 0) {
            MvModelView mvView = holder.getMvView();
            if (mvView != null) {
                mvView.showGuide();
            }
        } else {
            MvModelView mvView = holder.getMvView();
            if (mvView != null) {
                mvView.hideGuide();
            }
        }

        // Every fifth position (0, 5, 10, ...) asks for the animated cover.
        bindModelView(holder.getMvView(), item, position % 5 == 0);

        if (item != null) {
            MvModelView mvView = holder.getMvView();
            if (mvView != null) {
                mvView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // Without a listener the click is ignored and the guide flag is left
                        // unchanged.
                        if (MvModelAdapter.getItemClickListener(
                                MvModelAdapter.this) != null) {
                            // The flag is set on the first click only. Later clicks find it true
                            // and skip both the write and the refresh.
                            if (!MvPreferences.instance.getPreferences()
                                    .getBoolean("MV_MODEL_GUIDE", false)) {
                                MvPreferences.instance.getPreferences()
                                        .putBoolean("MV_MODEL_GUIDE", true);
                                try {
                                    // Refreshes position 0, which shows the guide, after the flag
                                    // changes; any exception from this call is swallowed so the
                                    // click still reaches the listener.
                                    notifyItemChanged(0);
                                } catch (Exception e) {
                                }

                            }

                            // Reports the position captured when this holder was bound, not its
                            // current adapter position.
                            MvModelAdapter.getItemClickListener(MvModelAdapter.this)
                                    .onItemClick(it, position);
                        }
                    }
                });
            }
        } else {
            MvModelView mvView = holder.getMvView();
            if (mvView != null) {
                // Removing the listener keeps an empty recycled view from firing the click handler
                // of the item it showed before.
                mvView.setOnClickListener(null);
            }
        }
    }

    private final void bindModelView(MvModelView mvModelView, MvModel mvModel,
                                     boolean playAnimation) {
        String coverUrl;
        if (mvModelView != null) {
            if (mvModel == null) {
                // INVISIBLE rather than GONE keeps the cell's space in the grid.
                mvModelView.setVisibility(View.INVISIBLE);
                return;
            }
            mvModelView.setVisibility(View.VISIBLE);
            mvModelView.getMvTv().setText(mvModel.getTitle());
            if (playAnimation) {
                mvModelView.getMvIv().setScaleType(ImageView.ScaleType.CENTER_CROP);
                CharSequence coverAnimationUrl = mvModel.getCoverAnimationPictureUrl();
                boolean noAnimationUrl;
                // Null and empty are treated alike. Example: at position 5 with an animation URL
                // of "", the static coverPictureUrl is loaded instead.
                if (coverAnimationUrl == null || coverAnimationUrl.length() == 0) {
                    noAnimationUrl = true;
                } else {
                    noAnimationUrl = false;
                }
                if (noAnimationUrl) {
                    coverUrl = mvModel.getCoverPictureUrl();
                } else {
                    coverUrl = mvModel.getCoverAnimationPictureUrl();
                }


            } else {
                mvModelView.getMvIv().setScaleType(ImageView.ScaleType.CENTER_CROP);
                coverUrl = mvModel.getCoverPictureUrl();
            }

            // Taken before the request, so the reported duration covers Glide's full load,
            // including any cache lookup.
            final long loadCoverBeginTime = System.currentTimeMillis();
            // A null URL starts no request, so no statistics event is sent for this item.
            if (coverUrl != null) {
                String finalCoverUrl = coverUrl;
                GlideWith.with(mvModelView.getMvIv().getContext())
                        .load(coverUrl)
                        .listener(new CoverLoadListener(loadCoverBeginTime, finalCoverUrl, mvModelView, this, mvModel, playAnimation))
                        .into(mvModelView.getMvIv());
            }
        }
    }

    private void sendCoverLoadStat(long loadCoverBeginTime, String coverUrl, String result) {
        // Measured when the listener fires. Example: begin 1000 and end 1250 give a duration of
        // "250". All values are stored as strings.
        long loadCoverEndTime = System.currentTimeMillis();
        StatisticsEvent event = new StatisticsEvent();
        event.setEventName("skill_mvlist_cover_load_time");
        HashMap<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("cover_url", coverUrl);
        eventParams.put("cover_load_begin_timestamp", loadCoverBeginTime + "");
        eventParams.put("cover_load_end_timestamp", loadCoverEndTime + "");
        eventParams.put("duration", (loadCoverEndTime - loadCoverBeginTime) + "");
        eventParams.put("result", result);

        event.setEventParams(eventParams);
        StatisticsSdk.INSTANCE.add(event);
    }


    public void recycleMvHolder(MvViewHolder holder) {
        int i = 0;
        // The body runs twice, for i = 0 and i = 1, each time on the same holder's image view.
        do {
            MvModelView mvModelView = holder.getMvView();
            if (mvModelView != null) {
                ImageView imageView = mvModelView.getMvIv();
                if (imageView != null) {
                    imageView.setImageDrawable(null);
                    // Nulling the drawable and clearing the Glide request stops a late load from
                    // drawing the old cover into a reused view.
                    ImageLoader.clear((View) imageView);
                }
            }
            i++;
        } while (i <= 1);
        super.onViewRecycled(holder);
    }


}
