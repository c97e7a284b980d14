/*
 * Drives the device layer directly, with no screen in between, and each test states its own rule.
 * Results come back through the one BaseCallback, screen, which queues every CallbackData in
 * results; next then takes them off in order of arrival by type. manager and connected get a
 * BleManager from DeviceManager.getManager and register screen on it, so the order matters:
 * register first, then connect or send, then wait with next. The framing, alarm and socket tests
 * build packets by hand and compare bytes, while the others talk to StandInDevices peripherals.
 */
package com.renledex.xiangshui.devicemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;

import com.renledex.xiangshui.AppRun;
import com.renledex.xiangshui.WithServer;
import com.renledex.xiangshui.common.bean.ClockDormancyBean;
import com.renledex.xiangshui.common.bean.SceneAlarmClock;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.ble.reston.RestonPacket;
import com.renledex.xiangshui.devicemanager.ble.sleepdot.SleepDotPacket;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IWakelightManager;
import com.renledex.xiangshui.devicemanager.manager.BleManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.SocketManager;
import com.renledex.xiangshui.devicemanager.socket.SocketFrame;
import com.renledex.xiangshui.devicemanager.socket.SocketHelper;
import com.renledex.xiangshui.devicemanager.socket.SocketListener;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.StatisticsLog;
import com.renledex.xiangshui.utils.StringUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInDevices;

/**
 * Rules the device jobs rest on: Nox2 framing, a reply matched to its request by sequence or a
 * timeout, and results reaching only the screen they are meant for. The managers are driven as the
 * screens drive them, with the stand-in devices at the other end.
 */
public class DeviceLayerTest extends WithServer {

