package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.renledex.xiangshui.devicemanager.ble.BleHelper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/**
 * Stand-in for the two Bluetooth LE devices the app controls, which are not here: one SA1001-4
 * aroma lamp (device type 24) and one wake-up light (device type 29), on Robolectric's Bluetooth
 * shadows.
 *
 * <p>Once attached they are present as real devices are. Bluetooth is on. Each device that is on
 * advertises its device id (AD type 0x09, Complete Local Name) to every LE scan the app runs,
 * about every 100 ms, connected or not. It accepts the app's connectGatt on its address, offers
 * BleHelper's service (write characteristic, notify characteristic with its 0x2902 descriptor)
 * and raises the connection. It joins the pieces the app writes into frames of the wire format in
 * Nox2Packet's class comment (decoded and encoded here on its own), drops a frame whose CRC is
 * wrong, keeps its own state and answers each request from that state: a reply (head type 3) with
 * the request's sequence number and message type, rspCode 0, sent in notifications of at most 20
 * bytes once the app has enabled them. A message it does not know gets no answer. The wake-up
 * light pushes its work mode (message 81) after each request that changed it. With the phone's
 * Bluetooth off nothing advertises, links drop and connections fail. Adverts, replies and pushes
 * come from one thread.
 *
 * <p>For tests:
 * <pre>
 * StandInDevices devices = StandInDevices.attach(); // in the test, before or after launch()
 * devices.lamp       // the SA1001-4: id SA14C0FFEE024, address C0:FF:EE:00:24:01
 * devices.light      // the wake-up light: id EW201B0029001, address C0:FF:EE:00:29:01
 * devices.lamp.aromaSpeed, devices.light.alarm.hour, ...   // the device's state: the fields below;
 *                    // a test may set them before the app connects, as a user would on the device
 * devices.light.requests        // message types of the requests the device took, in order
 * devices.light.isConnected()   // a link to the app is up
 * devices.lamp.setOn(false)     // off or out of range: no adverts, the link drops, no connection
 * devices.light.settingMode = true // refuses each request that carries content with rspCode 12
 * devices.light.silent = true   // takes requests and answers none (the app times out)
 * devices.close()    // stops both; so do attach() and the end of the test that attached them
 * </pre>
 */
public final class StandInDevices implements AutoCloseable {
    private static final int TAIL = 0x245F402D;
    private static final byte[] OK = new byte[0];
    /** A written piece reaches the device at the link's next connection event, this many ms later. */
    private static final long CONNECTION_INTERVAL = 30;
    private static StandInDevices attached;

