package com.renledex.xiangshui.common.views.replaceWheelView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;

/**
 * Vertical picker: the item on the centre line between the two dividers is the selected one. It
 * scrolls by drag and fling, settles on an item, and can wrap around (cyclic).
 * <p>
 * Positions and values differ: setCurrentItem takes a position, while getCurrentItem and the
 * listener give the selected item's value. A position set before setAdapter is kept. The values
 * BaseActivity.AM and BaseActivity.PM are shown as the am and pm strings.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /** Row height as a multiple of the text size. */
    private static final float LINE_SPACING = 2.0f;
    /**
     * In milliseconds.
     */
    private static final int SNAP_DURATION = 250;

    private NumericWheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean cyclic;
    /** Rows the view is tall when the layout leaves the height to it. */
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    /** Horizontal place of centred text, as a multiple of half the width (1 is the middle). */
    private float rate = 1.0f;
    private int gravity;
    private int textColorOut;
    private int textColorCenter;
    private int dividerColor;
    private float textSize;

    /** Scroll position in rows; the selected item is the one at round(position). */
    private float position;
    /** Position last reported to the listener, or set by code. */
    private int lastSelectedIndex;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float downY;
    private float lastY;
    private boolean dragging;

    /**
     * Runs once per frame; when the scroller is done it stops posting and hands over to
     * onScrollFinished.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                // The scroller works in pixels; dividing by the row height gives rows.
                position = scroller.getCurrY() / (float) getItemHeight();
                invalidate();
                postOnAnimation(this);
            } else {
                onScrollFinished();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wheelview2);
        gravity = a.getInt(R.styleable.wheelview2_gravity, Gravity.CENTER);
        textColorOut = a.getColor(R.styleable.wheelview2_textColorOut, 0xFFA8A8A8);
        textColorCenter = a.getColor(R.styleable.wheelview2_textColorCenter, 0xFF2A2A2A);
        dividerColor = a.getColor(R.styleable.wheelview2_dividerColor, 0xFFD5D5D5);
        a.recycle();
        // 18 sp until setTextSize is called.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        // The kept position is fitted to the new item count, and lastSelectedIndex is reset so a
        // new adapter is not reported to the listener.
        normalizePosition();
        lastSelectedIndex = getSelectedIndex();
        requestLayout();
        invalidate();
    }

    /**
     * Shows the item at index at once, without notifying the listener.
     */
    public void setCurrentItem(int index) {
        // Stops any running scroll first; otherwise its next frame would overwrite the new
        // position.
        stopScrolling();
        position = index;
        normalizePosition();
        // Matching lastSelectedIndex keeps onScrollFinished from reporting this item later.
        lastSelectedIndex = getSelectedIndex();
        invalidate();
    }

    /**
     * Value of the selected item.
     */
    public int getCurrentItem() {
        if (adapter == null || adapter.getItemsCount() == 0) {
            // With no items this gives the rounded position instead of a value.
            return Math.round(position);
        }
        return adapter.getItem(getSelectedIndex());
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        // Switching to non-cyclic clamps a position that lies outside the items.
        normalizePosition();
        invalidate();
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(float size) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        requestLayout();
        invalidate();
    }

    /**
     * Horizontal place of centred text as a multiple of half the width: 1 is the middle, 0.5 a
     * quarter from the left, 1.5 a quarter from the right. Wheels side by side use it to draw
     * their texts close together.
     */
    public void setRate(float rate) {
        this.rate = rate;
        invalidate();
    }

    /**
     * Number of rows the wheel is tall when its layout height is wrap_content.
     */
    public void setType(int visibleItems) {
        this.visibleItems = visibleItems;
        requestLayout();
    }

    private int getItemHeight() {
        // At least 1 px, since positions are divided by it. With 40 px text, rows are 80 px.
        return Math.max(1, Math.round(textSize * LINE_SPACING));
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * Position of the selected item within the adapter.
     */
    private int getSelectedIndex() {
        int count = getCount();
        int index = Math.round(position);
        if (count == 0) {
            return index;
        }
        if (cyclic) {
            // floorMod keeps negative rows in range: row -1 of 12 is item 11.
            return Math.floorMod(index, count);
        }
        return Math.max(0, Math.min(index, count - 1));
    }

    /**
     * Keeps a non-cyclic wheel within its items and a cyclic one within the first round, which
     * looks the same.
     */
    private void normalizePosition() {
        int count = getCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // With 12 items, position -1.5 gives floor(-0.125) = -1 rounds, so the position
            // becomes 10.5.
            float rounds = (float) Math.floor(position / count);
            position -= rounds * count;
        } else {
            position = Math.max(0, Math.min(position, count - 1));
        }
    }

    private void stopScrolling() {
        // Both steps are needed; with only one, a queued scrollStep could still call
        // onScrollFinished.
        scroller.forceFinished(true);
        removeCallbacks(scrollStep);
    }

    private void scrollToPosition(int target) {
        stopScrolling();
        int itemHeight = getItemHeight();
        int startY = Math.round(position * itemHeight);
        scroller.startScroll(0, startY, 0, target * itemHeight - startY, SNAP_DURATION);
        postOnAnimation(scrollStep);
    }

    private void fling(float velocityY) {
        stopScrolling();
        int itemHeight = getItemHeight();
        int startY = Math.round(position * itemHeight);
        // A cyclic fling has no real bound; half the int range leaves room for the scroller's
        // arithmetic.
        int minY = cyclic ? Integer.MIN_VALUE / 2 : 0;
        int maxY = cyclic ? Integer.MAX_VALUE / 2 : (getCount() - 1) * itemHeight;
        // Negated: a finger moving down, with positive velocity, moves the wheel back to earlier
        // rows.
        scroller.fling(0, startY, 0, Math.round(-velocityY), 0, 0, minY, maxY);
        // end the fling exactly on a row
        scroller.setFinalY(Math.round(scroller.getFinalY() / (float) itemHeight) * itemHeight);
        postOnAnimation(scrollStep);
    }

    private void onScrollFinished() {
        int nearest = Math.round(position);
        // A scroll that ends between rows snaps first; the report waits until the snap ends.
        if (Math.abs(position - nearest) > 0.001f) {
            scrollToPosition(nearest);
            return;
        }
        position = nearest;
        normalizePosition();
        invalidate();
        int index = getSelectedIndex();
        // Reported only when the item differs from the last reported or set one; getItem needs at
        // least one item.
        if (index != lastSelectedIndex && getCount() > 0) {
            lastSelectedIndex = index;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(adapter.getItem(index));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items or when disabled, touches pass to the parent.
        if (getCount() == 0 || !isEnabled()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over vertical drags.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Movement within the touch slop is still a tap.
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Dragging up raises the position, which brings later items to the centre.
                    position += (lastY - y) / getItemHeight();
                    if (!cyclic) {
                        // Only a non-cyclic wheel is clamped while dragging; a cyclic position is
                        // brought back into the first round when the scroll ends.
                        position = Math.max(0, Math.min(position, getCount() - 1));
                    }
                    invalidate();
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // In pixels per second, capped at the maximum fling speed.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocityY = velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        fling(velocityY);
                    } else {
                        scrollToPosition(Math.round(position));
                    }
                } else {
                    // a tap brings the tapped row to the centre
                    int steps = Math.round((event.getY() - getHeight() / 2f) / getItemHeight());
                    int target = Math.round(position) + steps;
                    if (!cyclic) {
                        target = Math.max(0, Math.min(target, getCount() - 1));
                    }
                    scrollToPosition(target);
                    performClick();
                }
                // The tracker is recycled at the end of each gesture and a new one is obtained on
                // the next touch.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag snaps to the nearest row.
                scrollToPosition(Math.round(position));
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textSize);
        // At least as wide as "00", and as wide as the widest label.
        float widest = paint.measureText("00");
        for (int i = 0; i < getCount(); i++) {
            widest = Math.max(widest, paint.measureText(getLabel(i)));
        }
        int width = Math.round(widest) + getPaddingLeft() + getPaddingRight();
        // Five rows of 80 px give 400 px plus padding.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or maximum size from the layout win.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;

        paint.setColor(dividerColor);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        // The two dividers are one row apart and enclose the centre row.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);

        paint.setTextSize(textSize);
        float x;
        if (gravity == Gravity.LEFT) {
            paint.setTextAlign(Paint.Align.LEFT);
            x = getPaddingLeft();
        } else if (gravity == Gravity.RIGHT) {
            paint.setTextAlign(Paint.Align.RIGHT);
            x = getWidth() - getPaddingRight();
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
            // Rate 1 is the middle; 1.5 puts the text at three quarters of the width.
            x = getWidth() / 2f * rate;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2;
        // Enough rows to fill half the height, plus one that may be partly visible.
        int rowsAround = (int) Math.ceil(centerY / itemHeight) + 1;
        int middle = Math.round(position);
        for (int i = middle - rowsAround; i <= middle + rowsAround; i++) {
            int index = i;
            if (cyclic) {
                index = Math.floorMod(i, count);
            } else if (i < 0 || i >= count) {
                continue;
            }
            float offset = (i - position) * itemHeight;
            // Only the row within half a row of the centre gets the centre colour.
            boolean selected = Math.abs(offset) < itemHeight / 2f;
            paint.setColor(selected ? textColorCenter : textColorOut);
            // rows fade towards the edges
            float distance = Math.min(1f, Math.abs(offset) / Math.max(centerY, 1f));
            // The alpha is taken from the colour just set: at the edge, distance 1 keeps 40%, so
            // 255 becomes 102.
            paint.setAlpha(Math.round(paint.getAlpha() * (1f - 0.6f * distance)));
            canvas.drawText(getLabel(index), x, centerY + offset + baselineShift, paint);
        }
    }

    private String getLabel(int index) {
        int value = adapter.getItem(index);
        // Any item equal to BaseActivity.AM or PM is shown as text, on whatever wheel it appears.
        if (value == BaseActivity.AM) {
            return getContext().getString(R.string.am);
        } else if (value == BaseActivity.PM) {
            return getContext().getString(R.string.pm);
        }
        return adapter.getItemText(index);
    }
}