    /**
     * Filled from Bluetooth or socket threads and drained by the test thread, hence a blocking
     * queue. JUnit 4 creates a new instance for each test method, so no test sees another's
     * leftovers here.
     */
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
        // a request as the app builds it: light on at 80 % in red
        NoxLight red = new NoxLight();
        red.brightness = 80;
        red.lightMode = 1;
        red.colorCode = NoxLight.ColorCode.RED;
        red.r = (byte) 255;
        Nox2Packet request = new Nox2Packet();
        request.msg = new Nox2Packet.Nox2PacketBody((byte) 48, new Nox2Packet.LightOperationReq((byte) 1, red));
        request.fill((byte) 2, (byte) 9);
        byte[] sent = Arrays.copyOf(request.buffer.array(), request.buffer.limit());
        // packet copies the sent bytes into a new Nox2Packet, so check and parse run on the same
        // bytes a device would receive.
        Nox2Packet back = packet(sent);
        assertTrue(back.check());
        assertTrue(back.parse(back.buffer));
        assertEquals(2, back.head.type);
        assertEquals(9, back.head.senquence);
        assertEquals(48, back.msg.type);
        // The bytes compared are those after the first four and before the last eight, that is,
        // the frame without its leading and trailing fixed parts.
        assertArrayEquals(new byte[] {1, 80, 1, 2, -1, 0, 0, 0}, Arrays.copyOfRange(sent, 4, sent.length - 8));
        // a push of the sleep window 22:00-7:30 as the device sends it
        byte[] frame = StandInDevices.frame(1, (byte) 9, 33, new byte[] {0, 1, 22, 0, 7, 30});
        String window = "ClockDormancyRsp{rspCode=0, ClockDormancyBean{flag=1, start=22:0, end=7:30}}";
        Nox2Packet in = packet(frame);
        assertTrue(in.check());
        assertTrue(in.parse(in.buffer));
        assertEquals(window, in.msg.content.toString());
        byte[] badCrc = frame.clone();
        // Flipping one bit six bytes before the end, and in another copy the last byte, must each
        // make check fail on its own.
        badCrc[frame.length - 6] ^= 1;
        byte[] badTail = frame.clone();
        badTail[frame.length - 1] ^= 1;
        assertFalse(packet(badCrc).check());
        assertFalse(packet(badTail).check());
        // Each manager drops the corrupt frame and joins the next one from 5-byte notifications.
        for (short type : new short[] {29, 24}) {
            // Both device types use the same address and the same screen callback, so results
            // holds the outcome of each pass in turn.
            BleManager manager = manager(type, "C0:FF:EE:00:00:01");
            // The corrupt frame goes in before the good one, so the assertion below shows that a
            // rejected frame leaves nothing behind that would spoil the next parse.
            manager.handleLeData(badCrc);
            for (int i = 0; i < frame.length; i += 5) {
                // Slicing by five gives a last piece shorter than five whenever the frame length
                // is not a multiple of five; Math.min keeps the copy inside the frame.
                manager.handleLeData(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 5)));
            }
            assertEquals(window, next(33, 1000).getResult().toString());
            // next throws away results of other types while it searches, so this only proves that
            // nothing came after the matching result, such as a second parse of the bad frame.
            assertTrue(results.isEmpty());
        }
    }

    @Test
    public void requestGetsItsOwnReplyOrTimesOut() throws Exception {
        new AppRun();
        StandInDevices devices = StandInDevices.attach();
        BleManager manager = connected(29, devices.light);
        // From here on, the replies the test checks are the frames it feeds through handleLeData
        // below.
        devices.light.silent = true;
        // A late reply to an earlier request (sequence n) comes before the reply to this one (n + 1).
        byte earlier = DataPacket.PacketHead.getSenquence();
        ((IWakelightManager) manager).alarmGet();
        long end = System.currentTimeMillis() + 3000;
        // The late reply must not arrive before the request is out: waiting until the device has
        // seen message 23 means the manager already expects its own sequence. After three seconds
        // the loop stops anyway, and the assertions decide.
        while (!devices.light.requests.contains(23) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        manager.handleLeData(alarm(earlier, 6, 0));
        // The byte cast wraps, so an earlier value of 127 gives -128 for this reply. With earlier
        // at 9, frames 9 (6:00) and 10 (7:45) arrive in that order, and the minute 45 checked
        // below shows frame 9 was not taken.
        manager.handleLeData(alarm((byte) (earlier + 1), 7, 45));
        CallbackData own = next(23, 3000);
        assertTrue(own.isSuccess());
        assertEquals(45, ((Nox2Packet.AlarmGetRsp) own.getResult()).sceneAlarmClock.startMinute);
        // No reply at all: the result comes after the wait, as a timeout.
        ((IWakelightManager) manager).clockDormancyGet();
        // Nothing is fed for 33 and the wait is eight seconds long, so a STATUS_TIMEOUT result can
        // only come from the manager's own wait running out.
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
        // screen was already registered as "test" inside connected, and is registered again here
        // as "ThisScreen", after otherScreen.
        manager.registCallBack(otherScreen, "OtherScreen");
        manager.registCallBack(screen, "ThisScreen");
        ((IWakelightManager) manager).alarmGet();
        CallbackData cd = next(23, 3000);
        assertTrue(cd.isSuccess());
        // The sender reported is the last name screen was registered under, not "test". The other
        // callback, registered on the same manager, must have received nothing.
        assertEquals("ThisScreen", cd.getSender());
        assertTrue(other.isEmpty());
        devices.close();
    }

    @Test
    public void connectingAnotherDeviceClosesTheFirstLink() throws Exception {
        new AppRun();
        StandInDevices devices = StandInDevices.attach();
        connected(29, devices.light);
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(devices.light.address))
                .getBluetoothGatts();
        // The last gatt in the list is taken as the newest one opened to the light, which is the
        // link the lamp's connection must close.
        BluetoothGatt first = gatts.get(gatts.size() - 1);
        connected(24, devices.lamp);
        assertTrue(shadowOf(first).isClosed());
        devices.close();
    }

    @Test
    public void alarmRequestsCarryTheAlarm() {
        new AppRun();
        SceneAlarmClock alarm = new SceneAlarmClock();
        alarm.startHour = 7;
        alarm.startMinute = 30;
        // expected is the alarm exactly as SceneAlarmClock writes it; only the bytes up to its
        // position count, because the rest of the 64-byte buffer is unused.
        ByteBuffer expected = alarm.fillBuffer(ByteBuffer.allocate(64));
        byte[] alarmBytes = Arrays.copyOf(expected.array(), expected.position());
        SleepDotPacket request = new SleepDotPacket();
        request.msg = new SleepDotPacket.SleepDotPacketBody(SleepDotPacket.PacketMsgType.SLEEPDOT_MSG_TYPE_SET_ALARM_CFG,
                new SleepDotPacket.SleepDotSetAlarmCfgReq(SleepDotPacket.SleepDotSetAlarmCfgReq.CMD.ADD, List.of(alarm)));
        request.fill((byte) 2, (byte) 1);
        // In the SleepDot request the alarm sits between the first ten bytes and the last eight.
        assertArrayEquals(alarmBytes, Arrays.copyOfRange(request.buffer.array(), 10, request.buffer.limit() - 8));
        // a request (head type 2) is no frame a device sends: it does not parse
        SleepDotPacket back = new SleepDotPacket();
        back.buffer.put(request.buffer.array(), 0, request.buffer.limit()).flip();
        assertFalse(back.parse(back.buffer));
        ByteBuffer reston = new RestonPacket.RestonSetAlarmCfgReq(RestonPacket.RestonSetAlarmCfgReq.CMD.UPDATE, List.of(alarm))
                .fillBuffer(ByteBuffer.allocate(64));
        // The Reston request carries the same alarm bytes after a single leading byte.
        assertArrayEquals(alarmBytes, Arrays.copyOfRange(reston.array(), 1, reston.position()));
    }

    @Test
    public void musicPlaysAgainAfterStopAndRelease() {
        AppRun run = new AppRun();
        List<MediaPlayer> players = new ArrayList<>();
        // Players are recorded in the order they are created, so index 0 belongs to the first
        // MusicPlayer and index 1 to the one made after release.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // a call in a state that does not allow it fails, as on a phone
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        String url = "http://127.0.0.1/tune.mp3";
        // The media info gives the url a duration of 60000 ms and no preparation delay, so
        // preparing completes as soon as the main looper is idled.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MusicPlayer music = MusicPlayer.getsInstance(run.app, state -> { });
        assertTrue(music.play(url, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(music.stop());
        assertTrue(music.replay());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).isPlaying());
        music.release();
        // After release, getsInstance has to deliver a player that can play again, and the create
        // listener shows a second MediaPlayer behind it.
        music = MusicPlayer.getsInstance(run.app, state -> { });
        assertTrue(music.play(url, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(1).isPlaying());
        music.release();
    }

    /**
     * A manager serves the device it was last asked for and reports a login once; the sleep window
     * setting answers under its own code; a released manager lets go of its clock receiver.
     */
    @Test
    public void managers() throws Exception {
        new AppRun();
        StandInDevices devices = StandInDevices.attach();
        // A manager is first asked for with a different address, then with the light's address, so
        // the connection has to go to the address given last.
        manager((short) 29, "C0:FF:EE:00:00:01");
        BleManager light = connected(29, devices.light);
        ClockDormancyBean window = new ClockDormancyBean();
        window.setFlag(1);
        ((IWakelightManager) light).clockDormancySet(window);
        CallbackData set = next(IWakelightManager.TYPE_METHOD_CLOCK_DORMANCY_SET, 3000);
        assertTrue(set.isSuccess());
        // next already matched by type, so this asserts that the two constants differ, that is,
        // that the sleep window setting does not answer under the brightness code.
        assertNotEquals(IWakelightManager.TYPE_METHOD_LIGHT_BRIGHTNESS_SET, set.getType());
        Intent tick = new Intent(Intent.ACTION_TIME_CHANGED);
        // The ACTION_TIME_CHANGED receivers are counted while one manager is alive, and the count
        // must be the same after release followed by a new getManager, so receivers do not pile
        // up.
        int clocks = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(tick).size();
        light.release();
        manager((short) 29, devices.light.address);
        assertEquals(clocks, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(tick).size());
        connected(24, devices.lamp);
        // The lamp's result was taken by next inside connected, and any repeat would show up in
        // results within these 200 ms.
        Thread.sleep(200);
        assertTrue(results.stream().noneMatch(cd -> cd.getType() == 32));
        devices.close();
    }

    /**
     * Over TCP: content holding the frame end is cut in front of it; a frame's size is what is sent;
     * a reply split over two reads reaches its request, also after a release; a reset connection
     * is reported as lost.
     */
    @Test
    public void socket() throws Exception {
        new AppRun();
        // Two frames come out, the second starting at the frame end marker, so no frame holds the
        // marker in the middle of its content.
        List<SocketFrame> pieces = SocketFrame.createFrames("ab$_@-cd".getBytes(), SocketFrame.TYPE_POST, (short) 0x52, (short) 29);
        assertEquals(2, pieces.size());
        assertEquals("$_@-cd", new String(pieces.get(1).getMsgContent()));
        assertEquals(SocketFrame.frame2Byte(pieces.get(0)).length, pieces.get(0).getPakcageSize());
        SocketManager manager = new SocketManager(RuntimeEnvironment.getApplication()) {
        };
        manager.release();
        // The request is expected to use the serial after the one taken here: if
        // createNewSerialCode returns s, the reply is built with s + 1.
        short serial = (short) (SocketFrame.createNewSerialCode() + 1);
        // requestServer blocks until the reply or a timeout, so it runs on its own thread while
        // this one feeds the reply.
        FutureTask<CallbackData> request = new FutureTask<>(() -> manager.requestServer(new byte[] {1}, (short) 1028));
        new Thread(request).start();
        byte[] reply = SocketFrame.frame2Byte(SocketFrame.createFrames(new byte[] {0, 0, 7}, SocketFrame.TYPE_RESPONSE, (short) 1028, (short) 0, serial).get(0));
        // sent again until the request waits for it
        for (int i = 0; i < 100 && !request.isDone(); i++) {
            manager.handleData(Arrays.copyOfRange(reply, 0, 10));
            manager.handleData(Arrays.copyOfRange(reply, 10, reply.length));
            Thread.sleep(20);
        }
        assertTrue(request.get(1, TimeUnit.SECONDS).isSuccess());
        BlockingQueue<CONNECTION_STATE> states = new LinkedBlockingQueue<>();
        SocketHelper helper = new SocketHelper(2);
        helper.registCallback(new SocketListener() {
            @Override
            public void onSocketStateChange(CONNECTION_STATE state) {
                states.add(state);
            }

            @Override
            public void handleData(byte[] data) {
            }
        });
        // Port 0 picks a free ephemeral port, and the backlog of one is enough for the single
        // connection the helper makes.
        try (ServerSocket tcp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            helper.connect(tcp.getInetAddress().getHostAddress(), tcp.getLocalPort());
            Socket peer = tcp.accept();
            assertEquals(CONNECTION_STATE.CONNECTED, states.poll(5, TimeUnit.SECONDS));
            // A zero linger time makes close send a TCP reset instead of a normal close, and the
            // helper has to report that as DISCONNECT.
            peer.setSoLinger(true, 0);
            peer.close();
            assertEquals(CONNECTION_STATE.DISCONNECT, states.poll(5, TimeUnit.SECONDS));
        }
    }

    /** A Byte kept in the settings comes back as a Byte; the aroma lamp's log keeps every record of the day. */
    @Test
    public void storedValues() throws Exception {
        new AppRun();
        SPUtils.save("volume", (byte) 7);
        // The default is a Byte, so get has to give back a Byte, not an Integer, for assertEquals
        // to pass.
        assertEquals(Byte.valueOf((byte) 7), SPUtils.get("volume", (byte) 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File log = new File(StatisticsLog.STATISTICS_ACTION_LOG + StringUtil.SIMPLE_DATE_FORMAT.format(new Date()) + ".log");
        // Today's file is deleted first so records from earlier runs on the same day do not change
        // the exact two-line result.
        log.delete();
        StatisticsLog.statisticSabLog("light on");
        StatisticsLog.statisticSabLog("light off");
        assertEquals(Arrays.asList("light on", "light off"), Files.readAllLines(log.toPath()));
    }

    private BleManager manager(short type, String address) {
        BleDevice device = new BleDevice();
        device.deviceType = type;
        device.address = address;
        BleManager manager = (BleManager) DeviceManager.getManager(RuntimeEnvironment.getApplication(), device);
        // Every manager reports to the same screen under the sender "test", so all results end up
        // in results.
        manager.registCallBack(screen, "test");
        return manager;
    }

    private BleManager connected(int type, StandInDevices.Peripheral device) throws InterruptedException {
        BleManager manager = manager((short) type, device.address);
        manager.connectDevice();
        // connectDevice runs asynchronously, and only a successful type-32 result within ten
        // seconds counts as connected.
        assertTrue(next(32, 10000).isSuccess());
        return manager;
    }

    /** The next result of this type, skipping others. */
    private CallbackData next(int type, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        CallbackData cd;
        // The timeout covers the whole search, not each poll: the remaining time shrinks with
        // every skipped result, and once it reaches zero or below, poll returns null and the loop
        // ends.
        while ((cd = results.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (cd.getType() == type) {
                return cd;
            }
        }
        throw new AssertionError("no result of type " + type);
    }

    private static Nox2Packet packet(byte[] frame) {
        Nox2Packet p = new Nox2Packet();
        p.buffer.put(frame);
        // After put the position is at the end of the frame, and the limit marks where the frame
        // stops in the larger buffer.
        p.buffer.limit(frame.length);
        return p;
    }

    /** The device's reply to an alarm query (message 23) with this sequence number. */
    private static byte[] alarm(byte sequence, int hour, int minute) {
        StandInDevices.Alarm alarm = new StandInDevices.Alarm();
        alarm.hour = hour;
        alarm.minute = minute;
        // The body is 27 bytes: a zero byte followed by the alarm bytes, with the unused tail left
        // at zero. Its head type is 3, where the requests built above use 2.
        return StandInDevices.frame(3, sequence, 23, ByteBuffer.allocate(27).put((byte) 0).put(alarm.bytes()).array());
    }
}
