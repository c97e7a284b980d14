package com.renledex.xiangshui.common.activitys;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

/**
 * Help page on the alarm of the wake-up light: how to snooze it and how to turn it off. The texts
 * and the picture are in its layout.
 */
public class CloseClockSateActivity extends BaseActivity {

    @Override
    public void init(Bundle savedInstanceState) {
        // ButterKnife.inject must come after setContentView, which creates the views it binds.
        setContentView(R.layout.activity_close_clock_state);
        ButterKnife.inject(this);
    }

    /**
     * The page has no controls of its own; the header's back is wired by BaseActivity.
     */
    @Override
    public void onClick(View v) {
    }
}
