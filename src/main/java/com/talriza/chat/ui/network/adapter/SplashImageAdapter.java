/*
 * Adapter for the splash strips. It claims Integer.MAX_VALUE items and binds every position to the
 * same drawable, chosen once by the type passed in, so a strip can scroll almost without end.
 * RecyclerView calls onCreateViewHolder, which delegates to createItemHolder. It also calls
 * onBindViewHolder, which casts the holder to SplashImageHolder and calls bindImage.
 */
package com.talriza.chat.ui.network.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.base.util.DeviceUtils;

public class SplashImageAdapter extends RecyclerView.Adapter {

    private int screenWidth;
    private Context context;
    private int imageType;

    public SplashImageAdapter(Context activity, int type) {
        context = activity;
        screenWidth = DeviceUtils.getScreenWidth(activity);
        imageType = type;
    }

    @NonNull
    public SplashImageHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_splash, parent, false);
        return new SplashImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindImage((SplashImageHolder) holder, position);
    }

    public class SplashImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public SplashImageHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_bg);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void bindImage(SplashImageHolder holder, int position) {
        // Position is ignored. Types other than 1, 2 or 3 set nothing, so the image keeps what the
        // holder last showed or the layout default.
        if (imageType == 1) {
            holder.imageView.setImageResource(R.drawable.bg_img_0);
        } else if (imageType == 2) {
            holder.imageView.setImageResource(R.drawable.bg_img_1);
        } else if (imageType == 3) {
            holder.imageView.setImageResource(R.drawable.bg_img_2);
        }
    }

    @Override
    public int getItemCount() {
        // Positions never map to real data, so this count only limits how far a strip can scroll.
        return Integer.MAX_VALUE;
    }
}
