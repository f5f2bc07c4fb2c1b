/*
 * Lists four fixed apps, WhatsApp, Instagram, Facebook and Twitter, as icon buttons in a
 * RecyclerView; each AppBean pairs an id, a label, an icon and a download fragment class. The list
 * is filled once in the constructor and not changed afterwards, so positions 0 to 3 always name
 * the same apps. A tap on an icon passes the view and its position to the OnAppClickListener set
 * on the adapter; with none set, taps do nothing.
 */
package com.lannetro.downloadstatus.simple.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.lannetro.downloadstatus.simple.bean.AppBean;
import com.lannetro.downloadstatus.simple.fragment.StatusDownloadFBFragment;
import com.lannetro.downloadstatus.simple.fragment.StatusDownloadInsFragment;
import com.lannetro.downloadstatus.simple.fragment.StatusDownloadTwitterFragment;
import com.lannetro.downloadstatus.simple.fragment.StatusDownloadWAFragment;
import com.talriza.chat.base.util.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

public final class TopAppAdapter extends RecyclerView.Adapter {
    private OnAppClickListener listener;
    private List<AppBean> apps = new ArrayList<>();

    public TopAppAdapter() {
        populateApps();
    }

    private final void populateApps() {
        if (this.apps != null) {
            // Each bean's id equals its index in the list, 0 to 3, so a clicked position also
            // matches the app id.
            this.apps.add(new AppBean(0, R.string.app_name_whatsapp,
                    R.drawable.ic_app_whatsapp, StatusDownloadWAFragment.class));
        }
        if (this.apps != null) {
            this.apps.add(new AppBean(1, R.string.app_name_instagram,
                    R.drawable.ic_app_instagram, StatusDownloadInsFragment.class));
        }
        if (this.apps != null) {
            this.apps.add(new AppBean(2, R.string.app_name_facebook,
                    R.drawable.ic_app_facebook, StatusDownloadFBFragment.class));
        }
        if (this.apps != null) {
            this.apps.add(new AppBean(3, R.string.app_name_twitter,
                    R.drawable.ic_app_twitter, StatusDownloadTwitterFragment.class));
        }
    }

    public final OnAppClickListener getListener() {
        return this.listener;
    }

    public final void setListener(OnAppClickListener onAppClickListener) {
        this.listener = onAppClickListener;
    }

    public AvatarViewHolder createAppViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent without attaching lets the RecyclerView add the view
        // itself, while the layout params from the XML still apply.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.status_top_app, viewGroup, false);
        return new AvatarViewHolder(inflate);
    }

    public void bindAppViewHolder(AvatarViewHolder avatarViewHolder, final int position) {
        // The position is captured in the click listener; since the list is not changed after
        // construction, it stays correct for this binding.
        AppBean app = getApp(position);
        avatarViewHolder.getIcon().setImageResource(app.getIconId());
        // The label text doubles as the icon's content description for accessibility services.
        avatarViewHolder.getIcon().setContentDescription(avatarViewHolder.itemView.getContext().getString(app.getLabelId()));
        avatarViewHolder.getIcon().setOnClickListener(new NoDoubleClickListener(null) {
            @Override
            protected void onNoDoubleClick(View view) {
                // The listener is read at tap time, so one set after binding still receives
                // clicks.
                if (TopAppAdapter.this.getListener() != null) {
                    TopAppAdapter.this.getListener().onAppClick(view, position);
                }
            }
        });

    }

    private final AppBean getApp(int position) {
        List<AppBean> list = this.apps;
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        List<AppBean> list = this.apps;
        return list.size();
    }

    public static final class AvatarViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;

        public AvatarViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.iv_avatar);
        }

        public final ImageView getIcon() {
            return this.icon;
        }
    }

    public interface OnAppClickListener {
        void onAppClick(View view, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createAppViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createAppViewHolder, so the cast to AvatarViewHolder holds.
        bindAppViewHolder((AvatarViewHolder) holder, position);
    }
}
