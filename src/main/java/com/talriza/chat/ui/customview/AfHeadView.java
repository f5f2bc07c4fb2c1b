/*
 * Builds an avatar entirely in code. A CircleImageView fills the frame, and an amber oval badge is
 * added after it so that it draws on top at the bottom-end corner. The badge starts hidden with a
 * 0×0 size. Only a call to setUserType, or to showUserType or setUserTypeBadge, which both forward
 * to it, gives the badge a size and shows it for user types above 0.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talriza.chat.widget.CircleImageView;

/**
 * A round avatar (getHeadView) with a badge (getFlagView) shown for special users (user type
 * above 0).
 */
public class AfHeadView extends FrameLayout {

    /** Badge at the lower right, sized to the avatar. */
    public static final int DEFAULT_STYLE = 0;
    /** A larger badge for rankings. */
    public static final int BADGE_STYLE = 1;
    /**
     * This is the same value as DEFAULT_STYLE (0).
     */
    public static final int BADGE_STYLE_DEFAULT = DEFAULT_STYLE;

    private final CircleImageView headView;
    private final ImageView flagView;
    private int userType;

    public AfHeadView(Context context) {
        this(context, null);
    }

    public AfHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AfHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headView = new CircleImageView(context);
        addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        flagView = new ImageView(context);
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setColor(Color.rgb(255, 184, 0));
        flagView.setImageDrawable(badge);
        flagView.setVisibility(View.GONE);
        // The badge has zero size until setUserType runs. Until then only the avatar shows.
        addView(flagView, new LayoutParams(0, 0, Gravity.BOTTOM | Gravity.END));
    }

    public ImageView getHeadView() {
        return headView;
    }

    public ImageView getFlagView() {
        return flagView;
    }

    public void setUserType(int userType, int style) {
        this.userType = userType;
        // The size is taken once, at call time, from the larger side of the view. Before layout
        // both sides are 0, so the badge falls back to 12 dp (36 px at density 3) whatever the
        // style. For a 100 px view, BADGE_STYLE gives 36 px and any other style gives 26 px.
        int size = Math.max(getWidth(), getHeight());
        float ratio = style == BADGE_STYLE ? 0.36f : 0.26f;
        int badgeSize = size > 0 ? (int) (size * ratio) : (int) (12 * getResources().getDisplayMetrics().density);
        LayoutParams lp = (LayoutParams) flagView.getLayoutParams();
        lp.width = badgeSize;
        lp.height = badgeSize;
        flagView.setLayoutParams(lp);
        // A user type of 0 or less hides the badge. The size set above is kept either way.
        flagView.setVisibility(userType > 0 ? View.VISIBLE : View.GONE);
    }

    public void showUserType(int userType, int style) {
        setUserType(userType, style);
    }

    public void setUserTypeBadge(int userType, int style) {
        setUserType(userType, style);
    }

    public int getUserType() {
        return userType;
    }
}
