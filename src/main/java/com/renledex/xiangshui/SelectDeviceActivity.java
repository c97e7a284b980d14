/*
 * Lets the user pick one of two device kinds and opens the BLE search screen for it. init sets the
 * layout, findView looks up the two option rows and the header, and initEvent wires them. findView
 * must come first, or the listeners would be set on null references. Each row passes its own fixed
 * short type code to go2AddDevice, which forwards it as the "deviceType" extra, and the header's
 * left button closes the screen.
 */
package com.renledex.xiangshui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.devices.activitys.SearchBleDeviceActivity;

public class SelectDeviceActivity extends BaseActivity {

    private RelativeLayout mRelayoutSa;
    private RelativeLayout mRelayoutWakeLight;
    private HeaderView mHeadView;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_device);
        findView();
        initEvent();
    }

    private void initEvent() {
        mRelayoutSa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                go2AddDevice((short) 24);
            }
        });
        mRelayoutWakeLight.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                go2AddDevice((short) 29);
            }
        });

        mHeadView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });
    }

    /**
     * Left empty because every tap here is handled by the listeners set in initEvent.
     */
    @Override
    public void onClick(View v) {
    }

    private void findView() {
        mRelayoutSa = (RelativeLayout) findViewById(R.id.rl_sa_4);
        mRelayoutWakeLight = (RelativeLayout) findViewById(R.id.rl_wake_up_light);
        mHeadView = (HeaderView) findViewById(R.id.header);

    }

    private void go2AddDevice(short deviceType) {
        Intent intent = new Intent(this, SearchBleDeviceActivity.class);
        // The value is stored as a short extra, so a receiver must read it back as a short under
        // the "deviceType" key.
        intent.putExtra("deviceType", deviceType);
        startActivity4I(intent);
    }
}
