/*
 * Sends a text message to a multicast group and then waits on the same socket for a JSON reply
 * whose result code is zero. sendMulticast joins the group, sends once and returns the open
 * socket, or null if any step threw. listenMulticast must be given that socket, holds a Wi-Fi
 * multicast lock while it reads, and closes the socket before returning.
 */
package com.renledex.xiangshui.devicemanager.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.renledex.xiangshui.devicemanager.ble.nox2.UDPRespone;
import com.renledex.xiangshui.utils.LogUtil;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class UDPUtils {

	public static MulticastSocket sendMulticast(String groupIp,int port, String msg) {
		MulticastSocket ds = null;
		try {
			InetAddress groupAddress = InetAddress.getByName(groupIp);
			ds = new MulticastSocket();
			ds.joinGroup(groupAddress);
			ds.setLoopbackMode(false);
			// getBytes() encodes with the platform default charset.
			byte[] data = msg.getBytes();
			DatagramPacket dp = new DatagramPacket(data,
					data.length, groupAddress, port);
			ds.send(dp);
		} catch (Exception e) {
			e.printStackTrace();
			if (ds != null) {
				ds.close();
			}
			ds = null;
		}

		return ds;
	}

	public static UDPRespone listenMulticast(Context context, MulticastSocket receiver,int timeOut) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Android Wi-Fi drops incoming multicast packets unless a multicast lock is held, so the
		// lock is taken before the first receive and released once reading ends.
		WifiManager.MulticastLock multicastLock = wm.createMulticastLock("multicastlock");
		multicastLock.acquire();

		byte buf[] = new byte[1024];
		UDPRespone respone = null;
		Gson gson = new Gson();
		try {
			long startTime = System.currentTimeMillis();
			long tempTime = startTime;
			// Each receive blocks for at most timeOut ms; a timeout throws into the catch, so the
			// method returns the last parsed reply or null.
			receiver.setSoTimeout(timeOut);
			while (tempTime - startTime < timeOut) {
				LogUtil.logE("UDPUtil 开始接收组播");
				DatagramPacket dp = new DatagramPacket(buf, buf.length);
				receiver.receive(dp);
				String resultMsg = new String(dp.getData(), 0, dp.getLength()).trim();
				LogUtil.logE("UDPUtil 收到组播：" + resultMsg);
				if (resultMsg != null) {
					respone = gson.fromJson(resultMsg, UDPRespone.class);
					if (respone.getRet() == 0) {
						break;
					}
				}
				SystemClock.sleep(20);
				tempTime = System.currentTimeMillis();
			}
			receiver.close();
			receiver.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			// A receive that timed out skipped the close above.
			receiver.close();
		}

		multicastLock.release();

		return respone;
	}
}
