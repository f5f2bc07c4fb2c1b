package com.talriza.chat.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.talriza.chat.widget.CircleImageView;

/**
 * A round avatar that marks special users (user type above 0) with a badge dot.
 */
public class AfHeadView extends CircleImageView {

    /** Badge at the lower right, sized to the avatar. */
    public static final int DEFAULT_STYLE = 0;
    /** A larger badge for rankings. */
    public static final int BADGE_STYLE = 1;
    public static final int BADGE_STYLE_DEFAULT = DEFAULT_STYLE;

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int userType;
    private int style = DEFAULT_STYLE;

    public AfHeadView(Context context) {
        this(context, null);
    }

    public AfHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AfHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        badgePaint.setColor(Color.rgb(255, 184, 0));
    }

    public void setUserType(int userType, int style) {
        this.userType = userType;
        this.style = style;
        invalidate();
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (userType > 0) {
            float size = Math.min(getWidth(), getHeight());
            float r = size * (style == BADGE_STYLE ? 0.18f : 0.13f);
            canvas.drawCircle(getWidth() - r, getHeight() - r, r, badgePaint);
        }
    }
}
