/*
 * Plays a frame-by-frame image sequence on an ImageView by chaining delayed posts on that view,
 * one frame every duration milliseconds, and reports start and stop to a listener. A status flag
 * lets setSopt end the chain, and mPending holds the latest post so reStart can cancel it.
 */
package com.renledex.xiangshui.utils;

import android.widget.ImageView;

public class MyAnimation {
    private ImageView mImageView;
    private int[] mImageRes;
    private int duration;
    private AnimationLister animationLister;
    private boolean status = true;
    private Runnable mPending;

    /**
     * Playback starts at construction; a backward start schedules only the last frame, which shows
     * after one delay and reports stop.
     */
    public MyAnimation(ImageView pImageView, int[] pImageRes, int duration, boolean isForward, AnimationLister animationLister) {
        this.mImageView = pImageView;
        this.duration = duration;
        this.mImageRes = pImageRes;
        this.animationLister = animationLister;
        mImageView.setImageResource(mImageRes[0]);
        if (isForward) {
            play(0);
        } else {
            play(mImageRes.length - 1);
        }

    }

    /**
     * A frame of the previous chain still pending is dropped, so only the new chain runs.
     */
    public void reStart() {
        mImageView.removeCallbacks(mPending);
        status = true;
        play(0);
    }

    public void setSopt() {
        status = false;
        if (animationLister != null) {
            animationLister.onAnimationStop();
        }
    }

    /**
     * From play(0), frame n appears n+1 delays later: three frames at 100 ms show at 100, 200 and
     * 300 ms, with start reported at the first and stop at the last.
     */
    private void play(final int pImageNo) {
        mImageView.postDelayed(mPending = new Runnable() {
            @Override
            public void run() {
                if (status) {
                    mImageView.setImageResource(mImageRes[pImageNo]);
                    if (pImageNo == mImageRes.length - 1) {
                        if (animationLister != null) {
                            animationLister.onAnimationStop();
                        }
                    } else {
                        if (pImageNo == 0) {
                            if (animationLister != null) {
                                animationLister.onAnimationStart();
                            }
                        }
                        play(pImageNo + 1);
                    }

                } else {
                    // After setSopt the next pending post shows frame 0 and ends the chain.
                    mImageView.setImageResource(mImageRes[0]);
                }
            }
        }, duration);
    }

    interface AnimationLister {
        void onAnimationStart();

        void onAnimationStop();
    }
}
