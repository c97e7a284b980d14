package com.renledex.xiangshui.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renledex.xiangshui.AppRun;
import com.renledex.xiangshui.WithServer;
import com.renledex.xiangshui.common.bean.ClockDormancyBean;
import com.renledex.xiangshui.common.bean.SceneAlarmClock;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IWakelightManager;
import com.renledex.xiangshui.devicemanager.manager.BleManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInDevices;

/**
 * Rules the device jobs rest on: Nox2 framing, a reply matched to its request by sequence or a
 * timeout, and results reaching only the screen they are meant for. The managers are driven as the
 * screens drive them, with the stand-in devices at the other end.
 */
public class DeviceLayerTest extends WithServer {

    private final BlockingQueue<CallbackData> results = new LinkedBlockingQueue<>();
    private final BaseCallback screen = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String sender, CONNECTION_STATE state) {
        }

        @Override
        public void onDataCallback(CallbackData cd) {
            results.add(cd);
        }
    };

    @Test
    public void framing() throws Exception {
        new AppRun();
        Nox2Packet.ClockDormancyRsp window = new Nox2Packet.ClockDormancyRsp();
        window.clockDormancyBean = new ClockDormancyBean();
        window.clockDormancyBean.setFlag(1);
        window.clockDormancyBean.setStartHour(22);
        window.clockDormancyBean.setEndHour(7);
        window.clockDormancyBean.setEndMin(30);
        byte[] frame = frame(1, (byte) 9, 33, window);
        Nox2Packet back = packet(frame);
        assertTrue(back.check());
        assertTrue(back.parse(back.buffer));
        assertEquals(1, back.head.type);
        assertEquals(9, back.head.senquence);
        assertEquals(33, back.msg.type);
        assertEquals(window.toString(), back.msg.content.toString());
        byte[] badCrc = frame.clone();
        badCrc[frame.length - 6] ^= 1;
        byte[] badTail = frame.clone();
        badTail[frame.length - 1] ^= 1;
        assertFalse(packet(badCrc).check());
        assertFalse(packet(badTail).check());
        // Each manager drops the corrupt frame and joins the next one from 5-byte notifications.
        for (short type : new short[] {29, 24}) {
            BleManager manager = manager(type, "C0:FF:EE:00:00:01");
            manager.handleLeData(badCrc);
            for (int i = 0; i < frame.length; i += 5) {
                manager.handleLeData(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 5)));
            }
            assertEquals(window.toString(), next(33, 1000).getResult().toString());
            assertTrue(results.isEmpty());
        }
    }

    @Test
    public void requestGetsItsOwnReplyOrTimesOut() throws Exception {
        new AppRun();
        StandInDevices devices = StandInDevices.attach();
        BleManager manager = connected(29, devices.light);
        devices.light.silent = true;
        // A late reply to an earlier request (sequence n) comes before the reply to this one (n + 1).
        byte earlier = DataPacket.PacketHead.getSenquence();
        ((IWakelightManager) manager).alarmGet();
        long end = System.currentTimeMillis() + 3000;
        while (!devices.light.requests.contains(23) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        manager.handleLeData(frame(3, earlier, 23, alarm(6, 0)));
        manager.handleLeData(frame(3, (byte) (earlier + 1), 23, alarm(7, 45)));
        CallbackData own = next(23, 3000);
        assertTrue(own.isSuccess());
        assertEquals(45, ((Nox2Packet.AlarmGetRsp) own.getResult()).sceneAlarmClock.startMinute);
        // No reply at all: the result comes after the wait, as a timeout.
        ((IWakelightManager) manager).clockDormancyGet();
        assertEquals(CallbackData.STATUS_TIMEOUT, next(33, 8000).getStatus());
        devices.close();
    }

    @Test
    public void resultsReachOnlyTheirSender() throws Exception {
        new AppRun();
        StandInDevices devices = StandInDevices.attach();
        BleManager manager = connected(29, devices.light);
        List<CallbackData> other = new CopyOnWriteArrayList<>();
        BaseCallback otherScreen = new BaseCallback() {
            @Override
            public void onStateChange(IDeviceManager manager, String sender, CONNECTION_STATE state) {
            }

            @Override
            public void onDataCallback(CallbackData cd) {
                other.add(cd);
            }
        };
        manager.registCallBack(otherScreen, "OtherScreen");
        manager.registCallBack(screen, "ThisScreen");
        ((IWakelightManager) manager).alarmGet();
        CallbackData cd = next(23, 3000);
        assertTrue(cd.isSuccess());
        assertEquals("ThisScreen", cd.getSender());
        assertTrue(other.isEmpty());
        devices.close();
    }

    private BleManager manager(short type, String address) {
        BleDevice device = new BleDevice();
        device.deviceType = type;
        device.address = address;
        BleManager manager = (BleManager) DeviceManager.getManager(RuntimeEnvironment.getApplication(), device);
        manager.registCallBack(screen, "test");
        return manager;
    }

    private BleManager connected(int type, StandInDevices.Peripheral device) throws InterruptedException {
        BleManager manager = manager((short) type, device.address);
        manager.connectDevice();
        assertTrue(next(32, 10000).isSuccess());
        return manager;
    }

    /** The next result of this type, skipping others. */
    private CallbackData next(int type, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        CallbackData cd;
        while ((cd = results.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (cd.getType() == type) {
                return cd;
            }
        }
        throw new AssertionError("no result of type " + type);
    }

    private static byte[] frame(int headType, byte sequence, int msg, DataPacket.BasePacket content) {
        Nox2Packet p = new Nox2Packet();
        p.msg = new Nox2Packet.Nox2PacketBody((byte) msg, content);
        p.fill((byte) headType, sequence);
        return Arrays.copyOf(p.buffer.array(), p.buffer.limit());
    }

    private static Nox2Packet packet(byte[] frame) {
        Nox2Packet p = new Nox2Packet();
        p.buffer.put(frame);
        p.buffer.limit(frame.length);
        return p;
    }

    private static Nox2Packet.AlarmGetRsp alarm(int hour, int minute) {
        Nox2Packet.AlarmGetRsp rsp = new Nox2Packet.AlarmGetRsp();
        rsp.sceneAlarmClock = new SceneAlarmClock();
        rsp.sceneAlarmClock.startHour = hour;
        rsp.sceneAlarmClock.startMinute = minute;
        return rsp;
    }
}
