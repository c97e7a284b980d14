/*
 * Lets the user pick one of seven fixed alarm sounds for a device, plays each choice on the device
 * as a preview, and returns the chosen sound and volume to the caller. The Music and Device passed
 * in the intent seed the list selection and the volume bar. In onResume a device manager is
 * fetched, its callback is registered and it connects if needed. Its replies reach mHandler, which
 * shows failure dialogs on the main thread. Clicks and volume drags send a Music through
 * musicStart. finish stops any preview and packs the selection into the result intent.
 */
package com.renledex.xiangshui.common.activitys;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.receiver.SystemVolumeChangeReceiver;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SuccessListner;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.ble.BleHelper;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IMusicManager;
import com.renledex.xiangshui.devicemanager.interfs.IWakelightManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.MusicUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/*
 * 类描述：选择音乐页面(点击播放)
 */
public class SelectMusic2Activity extends BaseActivity {

    /**
     * Parallel to musicNames: the entry at index i is the id sent to the device for the name
     * string at index i, so both arrays must keep the same length and order.
     */
    public static final String[] musicIds = new String[] { "31073", "31074", "31075", "31076", "31077", "31078", "31079" };
    public static final int[] musicNames = new int[] { R.string.music_name_1, R.string.music_name_2, R.string.music_name_3, R.string.music_name_4,
            R.string.music_name_5, R.string.music_name_6, R.string.music_name_7 };
    /**
     * Message code used only to carry manager callbacks from onDataCallback into mHandler.
     */
    private static final int WHAT_DATA_CALLBACK = 0x311;                                // 数据回调
    private ListView mMusicLv;
    private SeekBar mSeekbar;
    public ImageView mIvVolume;
    private ImageView mIvNone;
    private HeaderView mHeadView;

    public static final String EXTRA_MUSIC = "music";
    public static final String KEY_MUSIC_ID = "key_music_id";
    public static final String KEY_MUSIC_NAME = "key_music_name";
    /**
     * Static, so it outlives this screen: it records that the user chose silence, which the device
     * is still sent as volume 1, so initData can show 0 again on the next visit.
     */
    public static boolean isNoVoice = false; // 是否无声音
    /**
     * Index into musicIds and musicList; it stays 0 when the incoming music matches no id.
     */
    private int selectPos = 0;//选中的位置信息
    private Music music;
    private short deviceType;
    private Device device;
    private LayoutInflater inflater;
    private MusicAdapter mAdapter;
    private SystemVolumeChangeReceiver mVolumeReceiver;   // 音量变化接收器
    private IWakelightManager musicManager;
    /**
     * Set once a preview or volume change has been sent; it makes later previews skip the 100 ms
     * delay and lets stopMusic send musicStop on exit.
     */
    private boolean mIsEnterPreview;                                                    // ListView条目是否进入预览

