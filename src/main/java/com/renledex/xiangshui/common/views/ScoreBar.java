/*
 * Draws a circular progress gauge. The constructor reads colours, stroke width, max, text style
 * and whether to show the percentage from layout attributes, with density-scaled defaults.
 * setProgress stores the value and asks for a redraw. onDraw paints the full ring, then the
 * progress arc over it with the same stroke, then optionally the percentage, all with one shared
 * Paint whose style is switched between these steps.
 */
package com.renledex.xiangshui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renledex.xiangshui.R;

/**
 * Circular progress: a ring in roundColor, an arc in roundProgressColor from twelve o'clock
 * clockwise, and optionally the percentage in the middle.
 */
public class ScoreBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int roundColor;
    private int roundProgressColor;
    private float roundWidth;
    private int max;
    private boolean showProgressTip;
    private int textColor;
    private float textSize;
    private int progress;

    public ScoreBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScoreBar);
        roundColor = a.getColor(R.styleable.ScoreBar_roundColor, Color.LTGRAY);
        roundProgressColor = a.getColor(R.styleable.ScoreBar_roundProgressColor, Color.GREEN);
        // Defaults are pixels scaled by density, so the 5 and the 15 below behave as dp.
        roundWidth = a.getDimension(R.styleable.ScoreBar_roundWidth, 5 * density);
        max = a.getInteger(R.styleable.ScoreBar_max, 100);
        showProgressTip = a.getBoolean(R.styleable.ScoreBar_showProgressTip, true);
        textColor = a.getColor(R.styleable.ScoreBar_textColor, Color.GRAY);
        textSize = a.getDimension(R.styleable.ScoreBar_textSize, 15 * density);
        a.recycle();
    }

    /**
     * Progress out of max (100 unless the layout sets another).
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Insetting by half the stroke keeps the ring's outer edge inside the smaller of width and
        // height.
        float radius = Math.min(centerX, centerY) - roundWidth / 2;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(roundWidth);
        mPaint.setColor(roundColor);
        canvas.drawCircle(centerX, centerY, radius, mPaint);

        mPaint.setColor(roundProgressColor);
        mOval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // The sweep is progress over max of a full turn: progress 30 of max 100 gives 108 degrees
        // clockwise from twelve o'clock.
        canvas.drawArc(mOval, -90, 360f * progress / max, false, mPaint);

        if (showProgressTip) {
            // Text needs fill style and no stroke, since the paint still holds the ring's
            // settings.
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(0);
            mPaint.setColor(textColor);
            mPaint.setTextSize(textSize);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // Truncated toward zero: 2 of max 3 shows 66%.
            int percent = (int) (progress * 100f / max);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Ascent is negative and descent positive, so shifting the baseline by minus their
            // mean centres the glyphs vertically on centerY.
            canvas.drawText(percent + "%", centerX, centerY - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }
}
