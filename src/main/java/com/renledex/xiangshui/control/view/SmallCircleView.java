package com.renledex.xiangshui.control.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Colour dot for picking a light colour; when selected a ring in the same colour surrounds it.
 */
public class SmallCircleView extends View {

    /** Alpha of the ring while the dot is dimmed (30 %). */
    private static final int DIM_ALPHA = 0x4D;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int centerColor = Color.WHITE;
    private boolean fullAlpha = true;
    private boolean selected;

    public SmallCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the dot colour. fullAlpha false marks the dimmed look: the colour then carries its own
     * reduced alpha and the ring is drawn at 30 %.
     */
    public void setNewCenterColor30(int color, boolean fullAlpha) {
        this.centerColor = color;
        this.fullAlpha = fullAlpha;
        invalidate();
    }

    /**
     * Shows or hides the selection ring.
     */
    public void CircleClick(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The circle fits the shorter side. Example: a 100 x 80 view gives centre (50, 40) and
        // radius 40.
        float radius = Math.min(cx, cy);
        // With radius 40 the ring is 4.8 wide and the dot radius is 40 - 12 = 28, always 0.7 of
        // the radius. The ring's inner edge at 35.2 leaves a gap of 7.2.
        float ringWidth = radius * 0.12f;
        // the dot leaves room for the ring and a gap, so selecting does not move it
        float dotRadius = radius - ringWidth * 2.5f;

        // The paint is shared by the dot and the ring, so style and colour are set again for each
        // shape. Otherwise the ring's stroke would carry over into the next dot.
        paint.setStyle(Paint.Style.FILL);
        // The dot keeps the colour's own alpha, which is how the dimmed look shows.
        paint.setColor(centerColor);
        canvas.drawCircle(cx, cy, dotRadius, paint);

        if (selected) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ringWidth);
            paint.setColor(centerColor);
            // setAlpha after setColor replaces the colour's alpha, so the ring is fully opaque or
            // 30 % even when the dot colour is translucent.
            paint.setAlpha(fullAlpha ? 0xFF : DIM_ALPHA);
            // The stroke is centred on its path, so drawing it half its width inside the radius
            // keeps the ring within the view.
            canvas.drawCircle(cx, cy, radius - ringWidth / 2, paint);
        }
    }
}