    /**
     * One map per sound, holding KEY_MUSIC_ID as a String and KEY_MUSIC_NAME as a string resource
     * int; the adapter reads from it.
     */
    private ArrayList<HashMap<String, Object>> musicList = new ArrayList<HashMap<String, Object>>();

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_selectmusic2);
        ButterKnife.inject(this);
        inflater = getLayoutInflater();
        initIntent();
        initView();
        initData();
        // Built after initView because the receiver is handed the already found volume SeekBar; it
        // is registered and unregistered in onResume and onPause.
        mVolumeReceiver = new SystemVolumeChangeReceiver(mContext, mSeekbar);
    }

    private void initIntent() {
        Intent intent = getIntent();
        // A Music extra is required: initData reads its volume with no null check, and finish
        // writes into it.
        music = (Music) intent.getSerializableExtra(EXTRA_MUSIC);
        device = (Device) intent.getSerializableExtra("extra_device");
        LogUtil.e(TAG, "===传递的音乐信息==："+music+"===设备类型==："+device);
    }

    /* 查找相关组件 */
    private void initView() {
        mMusicLv = (ListView) findViewById(R.id.select_music_lv_list);
        mSeekbar = (SeekBar) findViewById(R.id.select_music_sb_volume);
        mSeekbar.setOnSeekBarChangeListener(seekBarChangeListener);
        mIvVolume = (ImageView) findViewById(R.id.select_music_iv_volume);
        mIvNone = (ImageView) findViewById(R.id.select_music_iv_volume_none);
        mHeadView = (HeaderView) findViewById(R.id.header);
    }

    /* 实例化Manager  */
    private void initManager() {
        deviceType = device.deviceType;
        // The manager is cast to IWakelightManager, so the Device passed in must map to a manager
        // of that kind; a null result leaves musicManager null.
        musicManager = (IWakelightManager) DeviceManager.getManager(this, device);
        if (musicManager != null) {
            musicManager.registCallBack(mCallback, TAG);
            // Connects only when not already connected; the outcome arrives later as the
            // connection-result case in mHandler.
            if (musicManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
                musicManager.connectDevice();
            }
        }
    }

    /* 注销Manager回调 */
    private void unInitManager() {
        musicManager.unRegistCallBack(mCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration happens on every onResume, while this single unregister runs once on
        // destroy.
        unInitManager();
        LogUtil.log(TAG + " onDestroy-------------");
    }

    private void initData() {
        musicList.clear();
        for (int i = 0; i < musicIds.length; i++) {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put(KEY_MUSIC_ID, musicIds[i]);
            hashMap.put(KEY_MUSIC_NAME, musicNames[i]);
            musicList.add(hashMap);
            // The boxed Integer is unboxed for the comparison, so the ids compare by value; e.g. a
            // config id of 31075 gives selectPos 2.
            if (music != null && music.musicFromConfig != null && music.musicFromConfig.id == Integer.valueOf(musicIds[i])) {
                selectPos = i;
            }
        }
        LogUtil.e(TAG, "====音乐列表==："+musicList);

        mHeaderView.setRightImgVisible(false);
        // 为listview设置适配器
        mAdapter = new MusicAdapter();
        mMusicLv.setAdapter(mAdapter);
        mMusicLv.setOnItemClickListener(itemClickListener);
        // The bar runs from 0 to 21, and 0 means silence on screen only: every send path raises 0
        // to 1.
        mSeekbar.setMax(21);
        // When silence was chosen before, the stored volume 1 is shown as 0, e.g. voloume 1 shows
        // 0 but voloume 5 still shows 5.
        if(isNoVoice){
            mSeekbar.setProgress(music.voloume != 1 ? music.voloume : 0);
        }else{
            mSeekbar.setProgress(music.voloume);
        }
    }

    /* 将管理者对象回调 */
    private BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager deviceManager, String sender, CONNECTION_STATE connect) {
        }

        @Override
        public void onDataCallback(CallbackData data) {
            // The callback only forwards the data, so all UI work happens in handleMessage on the
            // main thread, where mHandler was created.
            mHandler.obtainMessage(WHAT_DATA_CALLBACK, data).sendToTarget();
        }
    };

    /* 设备界面状态回调处理 */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the music-start and connection results are handled; any other callback type is
            // ignored.
            switch (msg.what) {
                case WHAT_DATA_CALLBACK:
                    CallbackData data = (CallbackData) msg.obj;
                    switch (data.getType()) {
                        case IMusicManager.TYPE_METHOD_MUSIC_START: // 音乐播放返回
                            hideLoading();
                            // Dialogs appear only for a failure with a known device type while the
                            // activity is still alive, so late replies after closing show nothing.
                            if (!data.isSuccess() && deviceType != -1 && ActivityUtil.isActivityAlive(SelectMusic2Activity.this)) {
                                // Error code 12 gets its own tip; other failures first check
                                // whether Bluetooth is off before blaming the connection.
                                if (data.getErrorCode() == 12) {// 进入设置模式
                                    showConfigModeTips(getString(R.string.alarm_invalid_reminder));
                                } else {
                                    if (!BluetoothUtil.isBluetoothEnabled()) {// 打开蓝牙
                                        Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                        startActivityForResult(enabler, BleHelper.REQCODE_OPEN_BT);
                                    } else {
                                        DialogUtil.showConnectFailDialg(deviceType, SelectMusic2Activity.this);
                                    }
                                }
                            }
                            // Redraws the list so the check mark follows selectPos whether or not
                            // playback succeeded.
                            mAdapter.notifyDataSetChanged();
                            break;
                        case 9003: // 连接返回
                            if (!data.isSuccess() && deviceType != -1 && ActivityUtil.isActivityAlive(SelectMusic2Activity.this)) {
                                DialogUtil.showConnectFailDialg(deviceType, SelectMusic2Activity.this);
                            }
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so the manager and connection are re-checked when the user returns
        // from the Bluetooth enable prompt.
        initManager();
        mVolumeReceiver.regist();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Volume broadcasts are heard only while the screen is in the foreground.
        mVolumeReceiver.unRegist();
    }

    @Override
    public void onClick(View v) {

    }

    public class MusicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return musicList.size();
        }

        @Override
        public String getItem(int position) {
            // Returns the id string, not the map; finish and stopTask parse it back with
            // Integer.valueOf.
            return (String) musicList.get(position).get(KEY_MUSIC_ID);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup vg) {
            ViewHolder holder = null;

            final String musicId = (String) musicList.get(position).get(KEY_MUSIC_ID);
            LogUtil.e(TAG, "===音乐ID==："+musicId);
            // A recycled view without a ViewHolder tag is inflated again instead of being cast.
            if (view == null || view.getTag() == null) {
                view = inflater.inflate(R.layout.item_select_alarm_music, null);
                holder = new ViewHolder();
                holder.mMusicName = (TextView) view.findViewById(R.id.music_item_tv_title);
                holder.mIvCheck = (CheckBox) view.findViewById(R.id.iv_selected_music);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The shown name comes from MusicUtil.getMusicName's index into musicNames, not from
            // the KEY_MUSIC_NAME value stored in the map.
            holder.mMusicName.setText(getString(musicNames[MusicUtil.getMusicName(Integer.valueOf(musicId))]));
            // Exactly one row, the one at selectPos, is checked; all others are cleared because
            // rows are reused.
            if (selectPos == position) {
                holder.mIvCheck.setChecked(true);
            } else {
                 holder.mIvCheck.setChecked(false);
            }
            return view;
        }
        class ViewHolder {
            TextView mMusicName;
            CheckBox mIvCheck;
        }
    }

    private void showConfigModeTips(String message) {
        if (ActivityUtil.isActivityAlive(SelectMusic2Activity.this)) {
            DialogUtil.showWarningType(SelectMusic2Activity.this, message, getString(R.string.ok), false, new SuccessListner() {
                @Override
                public void optSuccess() {

                }
            });
        }
    }

    private ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, final int position, long id) {
            LogUtil.logE(TAG + "   点击位置：" + position);
            // Only device type 11 is checked for Bluetooth; the click then opens the enable prompt
            // and leaves the selection unchanged.
            if (needBle(deviceType) && !BluetoothUtil.isBluetoothEnabled()) {
                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enabler, BleHelper.REQCODE_OPEN_BT);
            } else {
                // Position maps straight into musicIds, e.g. position 3 sends id 31076.
                final int musicId = Integer.valueOf(musicIds[position]);
                selectPos = position; // 保存选中的数据
                // The loading view stays up until the music-start reply reaches mHandler and calls
                // hideLoading.
                showLoading();
                preview(musicId);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /* 是否需要蓝牙的设备判断 */
    private static boolean needBle(short deviceType) {
        boolean result = false;
        // Only device type 11 returns true; every other type skips the Bluetooth-on check in the
        // item click handler.
        if (deviceType == 11) {
            result = true;
        }
        return result;
    }

    @Override
    public void finish() {
        LogUtil.log(TAG + " finish-------selectPos:" + selectPos);
        // Drops any pending callback messages and a queued delayed preview, so nothing plays or
        // shows a dialog after leaving.
        mHandler.removeCallbacksAndMessages(null);
        // Must run before mIsEnterPreview is cleared, because stopMusic only sends musicStop while
        // that flag is set.
        stopMusic();
        mIsEnterPreview = false;

        // The result never carries volume 0: silence becomes 1, the same floor used when sending
        // to the device.
        int progress = mSeekbar.getProgress();
        if (progress == 0) {
            progress = 1;
        }
        music.voloume = (byte) progress;
        // The result id is taken from the current row, e.g. selectPos 0 gives 31073, even if no
        // preview was played.
        music.musicFromConfig.id = Integer.valueOf(mAdapter.getItem(selectPos));
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MUSIC, music);
        LogUtil.logE(TAG + "   选中位置：" + selectPos + "==music==:"+music);
        setResult(RESULT_OK, intent);
        super.finish();

    }

    //－－－－－－－－－－－－－－－以下音乐预览操作－－－－－－－－－－

    private void preview(final int musicId) {
        LogUtil.e(TAG, "===是否是音乐预览==："+mIsEnterPreview);
        // The first preview waits 100 ms on mHandler before sending; later ones send at once.
        if(!mIsEnterPreview){
            mIsEnterPreview = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playMusic(musicId);
                }
            }, 100);
        }else{
            playMusic(musicId);
        }
    }

    private void playMusic(int musicId){
        // Replaces the incoming Music with a new one, so finish returns this object rather than
        // the one from the intent.
        music = new Music();
        music.musicType = Music.MusicType.ALARM;
        music.circle = 1;
        music.musicFrom = Music.MusicFrom.LOCAL;
        music.musicFromConfig = music.getMusicFromConfig(musicId);
        // Reads the current bar value and raises 0 to 1 before sending, so a silent setting still
        // previews at 1.
        byte tempMusicVolume = (byte) mSeekbar.getProgress();
        if (tempMusicVolume == 0) {
            tempMusicVolume = 1;
        }
        music.voloume = tempMusicVolume;
        LogUtil.e(TAG, "===发送音乐信息==："+music);
        musicManager.musicStart(music);
    }

    /*音量调节*/
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        private SendVolumeTask sendVolumeTask;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The icons switch between the speaker and the no-sound image from the final value
            // only, not on every drag step.
            int volume = seekBar.getProgress();
            if (volume == 0) {
                mIvVolume.setVisibility(View.GONE);
                mIvNone.setVisibility(View.VISIBLE);
            } else {
                mIvVolume.setVisibility(View.VISIBLE);
                mIvNone.setVisibility(View.GONE);
            }
            LogUtil.e(TAG, "===stopTask config voloume onStopTrackingTouch ==:" + sendVolumeTask);
            // The volume is sent once, when the finger lifts, through the task created at touch
            // start; the field is then cleared for the next drag.
            if (sendVolumeTask != null) {
                sendVolumeTask.stopTask(volume);
                sendVolumeTask = null;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // A new task is made for each drag; onProgressChanged only passes it values while it
            // exists.
            sendVolumeTask = new SendVolumeTask();
            sendVolumeTask.start();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are passed on, so setProgress calls from initData or the volume
            // receiver are ignored.
            if (fromUser && sendVolumeTask != null) {
                sendVolumeTask.addValue(progress);
            }
        }
    };

    /*发送音量线程*/
    public class SendVolumeTask extends Thread {
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<>();
        boolean sendOver = false;
        boolean isFirstStartMusic = false;
        byte[] mLock = new byte[0];

        @Override
        public void run() {
        }

        public void stopTask(int volume) {
            sendOver = true;
            synchronized (mLock) {
                LogUtil.e(TAG, "===music.voloume==="+music.voloume+"===volume==:"+volume);
                // The device is told only when the value changed, e.g. stored 1 (silence) and a
                // new 0 differ, so that is sent as 1 with isNoVoice set.
                if (music.voloume != volume) {
                    music.voloume = (byte) volume;
                    if (music.voloume == 0) {
                        music.voloume = 1;
                        isNoVoice = true;
                    } else {
                        isNoVoice = false;
                    }
                    // The sound id is refreshed from the selected row before sending, so a volume
                    // change replays the currently selected sound.
                    music.musicFromConfig.id = Integer.valueOf(mAdapter.getItem(selectPos));
                    LogUtil.e(TAG, " stopTask config voloume2:" + music.voloume + ",val:" + volume);
                    // Marks that something is playing, so leaving the screen will send musicStop
                    // and the next click plays without delay.
                    mIsEnterPreview = true;
                    musicManager.musicStart(music);
                }
            }
        }

        public void addValue(int value) {
            values.offer(value);
        }
    }

    /*停止播放音乐*/
    private void stopMusic() {
        // musicStop is sent only after a preview or a volume change was played, so leaving without
        // playing anything sends nothing.
        if (mIsEnterPreview) {
            musicManager.musicStop(music);
        }
    }
}
