/*
 * Base class for the per-device managers. It holds the bound Device, its connection state and a
 * list of soft-referenced callbacks, and sends data and state changes to those callbacks, filtered
 * by a sender string. The static getManager picks a singleton subclass by the device's numeric
 * type. If that singleton last held a device of another type, it is disconnected first, and then
 * the passed Device is bound to it. registCallBack gives the manager and the callback the same
 * sender, and dataCallback and onStateChangeCallBack compare against those senders to choose who
 * is notified. Static regex checks map device ID strings to numeric types through
 * getDeviceTypeById.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;
import android.text.TextUtils;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.StatisticsLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DeviceManager implements IDeviceManager {
	/**
	 * A 5000 ms wait. Nox2WManager's sendPacket uses its own 12000 ms constant in its place.
	 */
	protected static final int DEFAULT_WAIT_DEVICE_TIMEOUT = 5000;
	/**
	 * Taken from the runtime subclass name, so each subclass logs under its own name. equals and
	 * hashCode also use only this value.
	 */
	public String TAG = getClass().getSimpleName() ;
	/**
	 * One cached pool shared by all managers for background work, such as the Wi-Fi configuration
	 * retries in Nox2WManager.
	 */
	public static ExecutorService sTheadExecutor = Executors.newCachedThreadPool() ;
	public Context mContext ;
	protected Device device ;
	protected String sender ;
	public ConnectType mConnectType = ConnectType.BLE;
	/**
	 * Callbacks are held through SoftReference, so get() can return null once a callback has been
	 * collected, and the loops over this list check for that.
	 */
	protected final ArrayList<SoftReference<BaseCallback>> mCallbacks = new ArrayList<>();
	/**
	 * Starts as DISCONNECT and is overwritten by both onStateChangeCallBack overloads before any
	 * callback is notified.
	 */
	protected CONNECTION_STATE mConnectionState = CONNECTION_STATE.DISCONNECT;
	/**
	 * Set on the first CONNECTED and cleared on the next DISCONNECT, so each connect and each
	 * disconnect is written to the statistics log once.
	 */
	private boolean isSaveLog;
	/**
	 * 获取连接状态
	 * @return
	 */
	@Override
	public CONNECTION_STATE getConnectionState() {
		return mConnectionState;
	}

	/**
	 * ConnectType 连接类型 TCP或者BLE
	 */
	public enum ConnectType {
		BLE, TCP ;
	}

	/**
	 * Returns 0 when no device is bound, and hasNewVersion answers false for 0 without asking
	 * GlobalInfo.
	 */
	public short getDeviceType() {
		return device == null ? 0 : device.deviceType;
	}

	@Override
	public boolean hasNewVersion() {
		if (getDeviceType() == 0) {
			return false;
		} else {
			return GlobalInfo.getDeviceVersion(getDeviceType()).hasNewVersion();
		}
	}
	
	/**
	 * Only types 11, 12, 23, 24 and 29 have a manager, and any other type, or a null device,
	 * returns null. Example: a Device of type 12 returns the Nox2WManager singleton (whose
	 * getInstance also sets TCP), which then takes the application context and this Device.
	 */
	public static synchronized DeviceManager getManager(Context context, Device device) {
        if(device == null){
            return null;
        }
		DeviceManager manager = null;
		switch (device.deviceType) {
			case 11:
				manager = Nox2BManager.getInstance(context);
				break;
			case 12:
				manager = Nox2WManager.getInstance(context);
				break;
			case 23:
				manager = NoxSAWManager.getInstance(context);
				break;
			case 24:
				manager = NoxSABManager.getInstance(context);
				break;
			case 29:
				manager = WakeupLightManager.getInstance(context);
				break;
		}
		if(manager != null){
			// The stored context is always the application instance. The context argument only
			// reaches getInstance.
			manager.mContext = SleepaceApplication.getInstance();
			// 设备类型改变时先断开旧连接
            if(manager.device != null && manager.device.deviceType != device.deviceType) {
                manager.disconnect();
            }
            // The passed Device is adopted each time, so the manager works on the device it was
            // asked for.
            manager.device = device;
		}
		return manager ;
	}

	public static CentralManager getCentralManager(Context context, Device sleepAidDevice, Device monitorDevice, Device alarmDevice){
		return CentralManager.getsInstance(context, sleepAidDevice, monitorDevice, alarmDevice);
	}

	/**
	 * Default for managers without a login step, which Nox2WManager overrides.
	 */
	protected boolean login() {
		return false;
	}
	
	@Override
	public boolean isConnected() {
		return getConnectionState() == CONNECTION_STATE.CONNECTED ;
	}

	/**
	 * 判断类型是否对上，且对象是否成功
	 * 
	 * @param cd
	 * @param msgType CallbackData.Message_Type
	 * @return
	 */
	public boolean checkCallbackDataStatus(CallbackData cd, int msgType) {
		// checkCallbackDataStatus(cd) runs first, so a null cd returns false without its type
		// being read.
		return checkCallbackDataStatus(cd) && cd.getType() == msgType;
	}

	/**
	 * 判断对象是否成功
	 * @param cd
	 * @return
	 */
	public boolean checkCallbackDataStatus(CallbackData cd){
		return cd != null && cd.isSuccess() ;
	}

	/** 获取设备类型 **/
	public short getDeviceTypeById(String deviceID) {
		short deviceType = -1;
		if (checkNox1(deviceID)) {
			deviceType = 2;
		} else if (checkNox2(deviceID)) {
			deviceType = 11;
		} else if (checkRestOnZ1(deviceID)) {
			deviceType = 1;
		} else if (checkRestOnZ2(deviceID)) {
			deviceType = 9;
		} else if (checkPillowID(deviceID)) {
			deviceType = 3;
		} else if (checkSleepDot502ID(deviceID)) {
			deviceType = 16;
		} else if (checkSleepDot502TID(deviceID)) {
			deviceType = 17;
		} else if (checkSleepDotID(deviceID)) {
			deviceType = 10;
		} else if (checkNox2w(deviceID)) {
			deviceType = 12;
		} else if (checkNoxSAW(deviceID)) {
			deviceType = 23;
		} else if(checkNoxSAB(deviceID)) {
			deviceType = 24;
		} else if(checkRestOnZ400T(deviceID)){
			deviceType = 22;
		} else if(checkWakeUpLightBle(deviceID)) {
			deviceType = 29;
		}
		return deviceType;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device ;
	}

	/**
	 * 注册监听
	 * @param callBack
     */
	@Override
	public synchronized void registCallBack(BaseCallback callBack,String sender){
		if (callBack != null) {
			setSender(sender);
			callBack.setSender(sender);
			SoftReference<BaseCallback> rf = new SoftReference<>(callBack);
			Iterator<SoftReference<BaseCallback>> iterator = mCallbacks.iterator();
			while (iterator.hasNext()) {
				// 移除已回收的引用、两边都没有sender的旧监听以及重复注册的同一监听
				SoftReference<BaseCallback> childCallback = iterator.next();
				if (childCallback.get() == null
						|| (null != childCallback.get() && null == childCallback.get().getSender() && null == sender)) {
					iterator.remove();
					continue;
				}
				if (callBack == childCallback.get()) {
					iterator.remove();
				}
			}
			// Added after the sweep, so the loop never removes this entry, and the newest
			// registration is notified last.
			mCallbacks.add(rf);
		}
	}

	/**
	 * 取消监听
	 * @param callBack
     */
	@Override
    public synchronized void unRegistCallBack(BaseCallback callBack) {
		// Matches with equals, so every entry equal to callBack is removed, not just the first.
		// Cleared references stay until a later sweep.
		if (callBack != null) {
			int count = 0;
			Iterator<SoftReference<BaseCallback>> iterator = mCallbacks.iterator();
			while (iterator.hasNext()) {
				SoftReference<BaseCallback> childCallback = iterator.next();
				if (callBack.equals(childCallback.get())) {
					iterator.remove();
					count++;
				}
			}
		}
	}

	/**
	 * Callbacks are matched against the sender carried in callbackData, not the manager's own
	 * sender. Example: a manager with sender "A", callbacks with senders "A" and "B", and data
	 * with sender "B": only the "B" callback fires. Cleared references are removed through the
	 * iterator while looping.
	 */
	protected synchronized void dataCallback(CallbackData callbackData){
		if (callbackData != null) {
			// 回调数据没有设备类型时用当前设备的类型补上
			if (null != device && callbackData.getDeviceType() == 0) {
				callbackData.setDeviceType(device.deviceType);
			}
		}
		LogUtil.log(TAG + " dataCallback:" + sender + "  mCallbacks.size()：" + mCallbacks.size() + ",sender:"+this.sender+",cbSender:"+callbackData.getSender());
		if(mCallbacks.size() > 0){
			Iterator<SoftReference<BaseCallback>> iterator = mCallbacks.iterator();
			while (iterator.hasNext()) {
				SoftReference<BaseCallback> sr = iterator.next();
				BaseCallback cb = sr.get();
				if(null == cb){
					// 移除已回收的对象
					iterator.remove();
					continue;
				}
				//manager设置的sender, CallBack中设置的sender
				//cbSender：逻辑处理中handler sender->调用callback的sender
				//当managerSender == null 或者CallBack sender == null 的时候，所有的setCallBack都会得到响应
				if(cb.getSender() == null || sender == null
						|| (cb.getSender()!=null && cb.getSender().equals(callbackData.getSender()) )) {
					cb.onDataCallback(callbackData);
				}
			}
		}
	}

	/**
	 * Stores the state first, so isConnected already reflects it when callbacks run. A callback
	 * matches if its sender is null or empty (unlike dataCallback, an empty string counts), if
	 * this manager has no sender, or if the two senders are equal. The statistics and log calls
	 * sit inside the per-callback loop, so they run only when some callback matches, and they read
	 * device.deviceType and mContext. The temp log lines repeat once per matching callback.
	 */
	protected synchronized void onStateChangeCallBack(CONNECTION_STATE state) {
		mConnectionState = state;
		if(mCallbacks.size() > 0){
			for (SoftReference<BaseCallback> iBaseCallback : mCallbacks) {
				if ((iBaseCallback.get() != null && TextUtils.isEmpty(iBaseCallback.get().getSender())) || null == this.sender
						|| (iBaseCallback.get() != null && null != iBaseCallback.get().getSender() && iBaseCallback.get().getSender().equals(this.sender))) {
					//连接成功和掉线的时候保存日志
					if(state == CONNECTION_STATE.CONNECTED){
                        if(!isSaveLog) {  //连接成功只打印一次
                            isSaveLog = true;
                            // The BLE and TCP branches differ only in the log string, chosen by
                            // mConnectType.
                            if (mConnectType == ConnectType.BLE) {
                                StatisticsLog.statisticsOperationAction(7,
                                        StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(),
                                        2, device.deviceType, mContext.getString(R.string.ble_connect_success_log));
                            } else {
                                StatisticsLog.statisticsOperationAction(7,
                                        StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(),
                                        2, device.deviceType, mContext.getString(R.string.tcp_connect_success_log));
                            }
                        }
                        LogUtil.logTemp(TAG + " 设备连接成功");
					}else if(state == CONNECTION_STATE.DISCONNECT){
                        if(isSaveLog) {  //断开连接只打印一次
                            if (mConnectType == ConnectType.BLE) {
                                StatisticsLog.statisticsOperationAction(7,
                                        StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(),
                                        2, device.deviceType, mContext.getString(R.string.ble_connect_fail_log));
                            } else {
                                StatisticsLog.statisticsOperationAction(7,
                                        StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(),
                                        2, device.deviceType, mContext.getString(R.string.tcp_connect_fail_log));
                            }
                            isSaveLog = false;
                        }
                        LogUtil.logTemp(TAG + " 设备掉线了");
					}
					if(null != iBaseCallback.get()){
						iBaseCallback.get().onStateChange(this,this.sender,state);
					}
				}
			}
		}
	}

	/**
	 * For states reported on behalf of another manager and sender. The given sender, not
	 * this.sender, is matched and passed on, and no statistics are recorded, but this manager's
	 * mConnectionState is still overwritten.
	 */
	protected synchronized void onStateChangeCallBack(IDeviceManager manager,String sender, CONNECTION_STATE state) {
		mConnectionState = state;
		if(mCallbacks.size() > 0){
			for (SoftReference<BaseCallback> iBaseCallback : mCallbacks) {
				if ((iBaseCallback.get() != null && TextUtils.isEmpty(iBaseCallback.get().getSender())) || null == sender
						|| (iBaseCallback.get() != null && null != iBaseCallback.get().getSender() && iBaseCallback.get().getSender().equals(sender))) {
					if(state == CONNECTION_STATE.CONNECTED){
						LogUtil.logTemp(TAG + " 设备连接成功");
					}
					if(null != iBaseCallback.get()){
						iBaseCallback.get().onStateChange(manager,sender,state);
					}
				}
			}
		}
	}

	public static boolean checkRestOnZ1(String deviceID) {
		if (deviceID == null) {
			return false;
		}
		// The pattern is compiled on each call. "Z1-" followed by exactly ten letters or digits,
		// 13 characters in all, matches; a lowercase "z1-" prefix does not.
		String regex = "^(Z1-)[0-9a-zA-Z]{10}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(deviceID);
		return m.matches();
	}

	public static boolean checkRestOnZ2(String deviceID) {
		if (deviceID == null) {
			return false;
		}
		String regex = "^(Z2-)[0-9a-zA-Z]{10}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(deviceID);
		return m.matches();
	}

	public static boolean checkRestOnZ400T(String deviceID) {
		if (deviceID == null) {
			return false;
		}
		// Unlike the Z1 and Z2 patterns, the dash is not part of the fixed prefix. "Z4" is
		// followed by eleven characters that may include dashes, so Z4-0123456789 matches.
		String regex = "^(Z4)[-0-9a-zA-Z]{11}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(deviceID);
		return m.matches();
	}

	public static boolean checkRestOn(String deviceID) {
		if (deviceID == null) {
			return false;
		}
		// Accepts any digit 1-9 after Z, so both Z1 and Z2 IDs pass. getDeviceTypeById uses the
		// narrower Z1 and Z2 checks instead.
		String regex = "^(Z[1-9]-)[0-9a-zA-Z]{10}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(deviceID);
		return m.matches();
	}

	public static boolean checkPillowID(String deviceID) {
		if (deviceID == null) {
			return false;
		}
		// Only the leading P is fixed. The next twelve characters may be letters, digits or
		// dashes.
		String regex = "^(P)[-0-9a-zA-Z]{12}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(deviceID);
		return m.matches();
	}

	public static boolean checkSleepDotID(String deviceID) {
		if (deviceID == null) {
			return false;
		}
		String regex = "^(B[1-9]-)[0-9a-zA-Z]{10}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(deviceID);
		return m.matches();
	}

	public static boolean checkSleepDot502ID(String deviceID) {
		if (deviceID == null) {
			return false;
		}
		String regex = "^(B5-02)[0-9a-zA-Z]{8}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(deviceID);
		return m.matches();
	}

	public static boolean checkSleepDot502TID(String deviceID) {
		if (deviceID == null) {
			return false;
		}
		String regex = "^(B502T)[0-9a-zA-Z]{8}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(deviceID);
		return m.matches();
	}

	public static boolean checkNox1(String deviceID) {
		if (deviceID == null) {
			return false;
		}
		String regex = "^(N1-)[0-9a-zA-Z]{10}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(deviceID);
		return m.matches();
	}

	public static boolean checkNox2(String deviceID) {
		if (deviceID == null) {
			return false;
		}
		// "SN-21" plus nine letters or digits, 14 characters in all. checkNox2w uses "SN22" with
		// no dash.
		String regex = "^(SN-21)[0-9a-zA-Z]{9}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(deviceID);
		return m.matches();
	}

	public static boolean checkNox2w(String deviceId) {
		if (deviceId == null) {
			return false;
		}
		String regex = "^(SN22)[0-9a-zA-Z]{9}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(deviceId);
		return m.matches();
	}

	public static boolean checkNoxSAW(String deviceId) {
		if (deviceId == null) {
			return false;
		}
		String regex = "^(SA11)[0-9a-zA-Z]{9}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(deviceId);
		return m.matches();
	}

	public static boolean checkNoxSAB(String deviceId) {
		if (deviceId == null) {
			return false;
		}
		String regex = "^(SA14)[0-9a-zA-Z]{9}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(deviceId);
		return m.matches();
	}

	public static boolean checkWakeUpLightBle(String deviceId) {
		if (deviceId == null) {
			return false;
		}
		String regex = "^(EW)[0-9a-zA-Z]{11}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(deviceId);
		return m.matches();
	}

	/** 判断是否是nox系列 **/
	public static boolean checkNox(String deviceID) {
		// Covers only the N1 and SN-21 formats, so SN22, SA11 and SA14 IDs give false.
		return checkNox1(deviceID) || checkNox2(deviceID);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DeviceManager that = (DeviceManager) o;

		return TAG != null ? TAG.equals(that.TAG) : that.TAG == null;

	}

	@Override
	public int hashCode() {
		return TAG != null ? TAG.hashCode() : 0;
	}

	@Override
	public String getSender() {
		return sender;
	}
	@Override
	public void setSender(String sender) {
		this.sender = sender;
	}

	/**
	 * A device whose type is 20000 is treated as absent, just like null.
	 */
	public boolean isDeviceNull(Device device) {
		return device == null || device.deviceType == 20000;
	}

	@Override
	public String toString() {
		return TAG + " connS:" + getConnectionState();
	}
}
