package com.renledex.xiangshui.devicemanager.interfs;

import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;

/**
 * Lifecycle shared by every device manager: connect, query state, register listeners tagged with
 * the caller's class name, and release.
 */
public interface IDeviceManager {

    /**
     * 连接设备
     */
    public void connectDevice();

    /**
     * 断开设备
     */
    public void disconnect();

    /**
     * 获取连接状态
     */
    public CONNECTION_STATE getConnectionState();

    /**
     * 判断设备是否已经连接
     */
    public boolean isConnected();

    /**
     * 注册回调
     * @param callback 回调
     * @param sender 发起者的类名
     */
    public void registCallBack(BaseCallback callback, String sender);

    /**
     * 取消注册回调
     * @param callback 回调
     */
    public void unRegistCallBack(BaseCallback callback);

    /**
     * 释放设备管理类
     */
    public void release();

    /**
     * 设置发起回调的类名
     * @param sender
     */
    public void setSender(String sender);

    /**
     * 获取设备回调的类名
     * @return sender
     */
    public String getSender();

    /**
     * 是否有新版本
     * @return boolean
     */
    public boolean hasNewVersion();

}
