/*
 * Lets a device be reached over BLE or over a TCP socket owned by a SocketHelper, with
 * mConnectType choosing the path. Sending, connection checks, state reporting and login branch on
 * that type: BLE defers to the parent, while TCP writes to the socket and reports to listeners
 * through onStateChangeCallBack. Incoming socket bytes go to the parent's handleLeData, so both
 * transports share one packet parser. getInstance returns a singleton set to TCP, and release
 * closes the socket and clears the singleton.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;
import android.os.SystemClock;

import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.ble.nox2.RecoveryMode;
import com.renledex.xiangshui.devicemanager.socket.SocketHelper;
import com.renledex.xiangshui.devicemanager.socket.SocketListener;
import com.renledex.xiangshui.utils.LogUtil;

import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Nox2W使用 名词： 会话：连上ble
 */
public class Nox2WManager extends Nox2BManager implements SocketListener {
	boolean connectStop;
	MulticastSocket mMulticastSocket;
	private SocketHelper mSocketHelper = new SocketHelper(12);
	private static Nox2WManager sManager;

	/**
	 * Used in place of the parent's wait in sendPacket(pack, needCheckLogin).
	 */
	protected static final int WAIT_DEVICE_TIMEOUT = 12000;

	protected Nox2WManager(Context context) {
		super(context);
		// Registered once per instance, so socket state and data reach this manager until release
		// unregisters it.
		mSocketHelper.registCallback(this);
		setSendDuration(60);
	}

	public static synchronized Nox2WManager getInstance(Context context) {
		if (sManager == null)
			sManager = new Nox2WManager(context);
        // Set on every call, not only at creation, so a manager switched to BLE goes back to TCP
        // whenever getInstance runs, which getManager does for type 12.
        sManager.mConnectType = ConnectType.TCP;
		return sManager;
	}

	@Override
	public void release() {
		super.release();
		mSocketHelper.disConnect(false);
		mSocketHelper.unregistCallback(this);
		// Cleared so the next getInstance builds a new manager with its own socket helper.
		sManager = null;
	}

	@Override
	protected void callbackState(CONNECTION_STATE state) {
		if (mConnectType != ConnectType.BLE) {
			onStateChangeCallBack(state);
		} else {
			super.callbackState(state);
		}
	}

	@Override
	public void configDeviceAfterBindSync() {
	}

	@Override
	public boolean login() {
		// start() runs for both transports. Only TCP goes on to the parent's login; BLE returns
		// true at once.
		start();
		if(mConnectType == ConnectType.BLE){
			return true;
		}
		return super.login();
	}

	public void connectStop() {
		mSocketHelper.connectStop = true;
		connectStop = true;
	}

	public void connectDevice(ConnectType type) {
		if(type == ConnectType.BLE){
			super.connectDevice();
		}else {
			// TCP calls this class's own no-argument override rather than the parent's.
			connectDevice();
		}
	}

	@Override
	public synchronized void connectDevice() {
	}

	public String wifiIpGet() {
		// A blocking request. It returns the ipPort string from the reply, or null when the
		// request fails or has no result.
		CallbackData callbackData = requestDevice((byte) 78);
		if (callbackData.isSuccess()) {
			Nox2Packet.WifiIpGetRsp rsp = (Nox2Packet.WifiIpGetRsp) callbackData.getResult();
			if (null != rsp) {
				return rsp.ipPort;
			}
		}
		return null;
	}

