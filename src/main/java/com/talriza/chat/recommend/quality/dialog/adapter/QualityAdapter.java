/*
 * Binds the quality rows and decides which of them can be used. setSelectedTypes stores the types
 * the video offers and derives the highest one, and the row with that type is labelled as the max;
 * isTypeSelectable accepts auto (-1) and any offered type. Each bind reads the manager's current
 * and switching quality to set the check icon, the bold title, the badge and the auto-row suffix.
 * It also records the max row as highlightedQuality for the dialog's tip.
 */
package com.talriza.chat.recommend.quality.dialog.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lannetro.status.R;
import com.talriza.chat.base.adapter.ItemClickAdapter;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.recommend.quality.service.QualityManagerImpl;

import java.util.ArrayList;
import java.util.List;

public class QualityAdapter extends ItemClickAdapter {
    /**
     * Types offered by the video; when null, only auto is selectable.
     */
    ArrayList<Integer> selectedTypes;
    /**
     * Starts at 0; Integer.MIN_VALUE means that no row shows the max label.
     */
    private int maxSelectedType;
    /**
     * Set as a side effect of binding the max row, so it stays null until that row has been bound.
     */
    private Quality highlightedQuality;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((QualityViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public QualityViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_item_quality, parent, false);
        return new QualityViewHolder(itemView);
    }

    public void bindItem(QualityViewHolder holder, final int position) {
        List<Quality> qualityList = (List<Quality>) data;
        Quality qualityItem = qualityList.get(position);
        bindItemClick(holder.itemView, position);
        // The current quality is dereferenced below without a null check, so the manager must
        // supply one.
        Quality selectedQuality = QualityManagerImpl.getInstance().getCurrentQuality();
        holder.titleView.setText(getDisplayTitle(qualityItem));
        Context context = holder.itemView.getContext();
        boolean selectable = isTypeSelectable(qualityItem.getDefinitionType());

        // The check mark goes on the active row, with a greyed variant when the video does not
        // offer that type.
        if (selectedQuality.getDefinitionType() == qualityItem.getDefinitionType()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            if (selectable) {
                holder.checkIcon.setImageResource(R.drawable.me_st_ic_quality_sel);
            } else {
                holder.checkIcon.setImageResource(R.drawable.me_st_ic_quality_sel_unable);
            }
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }

        // In auto mode only the auto row is bold; otherwise the row being switched to, if any, is
        // bold, and every other row gets the normal style.
        if (selectedQuality.getDefinitionType() == -1) {
            if (selectedQuality.getDefinitionType() == qualityItem.getDefinitionType()) {
                applyHighlightedStyle(holder, context);
            } else {
                applyNormalStyle(holder, context, selectable);
            }
        } else {
            Quality switchingQuality = QualityManagerImpl.getInstance().getSwitchQualityLive().getValue();
            if (switchingQuality != null && switchingQuality.getDefinitionType() == qualityItem.getDefinitionType()) {
                applyHighlightedStyle(holder, context);
            } else {
                applyNormalStyle(holder, context, selectable);
            }
        }
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, qualityItem.getTitle().contains("360") ? R.drawable.me_st_ic_quality_lightning : 0, 0);

        // Only the max row shows the description; e.g. offered types [2, 1] make the row of type 2
        // the max row.
        if (qualityItem.getDefinitionType() == maxSelectedType) {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(context.getString(R.string.recommend_quality_max, qualityItem.getTitle()));
            highlightedQuality = qualityItem;
        } else {
            holder.descView.setText("");
            holder.descView.setVisibility(View.GONE);
        }

        // The badge marks the active non-auto row and is hidden when that row already shows the
        // max description.
        boolean showRecommendBadge = selectedQuality.getDefinitionType() != -1 && qualityItem.getDefinitionType() == selectedQuality.getDefinitionType();
        holder.recommendBadge.setSelected(selectable);
        holder.recommendBadge.setVisibility(showRecommendBadge && holder.descView.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    private void applyHighlightedStyle(QualityViewHolder holder, Context context) {
        holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.black));
        holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void applyNormalStyle(QualityViewHolder holder, Context context, boolean selectable) {
        if (selectable) {
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.black_80_p));
        } else {
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.black_30_p));
        }

        holder.titleView.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : ((List<Quality>) data).size();
    }

    private String getDisplayTitle(Quality quality) {
        String qTitle = quality.getTitle();
        Quality currentQuality = QualityManagerImpl.getInstance().getCurrentQuality();
        // Only in auto mode does the auto row's title get the switching quality's title appended;
        // e.g. title "A" with switching title "B" gives "A(B)".
        if (currentQuality.getDefinitionType() == -1 && quality.getDefinitionType() == -1) {
            Quality switchingQuality = QualityManagerImpl.getInstance().getSwitchQualityLive().getValue();
            if (switchingQuality != null && switchingQuality.getDefinitionType() != -1 && !TextUtils.isEmpty(switchingQuality.getTitle())) {
                qTitle = String.format("%s(%s)", qTitle, switchingQuality.getTitle());
            }
        }
        return qTitle;
    }

    public void setSelectedTypes(ArrayList<Integer> selectedTypes) {
        this.selectedTypes = selectedTypes;
        List<Quality> qualities = QualityManagerImpl.getInstance().getQualityList();
        if (selectedTypes != null) {
            // maxSelectedType is not reset here, so it keeps any larger value left from an earlier
            // call.
            for (Integer qualityType : selectedTypes) {
                maxSelectedType = Math.max(maxSelectedType, qualityType);
            }
        }
        if (qualities != null) {
            // Drop the max marker when it equals the first non-auto quality in the list
            for (Quality q : qualities) {
                if (q.getDefinitionType() != -1) {
                    // E.g. list types [-1, 3, 2] with offered [2, 1, 3] give max 3, which equals
                    // the first non-auto type, so the label is dropped; offered [2, 1] keeps max
                    // 2.
                    if (maxSelectedType == q.getDefinitionType()) {
                        maxSelectedType = Integer.MIN_VALUE;
                    }
                    break;
                }
            }
        }
    }

    public boolean isTypeSelectable(int qualityType) {
        // Auto is always allowed; e.g. with offered [2, 1], types 2 and 1 return true and type 3
        // returns false.
        if (qualityType == -1 || (selectedTypes != null && selectedTypes.contains(qualityType))) {
            return true;
        }

        return false;
    }

    public Quality getHighlightedQuality() {
        return highlightedQuality;
    }
}
