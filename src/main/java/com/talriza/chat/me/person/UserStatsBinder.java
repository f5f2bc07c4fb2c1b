/*
 * Writes four profile counters (likes, following, followers, duets) into four TextViews, each as
 * two styled lines: the formatted number above a localized label. bind takes all four values from
 * one AfListNumInfo, while each single setter updates one view; every path goes through
 * setCountText. The four spans are built lazily from the context's resources and reused on later
 * calls.
 */
package com.talriza.chat.me.person;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.lannetro.common.me.bean.AfListNumInfo;
import com.lannetro.status.R;
import com.talriza.chat.util2.CommonUtils;

public final class UserStatsBinder {
    private final Context context;
    private final TextView likeView;
    private final TextView followingView;
    private final TextView followerView;
    private final TextView duetView;
    /**
     * Null until first use; after that the same span instance is attached again on each
     * setCountText call.
     */
    private ForegroundColorSpan numberColorSpan;
    private AbsoluteSizeSpan numberSizeSpan;
    private ForegroundColorSpan labelColorSpan;
    private AbsoluteSizeSpan labelSizeSpan;

    public UserStatsBinder(Context mContext, TextView likeView, TextView followingView,
                           TextView followerView, TextView duetView) {
        this.context = mContext;
        this.likeView = likeView;
        this.followingView = followingView;
        this.followerView = followerView;
        this.duetView = duetView;
    }

    private Resources getResources() {
        Resources resources = context.getResources();
        return resources;
    }

    /**
     * Builds the number colour span from color_333333 once and returns the cached one afterwards;
     * the three getters below follow the same pattern with their own colour or dimension.
     */
    private final ForegroundColorSpan numberColorSpan() {
        if (numberColorSpan == null) {
            numberColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_333333));
        }
        return numberColorSpan;
    }

    private final AbsoluteSizeSpan numberSizeSpan() {
        if (numberSizeSpan == null) {
            numberSizeSpan = new AbsoluteSizeSpan(
                    getResources().getDimensionPixelSize(R.dimen.TextSizeMedium));
        }
        return numberSizeSpan;
    }

    private final ForegroundColorSpan labelColorSpan() {
        if (labelColorSpan == null) {
            labelColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_333333));
        }
        return labelColorSpan;
    }

    private final AbsoluteSizeSpan labelSizeSpan() {
        if (labelSizeSpan == null) {
            labelSizeSpan = new AbsoluteSizeSpan(
                    getResources().getDimensionPixelSize(R.dimen.TextSizeTiny));
        }
        return labelSizeSpan;
    }

    /**
     * Produces "count\nlabel" with number spans on the count and label spans on the rest. For
     * example, if formatCount yields a 4-character string and the label has 5 characters, the text
     * is 10 characters long: indices 0 to 3 get the number spans and indices 4 to 9 (the newline
     * plus the label) get the label spans.
     */
    private void setCountText(TextView view, long count, @StringRes int label) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        String countStr = CommonUtils.formatCount(count);
        stringBuilder.append(countStr);
        stringBuilder.append("\n");
        stringBuilder.append(getResources().getText(label));
        stringBuilder.setSpan(numberColorSpan(), 0,
                countStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(numberSizeSpan(), 0,
                countStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The label spans start at countStr.length(), so they also cover the newline.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a span from picking up
        // its style.
        stringBuilder.setSpan(labelColorSpan(), countStr.length(),
                stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(labelSizeSpan(), countStr.length(),
                stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(stringBuilder);
    }

    /**
     * listNumInfo must be non-null. Likes and duets come through getters; following and follower
     * are read from public fields.
     */
    public void bind(AfListNumInfo listNumInfo) {
        setLikeCount(listNumInfo.getReceiveLikes());
        setFollowingCount(listNumInfo.following);
        setFollowerCount(listNumInfo.follower);
        setDuetCount(listNumInfo.getReceiveDuets());
    }

    public void setFollowingCount(long followingCount) {
        setCountText(followingView, followingCount, R.string.following);
    }

    public void setLikeCount(long likeCount) {
        setCountText(likeView, likeCount, R.string.like);
    }

    public void setFollowerCount(long followerCount) {
        setCountText(followerView, followerCount, R.string.follower);
    }

    public void setDuetCount(long duetCount) {
        setCountText(duetView, duetCount, R.string.duet_num);
    }
}
