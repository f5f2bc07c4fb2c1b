/*
 * Draws a speech-bubble shape with a triangular arrow on one edge, behind a FrameLayout that
 * inflates a single tip TextView. The constructor reads styled attributes into fields, widens the
 * padding on the arrow's edge so the children stay inside the body, and sets the tip text. On each
 * draw, dispatchDraw rebuilds the bubble outline from those same fields. It paints the fill, an
 * optional stroke and an optional shadow, then lets the superclass draw the children on top. Left
 * and right arrows are placed on a physical edge according to DeviceUtils.isRtlLayout, so the
 * arrow side follows layout direction.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannetro.status.R;
import com.talriza.chat.AppResourceIds;
import com.talriza.chat.base.util.DeviceUtils;

public class ArrowRectangleView extends FrameLayout {
    private int arrowWidth = 6;
    private int arrowHeight = 6;
    private int cornerRadius = 5;
    private int arrowOffset = 0;
    private int shadowColor = Color.BLACK;
    private int shadowRadius = 0;
    private int strokeWidth = 0;
    private int strokeColor = Color.BLACK;
    private boolean autoCenter = true;
    private boolean useGradient = true;
    /**
     * Holds a BoxSide constant. For LEFT and RIGHT, the physical edge is chosen by layout
     * direction, the same way in the constructor and in dispatchDraw.
     */
    private int arrowSide = BoxSide.BOTTOM;
    /**
     * Only the value 1 reflects the arrow position across the body's width; any other value leaves
     * the computed position as it is.
     */
    private int mirrored = 0;
    private int startColor, endColor;
    private int solidColor;
    private int textResId = 0;
    public ArrowRectangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        CharSequence text = "";

        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, AppResourceIds.Styleable.ArrowRectangleView, defStyleAttr, 0);
        int index;
        // Styleable indices of the ArrowRectangleView attributes
        for (int i = 0; i < a.getIndexCount(); i++) {
            index = a.getIndex(i);
            switch (index) {
                case 8:
                    mirrored = a.getInt(index, 0);
                    break;
                // Setting a solid color turns the gradient off, so dispatchDraw fills with
                // solidColor instead of the tab colors.
                case 0:
                    useGradient = false;
                    solidColor = a.getColor(index, Color.BLACK);
                    break;
                case 6:
                    arrowWidth = a.getDimensionPixelSize(index, arrowWidth);
                    break;
                case 3:
                    arrowHeight = a.getDimensionPixelSize(index, arrowHeight);
                    break;
                case 9:
                    cornerRadius = a.getDimensionPixelSize(index, cornerRadius);
                    break;
                case 4:
                    arrowOffset = a.getDimensionPixelSize(index, arrowOffset);
                    break;
                // When true, dispatchDraw overwrites arrowOffset on every draw, so an offset given
                // in XML is replaced by the centered one.
                case 7:
                    autoCenter = a.getBoolean(index, true);
                    break;
                case 10:
                    shadowColor = a.getColor(index, shadowColor);
                    break;
                case 11:
                    shadowRadius = a.getDimensionPixelSize(index, shadowRadius);
                    break;
                case 2:
                    strokeWidth = a.getDimensionPixelSize(index, strokeWidth);
                    break;
                case 1:
                    strokeColor = a.getColor(index, strokeColor);
                    break;
                case 5:
                    arrowSide = a.getInt(index, 1);
                    break;
                // Both the resource id and the raw text are read. A non-zero id takes precedence
                // below, and the raw text is used only when the attribute gave no resource id.
                case 12:
                    textResId = a.getResourceId(index, 0);
                    text = a.getText(index);
                    break;
                default:
                    break;
            }
        }
        a.recycle();

        int leftPadding = getPaddingLeft();
        int topPadding = getPaddingTop();
        int rightPadding = getPaddingRight();
        int bottomPadding = getPaddingBottom();
        // The arrow sits outside the body, so the padding on its edge grows by the arrow's depth:
        // height for top and bottom, width for the sides. For example, a bottom arrow of height 6
        // with bottom padding 10 gives a bottom padding of 16.
        if (arrowSide == BoxSide.TOP) {
            topPadding = getPaddingTop() + arrowHeight;
        } else if (arrowSide == BoxSide.BOTTOM) {
            bottomPadding = getPaddingBottom() + arrowHeight;
        }else if (DeviceUtils.isRtlLayout() && arrowSide == BoxSide.LEFT || !DeviceUtils.isRtlLayout() && arrowSide == BoxSide.RIGHT) {
            rightPadding = getPaddingRight() + arrowWidth;
        }else {
            leftPadding = getPaddingLeft() + arrowWidth;
        }

        setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

        // Inflates with this view as the parent, so the tip TextView becomes a child and is found
        // by id right after.
        LayoutInflater.from(context).inflate(R.layout.layout_user_guide_tips, this);
        tipView = (TextView) findViewById(R.id.user_guide_tips);

        if (textResId != 0) {
            tipView.setText(textResId);
        } else if (!TextUtils.isEmpty(text)) {
            tipView.setText(text);
        }
    }

    public ArrowRectangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    private TextView tipView;

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // The hardware layer gives the view its own offscreen buffer, so the DST_OVER drawing
        // below is composed against this view's pixels rather than whatever lies beneath the view.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (useGradient) {
            // The colors are swapped in RTL because the gradient runs from the top-left to the
            // bottom-right of the measured size; swapping mirrors it with the layout.
            if (DeviceUtils.isRtlLayout()) {
                startColor = getResources().getColor(R.color.tab_right_color);
                endColor = getResources().getColor(R.color.tab_left_color);
            } else {
                startColor = getResources().getColor(R.color.tab_left_color);
                endColor = getResources().getColor(R.color.tab_right_color);
            }
            paint.setShader(new LinearGradient(0, 0, getMeasuredWidth(), getMeasuredHeight(), startColor, endColor, Shader.TileMode.CLAMP));
        } else {
            paint.setColor(solidColor);
        }
        paint.setStyle(Paint.Style.FILL);
        // DST_OVER paints the bubble behind anything already in the layer. Children still appear
        // on top because super.dispatchDraw runs last.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));


        // One corner effect rounds the body corners and the arrow tip, for both the fill and the
        // stroke.
        CornerPathEffect cornerPathEffect = new CornerPathEffect(cornerRadius);
        paint.setPathEffect(cornerPathEffect);
        boolean useStroke = strokeWidth > 0;
        boolean isRtl = DeviceUtils.isRtlLayout();

        Paint strokePaint = null;
        if (useStroke) {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint
                    .setStrokeWidth(strokeWidth);
            strokePaint.setColor(strokeColor);
            strokePaint.setPathEffect(cornerPathEffect);
        }

        // The shadow radius is reserved only on the right and bottom, since the outline starts at
        // 0,0.
        int width = getMeasuredWidth() - shadowRadius;
        int height = getMeasuredHeight() - shadowRadius;
        int left = 0;
        int top = 0;

        // 最大程度的居中
        if (autoCenter) {
            // Centers the arrow along its edge. For example, a bottom arrow 12 wide on a body 200
            // wide gets offset (200 - 12) / 2 = 94, and max keeps the offset at 0 when the arrow
            // is wider than the body.
            if (arrowSide == BoxSide.TOP || arrowSide == BoxSide.BOTTOM) {
                arrowOffset = Math.max(0, (width - arrowWidth) / 2);
            } else {
                arrowOffset = Math.max(0, (height - arrowHeight) / 2);
            }
        }

        // Shrinks the body on the arrow's side so the triangle fits inside the measured size. A
        // top arrow moves the body's top down and a left-edge arrow moves its left side right,
        // while bottom or right-edge arrows reduce the height or width.
        if (arrowSide == BoxSide.TOP) {
            top = arrowHeight;
        } else if (arrowSide == BoxSide.BOTTOM) {
            height = height - arrowHeight;
        } else if (isRtl && arrowSide == BoxSide.LEFT || !isRtl && arrowSide == BoxSide.RIGHT) {
            width = width - arrowWidth;
        } else {
            left = arrowWidth;
        }

        Path path = new Path();
        int centerArrowOffset = arrowOffset;
        // In RTL, a top or bottom offset given in XML is counted from the right edge: width 200,
        // offset 20 and arrow 12 give 168. A centered offset is left alone because it is already
        // symmetric.
        if (isRtl && (arrowSide == BoxSide.TOP || arrowSide == BoxSide.BOTTOM) && !autoCenter) {
            centerArrowOffset = width - arrowOffset - arrowWidth;
        }
        // Applies the same reflection again, so RTL combined with mirrored brings the example back
        // to 20.
        if (mirrored == 1) {
            centerArrowOffset = width - centerArrowOffset - arrowWidth;
        }
        // The outline runs clockwise from the body's top-left corner and inserts the three arrow
        // points on the chosen edge. The tip lies in the strip freed for the arrow above,
        // arrowHeight or arrowWidth outside the body.
        path.moveTo(left, top);
        if (arrowSide == BoxSide.TOP) {
            path.lineTo(centerArrowOffset, top);
            path.lineTo(centerArrowOffset + (arrowWidth / 2f), 0);
            path.lineTo(centerArrowOffset + arrowWidth, top);
            path.lineTo(width, top);
            path.lineTo(width, height);
            path.lineTo(left, height);
        } else if (arrowSide == BoxSide.BOTTOM) {
            path.lineTo(width, top);
            path.lineTo(width, height);
            path.lineTo(centerArrowOffset + arrowWidth, height);
            path.lineTo(centerArrowOffset + (arrowWidth / 2f), height + arrowHeight);
            path.lineTo(centerArrowOffset, height);
            path.lineTo(left, height);
        } else if (isRtl && arrowSide == BoxSide.LEFT|| !isRtl&& arrowSide == BoxSide.RIGHT) {
            path.lineTo(width, top);
            path.lineTo(width, centerArrowOffset);
            path.lineTo(width + arrowWidth, centerArrowOffset + (arrowHeight / 2f));
            path.lineTo(width, centerArrowOffset + arrowHeight);
            path.lineTo(width, height);
            path.lineTo(left, height);
        } else {
            path.lineTo(width, top);
            path.lineTo(width, height);
            path.lineTo(left, height);
            path.lineTo(left, centerArrowOffset + arrowHeight);
            path.lineTo(0, centerArrowOffset + (arrowHeight / 2f));
            path.lineTo(left, centerArrowOffset);
        }
        path.close();

        // The fill is drawn first and the stroke after it, so the default transfer mode of the
        // stroke paint puts the border on top of the fill.
        canvas.drawPath(path, paint);
        if (useStroke) {
            canvas.drawPath(path, strokePaint);
        }
        // The shadow reuses the fill paint, so it keeps DST_OVER and the corner effect and lands
        // behind the bubble. The shader is cleared so the solid shadow color applies, and the
        // OUTER blur paints only outside the rectangle's edge.
        if (shadowRadius > 0) {
            paint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.OUTER));
            paint.setShader(null);
            paint.setColor(shadowColor);
            canvas.drawRoundRect(
                    new RectF(shadowRadius, shadowRadius + arrowHeight,
                            getMeasuredWidth() - shadowRadius, getMeasuredHeight() - shadowRadius),
                    cornerRadius, cornerRadius, paint);
        }

        // Children, including the tip text, are drawn last so they appear over the bubble.
        super.dispatchDraw(canvas);
    }


    /**
     * Only replaces the text; the padding and arrow geometry stay as the constructor set them.
     */
    public void setText(int textResId) {
        tipView.setText(textResId);
    }

    /** Edge of the box that carries the arrow. */
    private static final class BoxSide {
        static final int TOP = 0;
        static final int BOTTOM = 1;
        static final int LEFT = 2;
        static final int RIGHT = 3;
    }

}