    public final AromaLamp lamp = new AromaLamp();
    public final WakeLight light = new WakeLight();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in devices");
        t.setDaemon(true);
        return t;
    });

    /** Turns Bluetooth on and puts both devices in range, switched on. */
    public static synchronized StandInDevices attach() {
        if (attached != null) {
            attached.close();
        }
        attached = new StandInDevices();
        return attached;
    }

    private StandInDevices() {
        shadowOf(adapter).setEnabled(true);
        for (Peripheral p : new Peripheral[] {lamp, light}) {
            shadowOf(adapter.getRemoteDevice(p.address)).setGattConnectionInterceptor(p::connectionRequested);
        }
        radio.scheduleWithFixedDelay(guarded(this::advertise), 0, 100, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() {
        radio.shutdownNow();
    }

    private void advertise() {
        if (BluetoothAdapter.getDefaultAdapter() != adapter) {
            close(); // the test that attached them is over
            return;
        }
        List<BluetoothAdapter.LeScanCallback> scans;
        try {
            scans = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
        } catch (ConcurrentModificationException e) {
            return; // the app is starting or stopping a scan: next time
        }
        for (Peripheral p : new Peripheral[] {lamp, light}) {
            if (!adapter.isEnabled()) {
                p.drop();
            } else if (p.on) {
                for (BluetoothAdapter.LeScanCallback scan : scans) {
                    scan.onLeScan(adapter.getRemoteDevice(p.address), p.rssi, p.scanRecord());
                }
            }
        }
    }

    private Runnable guarded(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        };
    }

    private void later(long ms, Runnable task) {
        try {
            radio.schedule(guarded(task), ms, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // closed
        }
    }

    /** The frame [version 1][head type][sequence][message][content][CRC32][tail] of the wire format. */
    public static byte[] frame(int headType, byte sequence, int msg, byte[] content) {
        ByteBuffer frame = ByteBuffer.allocate(content.length + 12);
        frame.put((byte) 1).put((byte) headType).put(sequence).put((byte) msg).put(content);
        return frame.putInt(crc(frame.array(), frame.position())).putInt(TAIL).array();
    }

    private static int crc(byte[] bytes, int length) {
        CRC32 crc = new CRC32();
        crc.update(bytes, 0, length);
        return (int) crc.getValue();
    }

    private static byte flag(boolean b) {
        return (byte) (b ? 1 : 0);
    }

    /** What both devices have: an id, an address, a light, Bluetooth audio and its PIN. */
    public abstract class Peripheral {
        public final String id;
        public final String address;
        /** Message types of the requests taken, in order. */
        public final List<Integer> requests = new CopyOnWriteArrayList<>();
        /** Refuses every request with content (a change) with rspCode 12; queries are answered. */
        public volatile boolean settingMode;
        /** Takes requests and answers none. */
        public volatile boolean silent;
        public volatile boolean lightOn;
        /** Colour number 0..9 of the wire format; 9 is colourful (the SA1001-4's stream light). */
        public volatile int colour;
        /** 1 fixed colour, 2 colourful; the SA1001-4's panel leaves it 0. */
        public volatile int lightMode;
        public volatile int brightness = 100;
        public volatile byte[] rgbw = new byte[4];
        public volatile boolean bluetoothAudio;
        public volatile boolean pin;
        private final int rssi;
        private volatile boolean on = true;
        private volatile Link link;
        private byte pushSequence;

        Peripheral(String id, String address, int rssi) {
            this.id = id;
            this.address = address;
            this.rssi = rssi;
        }

        /** Switched off or out of range (false): no adverts, the link drops, connections fail. */
        public void setOn(boolean on) {
            this.on = on;
            if (!on) {
                later(0, this::drop);
            }
        }

        public boolean isConnected() {
            Link l = link;
            return l != null && l.up;
        }

        /** Reply content after rspCode 0 for the request msg, or null for a message it does not know. */
        abstract byte[] answer(int msg, ByteBuffer content);

        /** The content of a work-mode push after rspCode, or null for a device that pushes none. */
        byte[] workMode() {
            return null;
        }

        private byte[] scanRecord() {
            byte[] name = id.getBytes(StandardCharsets.UTF_8);
            // flags (LE general discoverable, no BR/EDR), then the name, in a 31-byte advert
            return ByteBuffer.allocate(31).put(new byte[] {2, 0x01, 0x06, (byte) (name.length + 1), 0x09}).put(name).array();
        }

        /** Called inside the app's connectGatt: offers the service and raises the connection a little later. */
        private void connectionRequested(BluetoothGatt gatt) {
            if (!on || radio.isShutdown() || !adapter.isEnabled()) {
                return;
            }
            BluetoothGattService service = new BluetoothGattService(BleHelper.BLE_WRITE_SERVER_UUID,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleHelper.BLE_NOTIFY_CHARACTERISTIC_UUID,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(BleHelper.BLE_NOTIFY_DESCRIPTOR_UUID,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(new BluetoothGattCharacteristic(BleHelper.BLE_WRITE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            shadow.addDiscoverableService(service);
            Link l = new Link(this, gatt, shadow.getGattCallback(), notify);
            shadow.setGattCallback(l);
            later(100, () -> {
                if (on) {
                    link = l;
                    shadow.notifyConnection(address);
                }
            });
        }

        private void drop() {
            Link l = link;
            link = null;
            if (l != null && l.up) {
                shadowOf(l.gatt).notifyDisconnection(address);
            }
        }

        /** A written piece: joined into frames that end with the tail. */
        private void take(Link l, byte[] piece) {
            if (link != l || !l.up) {
                return;
            }
            for (byte b : piece) {
                if (l.rxLength == l.rx.length) {
                    l.rxLength = 0;
                }
                l.rx[l.rxLength++] = b;
                if (l.rxLength >= 4 && ByteBuffer.wrap(l.rx).getInt(l.rxLength - 4) == TAIL) {
                    request(Arrays.copyOf(l.rx, l.rxLength));
                    l.rxLength = 0;
                }
            }
        }

        /** [version][head type][sequence][message][content][CRC32][tail]; only requests (type 2) are taken. */
        private void request(byte[] frame) {
            int n = frame.length;
            if (n < 12 || crc(frame, n - 8) != ByteBuffer.wrap(frame).getInt(n - 8) || frame[1] != 2) {
                return;
            }
            int msg = frame[3] & 0xFF;
            requests.add(msg);
            if (silent) {
                return;
            }
            ByteBuffer content = ByteBuffer.wrap(frame, 4, n - 12);
            byte[] before = workMode();
            byte[] reply;
            if (settingMode && content.hasRemaining()) {
                reply = new byte[] {12};
            } else {
                byte[] body = answer(msg, content);
                if (body == null) {
                    return;
                }
                reply = ByteBuffer.allocate(body.length + 1).put((byte) 0).put(body).array();
            }
            send(3, frame[2], msg, reply);
            byte[] after = workMode();
            if (!Arrays.equals(before, after)) {
                send(1, ++pushSequence, 81, ByteBuffer.allocate(after.length + 1).put((byte) 0).put(after).array());
            }
        }

        private void send(int headType, byte sequence, int msg, byte[] content) {
            Link l = link;
            if (l == null || !l.up || !l.subscribed) {
                return;
            }
            byte[] frame = frame(headType, sequence, msg, content);
            for (int offset = 0; offset < frame.length; offset += 20) {
                byte[] piece = Arrays.copyOfRange(frame, offset, Math.min(frame.length, offset + 20));
                l.notify.setValue(piece);
                l.app.onCharacteristicChanged(l.gatt, l.notify, piece);
            }
        }

        /** 17: [deviceId][versionName][btAddress], each [length][UTF-8]. */
        byte[] deviceInfo() {
            ByteBuffer b = ByteBuffer.allocate(64);
            for (String s : new String[] {id, "1.02", address}) {
                byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
                b.put((byte) bytes.length).put(bytes);
            }
            return Arrays.copyOf(b.array(), b.position());
        }

        /** 48: [operation 0 off, 1 on, 2 brightness][brightness][lightMode][colour][r][g][b][w]. */
        void light(ByteBuffer in) {
            int operation = in.get();
            int level = in.get();
            int mode = in.get();
            int number = in.get();
            byte[] x = new byte[4];
            in.get(x);
            if (operation != 0) {
                brightness = level;
            }
            if (operation == 1) {
                lightMode = mode;
                colour = number;
                rgbw = x;
            }
            if (operation != 2) {
                lightOn = operation == 1;
            }
        }

        /** [lightMode][colour][r][g][b][w] */
        byte[] lightBytes() {
            return ByteBuffer.allocate(6).put((byte) lightMode).put((byte) colour).put(rgbw).array();
        }
    }

    /** The SA1001-4 aroma lamp (type 24). */
    public final class AromaLamp extends Peripheral {
        /** 0 off, 1 slow, 2 common, 3 fast */
        public volatile int aromaSpeed;
        /** Minutes after which the aroma goes off, 0 = no timer. */
        public volatile int aromaTimer;

        AromaLamp() {
            super("SA14C0FFEE024", "C0:FF:EE:00:24:01", -52);
        }

        @Override
        byte[] answer(int msg, ByteBuffer in) {
            switch (msg) {
                case 17:
                    return deviceInfo();
                case 32:
                    in.get();
                    aromaTimer = in.get() & 0xFF;
                    return OK;
                case 48:
                    light(in);
                    return OK;
                case 55:
                    boolean start = in.get() == 1;
                    byte speed = in.get();
                    if (!start) {
                        aromaSpeed = 0;
                    } else if (speed != (byte) 0xFF) {
                        aromaSpeed = speed;
                    }
                    return OK;
                case 57:
                    int setting = in.get();
                    if (setting == 4) {
                        pin = in.get() == 1;
                    } else if (setting == 0) {
                        bluetoothAudio = in.get() == 1;
                    } else {
                        return null;
                    }
                    return OK;
                case 58:
                    return new byte[] {flag(bluetoothAudio)};
                case 59:
                    return new byte[] {flag(pin)};
                case 65:
                    return ByteBuffer.allocate(9).put(flag(lightOn)).put((byte) brightness).put(lightBytes())
                            .put((byte) aromaSpeed).array();
                default:
                    return null;
            }
        }
    }

    /** The wake-up light (type 29). */
    public final class WakeLight extends Peripheral {
        /** The alarm; its isOpen is the alarm switch. */
        public volatile Alarm alarm = new Alarm();
        public volatile boolean clock24h = true;
        /** Clock sleep window: [flag, startHour, startMin, endHour, endMin]. */
        public volatile int[] sleepWindow = {0, 22, 0, 7, 0};
        /** 0 stopped, 1 playing, 2 paused */
        public volatile int musicStatus;
        public volatile int musicId;
        public volatile int volume = 12;
        /** Previewing the alarm (message 50). */
        public volatile boolean previewing;
        /** The clock as last set (message 22): UTC seconds and zone offset seconds. */
        public volatile int clockTime;
        public volatile int clockZone;

        WakeLight() {
            super("EW201B0029001", "C0:FF:EE:00:29:01", -61);
        }

        @Override
        byte[] answer(int msg, ByteBuffer in) {
            switch (msg) {
                case 17:
                    return deviceInfo();
                case 21:
                    int operation = in.get();
                    int value = in.get();
                    if (operation == 0) {
                        alarm.isOpen = value;
                    } else if (operation == 1) {
                        bluetoothAudio = value == 1;
                    } else if (operation == 2) {
                        clock24h = value == 1;
                    } else if (operation == 3) {
                        volume = value;
                    } else if (operation == 4) {
                        pin = value == 1;
                    } else {
                        return null;
                    }
                    return OK;
                case 22:
                    clockTime = in.getInt();
                    clockZone = in.getInt();
                    return OK;
                case 23:
                    return alarm.bytes();
                case 24:
                    // a saved alarm is armed
                    Alarm saved = new Alarm(in);
                    saved.isOpen = 1;
                    alarm = saved;
                    return OK;
                case 25:
                    sleepWindow = new int[] {in.get(), in.get(), in.get(), in.get(), in.get()};
                    return OK;
                case 33:
                    ByteBuffer window = ByteBuffer.allocate(5);
                    for (int v : sleepWindow) {
                        window.put((byte) v);
                    }
                    return window.array();
                case 48:
                    light(in);
                    return OK;
                case 49:
                    musicStatus = in.get();
                    volume = in.get();
                    in.get();
                    musicId = in.getInt();
                    return OK;
                case 50:
                    previewing = in.get() == 1;
                    return OK;
                case 81:
                    return workMode();
                default:
                    return null;
            }
        }

        /** [lightSwitch][brightness][colour][musicStatus][alarmSwitch][alarmSeqid long][timeSys][bluetooth][PIN] */
        @Override
        byte[] workMode() {
            return ByteBuffer.allocate(16).put(flag(lightOn)).put((byte) brightness).put((byte) colour)
                    .put((byte) musicStatus).put((byte) alarm.isOpen).putLong(alarm.seqid).put(flag(clock24h))
                    .put(flag(bluetoothAudio)).put(flag(pin)).array();
        }
    }

    /** The 26-byte alarm of the wire format. */
    public static final class Alarm {
        public long seqid = 1;
        public int isOpen;
        public int smartFlag;
        public int smartOffset;
        public int hour = 7;
        public int minute;
        /** bit 0 Monday .. bit 6 Sunday, 0 = once */
        public int weekday = 0x1F;
        public int cycle;
        public int lazy;
        public int volume = 12;
        public int lightIntensity = 100;
        public int musicId = 31073;
        public int updateTime;

        public Alarm() {
        }

        Alarm(ByteBuffer in) {
            seqid = in.getLong();
            isOpen = in.get();
            smartFlag = in.get();
            smartOffset = in.get();
            hour = in.get();
            minute = in.get();
            weekday = in.get();
            cycle = in.get();
            lazy = in.get();
            volume = in.get();
            lightIntensity = in.get();
            musicId = in.getInt();
            updateTime = in.getInt();
        }

        public byte[] bytes() {
            ByteBuffer b = ByteBuffer.allocate(26).putLong(seqid);
            for (int v : new int[] {isOpen, smartFlag, smartOffset, hour, minute, weekday, cycle, lazy, volume, lightIntensity}) {
                b.put((byte) v);
            }
            return b.putInt(musicId).putInt(updateTime).array();
        }
    }

    /** The device's end of one connection: wraps the app's callback the way the phone's stack delivers. */
    private final class Link extends BluetoothGattCallback {
        final Peripheral device;
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notify;
        final byte[] rx = new byte[1024];
        int rxLength;
        volatile boolean up;
        volatile boolean subscribed;

        Link(Peripheral device, BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.device = device;
            this.gatt = gatt;
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            up = newState == BluetoothProfile.STATE_CONNECTED;
            // the phone's stack reports a change later, not inside the call that asked for it
            later(0, () -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            subscribed = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] piece = c.getValue().clone();
            // The app hears here that the write succeeded 30 ms before the device takes the piece.
            // On Android, a write with response is reported only after the device has acknowledged
            // it.
            app.onCharacteristicWrite(g, c, status);
            later(CONNECTION_INTERVAL, () -> device.take(this, piece));
        }
    }
}
