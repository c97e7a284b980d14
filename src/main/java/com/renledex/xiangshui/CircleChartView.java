/*
 * Draws a filled pie where each number's slice sweeps its share of 360 degrees, and maps taps back
 * to a slice. setNumbers copies the list and caches its sum in total, which both onDraw and the
 * touch path divide by; a total of zero or less turns off drawing and touch alike. onDraw and
 * getSliceAt walk the numbers in the same order from the same twelve o'clock start, so the angle a
 * tap lands on matches the slice drawn there.
 */
package com.renledex.xiangshui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Pie chart with one slice per number, sized by its share of the total, clockwise from twelve
 * o'clock in the colours CIRCLE_COLOR_01, CIRCLE_COLOR_2 .. CIRCLE_COLOR_9. A tap on a slice
 * reports its index.
 */
public class CircleChartView extends View {

    /**
     * Colour resource ids; slice i takes entry i modulo nine, so the tenth slice reuses the first
     * colour.
     */
    private static final int[] SLICE_COLORS = {
            R.color.CIRCLE_COLOR_01, R.color.CIRCLE_COLOR_2, R.color.CIRCLE_COLOR_3,
            R.color.CIRCLE_COLOR_4, R.color.CIRCLE_COLOR_5, R.color.CIRCLE_COLOR_6,
            R.color.CIRCLE_COLOR_7, R.color.CIRCLE_COLOR_8, R.color.CIRCLE_COLOR_9};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private List<Double> numbers = new ArrayList<Double>();
    private double total;
    private CircleChartViewListener listener;

    public interface CircleChartViewListener {
        void onClickedPosition(int select);
    }

    public CircleChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumbers(List<Double> numbers) {
        // Because the list is copied, later changes to the caller's list do not reach the chart
        // until setNumbers is called again.
        this.numbers = new ArrayList<Double>(numbers);
        total = 0;
        for (Double number : this.numbers) {
            total += number;
        }
        invalidate();
    }

    public void setSelectListner(CircleChartViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (total <= 0) {
            return;
        }
        float radius = getRadius();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // drawArc measures angles clockwise from three o'clock, so -90 starts at twelve; with
        // numbers 1, 1, 2 the sweeps are 90, 90 and 180 degrees.
        float start = -90;
        for (int i = 0; i < numbers.size(); i++) {
            float sweep = (float) (numbers.get(i) / total * 360);
            paint.setColor(getResources().getColor(SLICE_COLORS[i % SLICE_COLORS.length]));
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (total <= 0) {
            return false;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        boolean inside = dx * dx + dy * dy <= getRadius() * getRadius();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming only downs inside the circle lets touches elsewhere pass on to views
                // below; the later events of a claimed gesture then arrive here.
                return inside;
            case MotionEvent.ACTION_UP:
                if (inside) {
                    int slice = getSliceAt(dx, dy);
                    if (slice >= 0 && listener != null) {
                        listener.onClickedPosition(slice);
                    }
                    // The click is reported for any tap inside the circle, whether or not a slice
                    // was found.
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    private float getRadius() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /**
     * Index of the slice under the point dx, dy from the centre, or -1.
     */
    private int getSliceAt(float dx, float dy) {
        // clockwise angle from twelve o'clock, 0..360
        double angle = Math.toDegrees(Math.atan2(dx, -dy));
        if (angle < 0) {
            angle += 360;
        }
        double end = 0;
        for (int i = 0; i < numbers.size(); i++) {
            end += numbers.get(i) / total * 360;
            if (angle < end) {
                return i;
            }
        }
        // Catches a tap past the last summed edge, such as when rounding leaves the sum just under
        // 360; the last slice takes it.
        return numbers.isEmpty() ? -1 : numbers.size() - 1;
    }
}
