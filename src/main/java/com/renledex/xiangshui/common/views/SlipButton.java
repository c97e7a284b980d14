/*
 * A two-state switch drawn from one of four bitmaps chosen by the checked and enabled flags. It
 * listens to its own touches: a press inside the bitmap starts tracking and moves record the
 * finger's x. Release or cancel then sets the state by which half of the bitmap that x falls in,
 * notifying the listener only when the state changes. The view sizes itself to the off bitmap
 * unless the parent fixes the size.
 */
package com.renledex.xiangshui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renledex.xiangshui.R;

public class SlipButton extends View implements View.OnTouchListener {


    private boolean NowChoose = false;
    private boolean enable = true;
    private OnCheckChangedListener ChgLsn;
    private Bitmap bg_on;
    private Bitmap bg_off;
    private Bitmap bg_on_not_enable;
    private Bitmap bg_off_not_enable;
    /**
     * Last x seen on down or move. ACTION_CANCEL decides the state from this value instead of from
     * the cancel event's own position.
     */
    private float NowX;
    private Paint paint;

    public SlipButton(Context context) {
        super(context);
        init();
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlipButton);
        // The initial checked state defaults to false and the enabled flag to true.
        NowChoose = a.getBoolean(R.styleable.SlipButton_checked, false);
        enable = a.getBoolean(R.styleable.SlipButton_enable, true);
        a.recycle();
        init();
    }

    private void init() {
        bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.common_btn_switch);
        bg_on_not_enable = BitmapFactory.decodeResource(getResources(), R.drawable.common_btn_switch_30);
        bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.common_btn_switch_off);
        bg_off_not_enable = BitmapFactory.decodeResource(getResources(), R.drawable.common_btn_switch_off_30);
        setOnTouchListener(this);
        paint = new Paint();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 在这里确定自己的宽度
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    /**
     * 根据xml的设定获取宽度
     *
     * @param measureSpec
     * @return
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result;
        // EXACTLY takes the parent's size; otherwise the off bitmap's width is used, capped by the
        // limit for AT_MOST. With a 100-pixel bitmap, AT_MOST 80 gives 80 and UNSPECIFIED gives
        // 100.
        if (specMode == MeasureSpec.EXACTLY) {// 明确指定了

            result = specSize;
        } else {
            // 获得空间大小
            result = bg_off.getWidth();
            if (specMode == MeasureSpec.AT_MOST)// 否则你写多大来着
            {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * 根据xml的设定获取高度
     *
     * @param measureSpec
     * @return
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result;
        if (specMode == MeasureSpec.EXACTLY) {// 明确指定了

            result = specSize;
        } else {
            // 获得空间大小
            result = bg_off.getHeight();
            if (specMode == MeasureSpec.AT_MOST)// 否则你写多大来着
            {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bitmaps are drawn unscaled at the top-left, so a measured size larger than the bitmap
        // leaves empty space.
        if (enable) {
            if (NowChoose) {
                canvas.drawBitmap(bg_on, 0, 0, paint);
            } else {
                canvas.drawBitmap(bg_off, 0, 0, paint);
            }
        } else {
            if (NowChoose) {
                canvas.drawBitmap(bg_on_not_enable, 0, 0, paint);
            } else {
                canvas.drawBitmap(bg_off_not_enable, 0, 0, paint);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When disabled nothing changes, yet the method still returns true, consuming the touch.
        if (enable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    NowX = event.getX();
                    break;
                case MotionEvent.ACTION_DOWN:
                    super.onTouchEvent(event);
                    // A press beyond the bitmap's right or bottom edge returns false, so this view
                    // receives no further events of that gesture.
                    if (event.getX() > bg_on.getWidth()
                            || event.getY() > bg_on.getHeight())
                        return false;
                    NowX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    boolean LastChoose = NowChoose;
                    // Release picks the state from the final x against half the bitmap width,
                    // whatever the previous state. With a 100-pixel bitmap, an x of 60 turns it on
                    // and an x of 40 turns it off.
                    if (event.getX() >= (bg_on.getWidth() / 2))
                        NowChoose = true;
                    else
                        NowChoose = false;
                    // The listener hears only an actual change. With no change or no listener, the
                    // event goes to the default View handling instead.
                    if (ChgLsn != null && LastChoose != NowChoose)
                        ChgLsn.onCheckChanged(this, NowChoose);
                    else {
                        super.onTouchEvent(event);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    boolean onChoose = NowChoose;
                    if (NowX >= (bg_on.getWidth() / 2))
                        NowChoose = true;
                    else
                        NowChoose = false;
                    if (ChgLsn != null && onChoose != NowChoose)
                        ChgLsn.onCheckChanged(this, NowChoose);
                    break;
            }
            // Redraw after every handled event so the shown bitmap matches NowChoose.
            invalidate();

        }
        return true;

    }


    public void setOnChangedListener(OnCheckChangedListener listener) {
        ChgLsn = listener;
    }

    public void setChecked(boolean checked) {
        // Setting the same state does nothing; a change notifies the listener just as a touch
        // would.
        if (NowChoose != checked) {
            NowChoose = checked;
            if (ChgLsn != null) {
                ChgLsn.onCheckChanged(this, NowChoose);
            }
            invalidate();
        }
    }

    public boolean isChecked() {
        return NowChoose;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        // Clickability follows the flag, and the redraw switches to the dimmed bitmaps.
        setClickable(enable);
        invalidate();
    }

    public interface OnCheckChangedListener {
        public abstract void onCheckChanged(SlipButton v, boolean checkState);
    }
}
