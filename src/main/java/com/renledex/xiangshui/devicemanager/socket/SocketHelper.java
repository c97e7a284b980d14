/*
 * Keeps one TCP connection to a device and moves raw bytes both ways. connect tries up to
 * MAX_CONNECT_COUNT times, then starts a writer thread and a reader thread that share the socket,
 * its streams and the volatile isWriting and isReading flags. The writer drains a bounded send
 * queue and sends a heartbeat whenever nothing was queued for SEND_MSG_DURATION seconds. The
 * reader hands each received chunk to the registered listeners. disConnect stops both loops,
 * empties the queues, closes the socket and may report DISCONNECT, so listeners should be
 * registered before connect.
 */
package com.renledex.xiangshui.devicemanager.socket;

import android.text.TextUtils;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.StatisticsLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class SocketHelper {

    // 连接超时
    public static final short CONN_TIMEOUT = 10000;
    /**
     * connect splits its timeout evenly across these attempts, so the default 10000 ms gives 1000
     * ms per attempt.
     */
    public static final short MAX_CONNECT_COUNT = 10;

    /**
     * In seconds: the writer waits this long on an empty queue before it sends a heartbeat.
     */
    public static final long SEND_MSG_DURATION = 20;

    // Volatile, so a disConnect on another thread stops the worker loops.
    private volatile boolean isWriting, isReading;

    /**
     * Time of the last received chunk, also set when a connection is made; the writer disconnects
     * once it is more than 60 s old.
     */
    private long lastHeartJumpTime;

    private Socket mSocket;
    private InputStream mInputStream;
    private OutputStream mOutputStream;

    private Thread mWriteThread, mReadThread;

    private CONNECTION_STATE mConnectionState;

    private String TAG = SocketHelper.class.getSimpleName();
    /**
     * connect sets this to false, and its retry loop ends early if it becomes true.
     */
    public boolean connectStop = true;
    /**
     * Decides whether the no-argument disConnect reports DISCONNECT; set by connect and
     * setNeedCallBack.
     */
    private boolean mNeedCallback = true;//回调连接状态

    /**
     * Duplicates are refused, so it returns false if the listener is already registered.
     */
    public boolean registCallback(SocketListener callback) {
        if (!mListeners.contains(callback)) {
            return mListeners.add(callback);
        }
        return false;
    }

    public boolean unregistCallback(SocketListener callback) {
        return mListeners.remove(callback);
    }

    /**
     * Listeners are called in registration order, from the reader thread for data and from the
     * calling thread for state changes.
     */
    private List<SocketListener> mListeners = new ArrayList<>();

    /**
     * Holds at most 20 buffers; sendByteBuffer2Server drops messages beyond that.
     */
    private BlockingQueue<ByteBuffer> mSendMsgQueue = new ArrayBlockingQueue<>(20);
    private BlockingQueue<ByteBuffer> mRecivedMsgQueue = new ArrayBlockingQueue<>(20);

    private Runnable mWriteRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends once disConnect clears isWriting or sets mSocket to null, since
            // isSocketConnected then returns false.
            while (isWriting && isSocketConnected()) {
                try {
                    // A null result means the queue stayed empty for the whole wait, so the link
                    // is idle.
                    ByteBuffer msg = mSendMsgQueue.poll(SEND_MSG_DURATION, TimeUnit.SECONDS);
                    if (msg == null) {
                        //20秒没有发送需要发送心跳包
                        if (isSocketConnected()) {
                            long intervalTime = System.currentTimeMillis() - lastHeartJumpTime;
                            LogUtil.logE("发送心跳包   线程：" + Thread.currentThread().getName() + "   距离上次收包时间：" + intervalTime);
                            // No data for more than 60 s counts as a dead link, and
                            // disConnect(true) reports it whatever mNeedCallback holds.
                            if (intervalTime > 60 * 1000L) {
                                disConnect(true);
                            } else {
                                // Device type 2 has its own heartbeat frame; every other type gets
                                // an empty Nox2 packet with the next sequence number, trimmed to
                                // its limit.
                                if (mDeviceType == 2) {
                                    SocketFrame.sendHeartFrames(SocketHelper.this);
                                } else {
                                    byte[] send_buf;
                                    byte sequence = DataPacket.PacketHead.getSenquence();
                                    Nox2Packet packet = new Nox2Packet();
                                    packet.msg = new Nox2Packet.Nox2PacketBody((byte) 0, new DataPacket.BasePacket());
                                    packet.fill((byte) 0x01, sequence);
                                    int len = packet.buffer.limit();
                                    send_buf = new byte[len];
                                    System.arraycopy(packet.buffer.array(), 0, send_buf, 0, len);
                                    writeBytes(send_buf);
                                }
                            }
                            // Pauses one second after a heartbeat before it polls again.
                            Thread.sleep(1000);
                        }
                    } else {
                        // Only bytes up to limit are sent, and they are read from index 0 of the
                        // backing array, so queued buffers must be array-backed with their data
                        // starting at 0.
                        byte[] msgs = new byte[msg.limit()];
                        System.arraycopy(msg.array(), 0, msgs, 0, msg.limit());
                        writeBytes(msgs);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed write means the connection is gone: it is reported as a disconnect,
                    // unless disConnect already stopped this loop.
                    if (isWriting) {
                        disConnect();
                    }
                }
            }
        }
    };

    private Runnable mReadRunnable = new Runnable() {
        @Override
        public void run() {
            // Each read passes on up to 1024 bytes as one chunk with no framing, so a listener may
            // get part of a message or several messages together.
            byte[] bytes = new byte[1024];
            int count;
            while (isReading) {
                if (mInputStream != null) {
                    try {
                        count = mInputStream.read(bytes);
                        if (count != -1) {
                            byte[] temp = new byte[count];
                            System.arraycopy(bytes, 0, temp, 0, count);
                            // Any incoming data resets the idle timer the writer checks.
                            lastHeartJumpTime = System.currentTimeMillis();
                            onSocketCallback(temp);
                        } else {
                            // A read of -1 means the peer closed the connection.
                            LogUtil.logTemp(TAG + " 断开TCP连接");
                            disConnect();
                            break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtil.log(TAG + " mReadRunnable err:" + e.getMessage());
                        // A reset or broken connection ends the loop as the peer closing it does,
                        // unless disConnect already stopped it.
                        if (isReading) {
                            disConnect();
                        }
                        break;
                    }
                } else {
                    // After this disConnect, isReading is false, so the loop ends.
                    LogUtil.log(TAG + " mReadRunnable inputStream null");
                    disConnect();
                }
            }
        }
    };

    int mDeviceType;

    /**
     * The device type is added to the log tag, so type 12 logs as SocketHelper12.
     */
    public SocketHelper(int mDeviceType) {
        this.mDeviceType = mDeviceType;
        TAG += mDeviceType;
    }

    public void sendByteBuffer2Server(ByteBuffer bean) {
        // offer does not block; if 20 messages are already waiting, this one is lost without
        // notice.
        mSendMsgQueue.offer(bean);
    }

    public void connect(String ip, int port) {
        connect(ip,port,true);
    }

    public void setNeedCallBack(boolean callBack){
        mNeedCallback = callBack;
    }

    public synchronized void connect(String ip, int port,boolean needCallback) {
        connect(ip, port, needCallback, CONN_TIMEOUT);
    }

    public synchronized void connect(String ip, int port,boolean needCallback, int timeout) {
        LogUtil.logTemp("  连接地址：" + ip + "  端口：" + port + "  是否需要回调:"+needCallback+"   deviceType:"+mDeviceType);
        connectStop = false;
        mNeedCallback = needCallback;
        try {
            if (!TextUtils.isEmpty(ip)) {
                if (mSocket == null || !mSocket.isConnected()) {
                    // For example, a timeout of 5000 gives 500 ms per attempt; a timeout under 10
                    // gives 0, which Socket.connect treats as no limit.
                    int per_timeout = timeout / MAX_CONNECT_COUNT;
                    int count = 0;
                    while (count < MAX_CONNECT_COUNT && !connectStop) {
                        try {
                            // The socket from a failed attempt is closed before a new one is made,
                            // because a Socket cannot be reused after a failed connect.
                            if (mSocket != null) {
                                mSocket.close();
                            }
                            mSocket = new Socket();
                            SocketAddress socketAddress = new InetSocketAddress(ip, port);
                            mSocket.connect(socketAddress, per_timeout);
                            if (mSocket.isConnected()) {
                                // 12: Nox2W，记住设备IP
                                if(mDeviceType == 12){
                                    // Only Nox2W (type 12) has its address saved for the user.
                                    SPUtils.saveWithUserId("key_nox2w_ip", ip);
                                }
                                break;
                            }
                        } catch (Exception e) {
                            // Each failed attempt is recorded in the statistics with its attempt
                            // number.
                            StatisticsLog.statisticsOperationAction(7,
                                    StatisticsLog.getUserId(), -1,
                                    StatisticsLog.getCurrentPlayTime(),
                                    0, StatisticsLog.getSleepHelpDeviceType(),
                                    SleepaceApplication.getInstance().getString(R.string.connect_time_out) + count);
                            LogUtil.logTemp(TAG + " 连接超时次数:" + count + ",Exception" + "----------" + e.getMessage());
                            e.printStackTrace();
                        }
                        count++;
                    }
                    // After the loop, mSocket is either the connected socket or the last failed
                    // one.
                    if (mSocket.isConnected()) {
                        mInputStream = mSocket.getInputStream();
                        mOutputStream = mSocket.getOutputStream();
                        isReading = true;
                        isWriting = true;
                        mWriteThread = new Thread(mWriteRunnable);
                        mWriteThread.start();
                        mReadThread = new Thread(mReadRunnable);
                        mReadThread.start();
                        // Starts the 60 s idle window from the moment of connection.
                        lastHeartJumpTime = System.currentTimeMillis();
                        if (needCallback) {
                            onStateChange(CONNECTION_STATE.CONNECTED);
                        }
                    } else {
                        // All attempts failed; this reports DISCONNECT only if needCallback was
                        // true, since mNeedCallback was just set from it.
                        disConnect();
                    }
                } else {
                    LogUtil.logTemp("Socket 还有缓存，不连接");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logTemp(TAG + " connect ip:" + ip + ",port:" + port + ",Exception" + e.getClass() + "----------" + e.getMessage());
            // An unexpected failure reports a disconnect only when the caller asked for callbacks.
            if (needCallback) {
                disConnect(true);
            }
        }
    }

    /**
     * Socket.isConnected stays true after the peer closes the link, so only the reader's -1 or an
     * IO error detects a remote close.
     */
    public boolean isSocketConnected() {
        boolean temp = false;
        if (mSocket != null) {
            temp = mSocket.isConnected();
        }
        return temp;
    }

    public CONNECTION_STATE getConnectState() {
        return mConnectionState;
    }

    /**
     * The new state is stored before listeners are told, so getConnectState already returns it
     * during the callbacks.
     */
    private void onStateChange(CONNECTION_STATE connectionState) {
        mConnectionState = connectionState;
        for (SocketListener callback : mListeners) {
            callback.onSocketStateChange(connectionState);
        }
    }

    public void disConnect(){
        disConnect(mNeedCallback);
    }

    /**
     * The flags are cleared first, so a loop woken by the interrupt or by the socket closing exits
     * without calling disConnect again; setting mSocket to null also makes isSocketConnected
     * false.
     */
    public synchronized void disConnect(boolean needCallback) {
        LogUtil.logTemp(TAG + "TCP断开");
        isReading = false;
        isWriting = false;
        mRecivedMsgQueue.clear();
        mSendMsgQueue.clear();
        if (mReadThread != null && mReadThread.isAlive()) {
            mReadThread.interrupt();
        }
        if (mWriteThread != null && mWriteThread.isAlive()) {
            mWriteThread.interrupt();
        }
        try {
            if (mSocket != null && mSocket.isConnected()) {
                mSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mSocket = null;
        LogUtil.log(TAG + " disConnect needCallback:" + needCallback);
        if (needCallback) {
            onStateChange(CONNECTION_STATE.DISCONNECT);
        }
    }

    /**
     * Called on the reader thread with a new array for each chunk.
     */
    public void onSocketCallback(byte[] msg) {
        for (SocketListener callback : mListeners) {
            callback.handleData(msg);
        }
    }

    /**
     * With no output stream, it disconnects instead of throwing, and the bytes are dropped.
     */
    public void writeBytes(byte[] bb) throws IOException {
        if (mOutputStream != null) {
            mOutputStream.write(bb);
        }else{
            LogUtil.log(TAG+" writeBytes mOutputStream null-------");
            disConnect();
        }
    }

    /**
     * Changes the heartbeat format and the saving of the Nox2W address, but not the log tag.
     */
    public void setDeviceType(short deviceType) {
        mDeviceType = deviceType;
    }
}