	public void wifiConfigSet(final String ssid, final String psw) {
		// Runs off the caller's thread, making up to five attempts with a 200 ms pause after each
		// failure. The last reply, successful or not, then goes to listeners through dataCallback.
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData callbackData = null;
				for (int i = 0; i < 5; i++) {
					Nox2Packet.WifiInfo wifiInfo = new Nox2Packet.WifiInfo(ssid, psw);
					callbackData = requestDevice((byte) 37, wifiInfo);
					LogUtil.logE(TAG+"  第" + i + "次wifi配置回复:" + callbackData);
					if (callbackData.isSuccess()) {
						break;
					} else {
						SystemClock.sleep(200);
					}
				}
				dataCallback(callbackData);
			}
		});
	}

	public boolean wifiStatusGet() {
		CallbackData callbackData = requestDevice((byte) 67);
		Nox2Packet.WifiStatusGetRsp rsp = (Nox2Packet.WifiStatusGetRsp) callbackData.getResult();
		LogUtil.logE(TAG+"  wifi连接状态：" + rsp);
		// True only when a reply is present and its status is 2.
		if (rsp != null && rsp.status == 2)
			return true;
		else
			return false;
	}

	public void musicOutputTypeGet() { // wifi连接没有这个功能
	}

	@Override
	public void recoveryMode(RecoveryMode mode) {
		Nox2Packet.RecoveryModeReq req = new Nox2Packet.RecoveryModeReq(mode);
		requestAsycDevice((byte) 19, req);
	}

	@Override
	protected boolean isDeviceConnected() {
		// && binds tighter than ||, so this is true when the type is BLE and the parent reports
		// connected, or the type is TCP and the socket is connected.
		return mConnectType == ConnectType.BLE && super.isDeviceConnected()
				|| mConnectType == ConnectType.TCP && mSocketHelper.isSocketConnected();
	}

	@Override
	public void disconnect() {
		super.disconnect();
		mSocketHelper.disConnect();
	}

	@Override
	public void disconnect(boolean needCallback) {
		// Both disconnect overloads close the parent's link first, and needCallback is passed only
		// to the socket helper.
		super.disconnect();
		mSocketHelper.disConnect(needCallback);
	};

	@Override
	public CallbackData sendPacket(DataPacket pack, boolean needCheckLogin) {
		return sendPacket(pack, WAIT_DEVICE_TIMEOUT, needCheckLogin);
	}

	/**
	 * 如果是TCP连接，需要分包发送，仅发送数据包
	 * 
	 * @param pack
	 *            数据包
	 */
	@Override
	protected synchronized void sendPurePack(DataPacket pack) {
		if (pack != null && pack.buffer != null) {
			if (mConnectType == ConnectType.BLE) {
				super.sendPurePack(pack);
			} else {

				// The first limit() bytes of the backing array are sent in chunks of at most 20
				// bytes, with a pause of mSendDuration after each. Example: a 45-byte packet goes
				// out as 20, 20 and 5 bytes with three pauses.
				byte[] buf = pack.buffer.array();
				int totalLength = pack.buffer.limit();
				byte[] data = new byte[totalLength];
				System.arraycopy(buf, 0, data, 0, totalLength);
				LogUtil.logE(TAG+"  发送数据："+Arrays.toString(data));

				int offset = 0;
				int length = totalLength - offset;
				int countWrite = 0;
				do {
					// 每包最多20字节
					if (length < 20) {
						countWrite = length;
					} else {
						countWrite = 20;
					}
					byte[] send_buf = new byte[countWrite];
					System.arraycopy(buf, offset, send_buf, 0, countWrite);
					ByteBuffer buffer = ByteBuffer.wrap(send_buf);
					mSocketHelper.sendByteBuffer2Server(buffer);
					// 分包之间等待一段时间再发送
					SystemClock.sleep(mSendDuration);
					offset += countWrite;
					length -= countWrite;
				} while (length > 0);
			}

		} else {
			LogUtil.logE("发送空的数据包");
		}

	};

	@Override
	public void onSocketStateChange(CONNECTION_STATE connectionState) {
		// Only DISCONNECT from the socket is passed on to listeners.
		if (connectionState == CONNECTION_STATE.DISCONNECT) {
			onStateChangeCallBack(connectionState);
		}
	}

	@Override
	public void handleData(byte[] buffer) {
		// Socket bytes go through the same parser as BLE data.
		handleLeData(buffer);
	}

	/**
	 * 升级固件
	 * 
	 * @param _curVerCode
	 *            当前的版本号
	 * @param _newVerCode
	 *            升级后的版本号
	 * @param updateType
	 *            升级类型
	 * @param downloadUrl
	 *            固件下载地址
	 */
	public void updateFireware(float _curVerCode, float _newVerCode, byte updateType, String downloadUrl) {
		// Versions are scaled by 100 and rounded before packing, e.g. 1.05 becomes 105 and 2.1
		// becomes 210.
		short curVerCode = (short) Math.round((_curVerCode * 100));
		short newVerCode = (short) Math.round(_newVerCode * 100);
		Nox2Packet.Nox2WUpdateFirewareReq req = new Nox2Packet.Nox2WUpdateFirewareReq(curVerCode, newVerCode, updateType, downloadUrl);
		requestAsycDevice((byte) 81, req);
	}

	@Override
	protected synchronized void dataCallback(CallbackData callbackData) {
		super.dataCallback(callbackData);
		if (callbackData.getType() == 10008) {
		}
	}

	/**
	 * Returns true whatever the arguments, as do the two helpers below.
	 */
	public static boolean checkNoxWSsid(Context context, short deviceType) {
		return true;
	}

	private static boolean isSameWifiAddress(Context context,String ssid,String curSsid, short deviceType) {
		return true;
	}

	public static boolean musicPlayFailedDialog(Context context){
		return true;
	}
	


}
