/*
 * Draws a stroked outline that grows clockwise around the view's edges as progress rises. The
 * constructor builds one Paint from styled attributes. onDraw splits the progress into top, right,
 * bottom and left edge lengths and rebuilds a shared Path from them. Each setter calls invalidate
 * so the next draw shows the change.
 */
package com.talriza.chat.camera.mv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.talriza.chat.AppResourceIds;

public class MvPostProgressView extends View {

    private Paint paint;
    private double progress;
    private float progressWidth = 4;
    private int color = 0xffffffff;
    private int trackColor = 0x00000000;
    private float cornerRadius = 0;
    Path path = new Path();

    public MvPostProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Values are read by index from the SquareProgressBar styleable array; when attrs is
            // null, the field defaults stay in effect.
            TypedArray attributes = context.obtainStyledAttributes(attrs, AppResourceIds.Styleable.SquareProgressBar);
            progressWidth = attributes.getDimension(4, progressWidth);
            color = attributes.getColor(2, color);
            trackColor = attributes.getColor(1, color);
            progress = attributes.getFloat(0, 0);
            cornerRadius = attributes.getDimension(3, 0);
        }
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(progressWidth);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new CornerPathEffect(cornerRadius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // The stroke is centred on the path, so insetting by half its width keeps the line inside
        // the view bounds.
        float halfWidth = progressWidth / 2;
        path.reset();
        // Progress (0..100) is traced clockwise along the border: top, right, bottom, then left edge.
        float drawLenght = (float) ((getWidth() + getHeight()) * 2 / 100.0F * progress);
        // Example: width 100, height 50 and progress 50 give 300 / 100 * 50 = 150. The top edge
        // takes 100 and the right edge takes the remaining 50. Bottom and left get 0, so half the
        // outline is drawn.
        float topLineLenght = drawLenght >= width ? width : drawLenght;
        drawLenght -= topLineLenght;
        float rightLineLenght = drawLenght >= height ? height : drawLenght;
        drawLenght -= height;
        float bottomLineLenght = drawLenght >= width ? width : drawLenght;
        drawLenght -= bottomLineLenght;
        float leftLineLenght = drawLenght >= height ? height : drawLenght;

        if(topLineLenght > 0) {
            // On a freshly reset path rMoveTo is relative to the origin, so drawing starts at the
            // inset top-left corner.
            path.rMoveTo(halfWidth, halfWidth);
            path.lineTo(topLineLenght - halfWidth, halfWidth);
        }
        if(rightLineLenght > 0)
            path.lineTo(topLineLenght - halfWidth, rightLineLenght - halfWidth);
        if(bottomLineLenght > 0)
            path.lineTo(width - bottomLineLenght + halfWidth, rightLineLenght - halfWidth);
        if(leftLineLenght > 0)
            path.lineTo(halfWidth, height - leftLineLenght - halfWidth);

        canvas.drawPath(path, paint);
    }

    public double getProgress() {
        return progress;
    }

    /**
     * The value is not clamped. Above 100 each edge is capped at full length, and at or below 0
     * every length is zero or negative, so nothing is drawn.
     */
    public void setProgress(double progress) {
        this.progress = progress;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setProgressWidth(int width) {
        progressWidth = width;
        paint.setStrokeWidth(progressWidth);
        invalidate();
    }

    public void setRoundedCorners(float corner) {
        cornerRadius = corner;
        paint.setPathEffect(new CornerPathEffect(cornerRadius));
        invalidate();
    }
}
