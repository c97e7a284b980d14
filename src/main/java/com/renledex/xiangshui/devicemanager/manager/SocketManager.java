/*
 * Connects to a device server over TCP and exchanges framed requests and replies with it.
 * connectDevice first connects to a directory server and asks getSocketAddress for the real
 * address. It then reconnects there, and onSocketStateChange logs in before reporting CONNECTED.
 * putMsg2Server splits a message into frames and sends them, then polls mReceiveQueue until a
 * reply with the first frame's serial number arrives or 30 seconds pass. handleData rebuilds
 * frames from raw bytes, which may be split across reads: it finds the end marker, checks CRC32
 * and joins multi-frame messages. Completed POST frames go to parsePost or get a heartbeat answer,
 * and all others go into the queue.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.socket.FrameBlockingQueue;
import com.renledex.xiangshui.devicemanager.socket.SocketFrame;
import com.renledex.xiangshui.devicemanager.socket.SocketHelper;
import com.renledex.xiangshui.devicemanager.socket.SocketListener;
import com.renledex.xiangshui.utils.ByteUtils;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.StatisticsLog;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * socket连接设备
 */

public class SocketManager extends DeviceManager implements SocketListener {

    /**
     * Reply wait limit for putMsg2Server, 30 000 ms, measured from the moment its frames have been
     * sent.
     */
    static final int sTimeoutMilsecond = 1000 * 30;

    /**
     * Address and port read from the directory server by getSocketAddress, used for the second
     * connect in connectDevice.
     */
    protected String mRealIP;
    protected int mRealPort;
    /**
     * Message being assembled from numbered frames; later frames' content is appended here until
     * frameNum reaches frameCount - 1.
     */
    SocketFrame mFrame = null;
    /**
     * End marker bytes; handleData compares the tail of the receive buffer against them to find
     * frame boundaries.
     */
    private byte[] mEndValues = SocketFrame.FRAME_END.getBytes();
    protected SocketHelper mHelper = new SocketHelper(2);
    /**
     * Completed non-POST replies wait here until the putMsg2Server call waiting on their serial
     * number finds them.
     */
    private FrameBlockingQueue mReceiveQueue;
    /** Bytes read after the last frame that have not yet made a whole frame; the next read goes on from them. */
    private byte[] mPartFrame = new byte[0];

    /**
     * Registers this manager with the helper so socket state changes and received data reach it.
     */
    protected SocketManager(Context context) {

        mHelper.registCallback(this);
        mReceiveQueue = new FrameBlockingQueue(TAG);
    }


    /**
     * Resets the static channel id shared through SocketFrame, closes the socket and unregisters
     * from the helper; connectDevice registers again.
     */
    @Override
    public void release() {
        LogUtil.logE(TAG + "   通道号清空");
        SocketFrame.ChannelID = 0;
        mHelper.disConnect(false);
        mHelper.unregistCallback(this);
        // After release the queue starts empty, so connectDevice can bring the manager back.
        mReceiveQueue = new FrameBlockingQueue(TAG);
    }

    /**
     * Resets the shared channel id and closes the socket but keeps the helper registration.
     */
    @Override
    public void disconnect() {
        LogUtil.logE(TAG + "   通道号清空");
        SocketFrame.ChannelID = 0;
        mHelper.disConnect();
    }

    /**
     * 连接逻辑最好放在线程中运行
     */
    @Override
    public synchronized void connectDevice() {

        // Only starts an attempt when the network is up and the stored state is DISCONNECT; in
        // CONNECTING or CONNECTED the call does nothing, so the repeated calls from the retry loop
        // in putMsg2Server do not start parallel attempts.
        mConnectType = ConnectType.TCP;

        if (!NetUtils.isNetworkConnected(mContext)) {

            LogUtil.logTemp(TAG + "  TCP连接出错，网络未连接");
            // Without a network the state is reported as DISCONNECT and no socket is opened.
            onStateChangeCallBack(CONNECTION_STATE.DISCONNECT);
            return;
        }

        if (mConnectionState == CONNECTION_STATE.DISCONNECT) {

            onStateChangeCallBack(CONNECTION_STATE.CONNECTING);
            // The connects, the request and the one-second pause block, so they run on the
            // executor rather than the calling thread.
            sTheadExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    // Registered again here because release unregisters, so a released manager can
                    // still connect.
                    mHelper.registCallback(SocketManager.this);
                    // Each connection starts its stream with no bytes left from an earlier one.
                    mPartFrame = new byte[0];
                    //获取最新的服务器地址
                    mHelper.connect(WebUrlConfig.SOCKET_ADRESS, WebUrlConfig.SOCKET_PORT, false);
                    // Two-step connect: the directory connection must succeed before
                    // getSocketAddress sends on it; && skips the request when it is down.
                    LogUtil.logTemp(TAG + "    连接服务器列表服务器状态：" + mHelper.isSocketConnected());
                    if (mHelper.isSocketConnected() && getSocketAddress()) {
                        //获取真实IP成功
                        LogUtil.log(TAG + " connectDevice 1----------:" + mRealIP + ",mRealPort:" + mRealPort);
                        // The directory connection is closed before the real one is opened; login
                        // is not done here but when the helper reports CONNECTED to
                        // onSocketStateChange.
                        mHelper.disConnect(false);
                        SystemClock.sleep(1000);
                        // Bytes left over from the directory stream must not be prefixed to the
                        // first frame of the new connection.
                        mPartFrame = new byte[0];
                        mHelper.connect(mRealIP, mRealPort);
                    } else {
                        // Both a failed directory connect and a failed address lookup end as
                        // DISCONNECT.
                        onStateChangeCallBack(CONNECTION_STATE.DISCONNECT);
                    }

                }
            });

        }
    }

    /**
     * 从服务列表服务器上获取服务器地址
     */
    public boolean getSocketAddress() {

        // Returns true only when the server answers with status 0; a missing device or any failure
        // gives false.
        boolean returnFlag = false;
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        // Request payload is the byte 1 followed by the device id bytes;
        // REQUEST_SOCKET_ADDRESS_GET counts as a login command, so putMsg2Server neither waits for
        // nor checks the connection.
        buffer.put((byte) 1);
        if (device == null) {

            LogUtil.logE(TAG + "   getSocketAddress  Nox1为空");
        } else {
            buffer.put(ByteUtils.str2Byte(device.deviceId));
            CallbackData cd = requestServer(toArray(buffer), SocketFrame.REQUEST_SOCKET_ADDRESS_GET);
            if (cd.isSuccess()) {

                // The reply content starts with a short status, then four IP bytes, then a
                // two-byte port, all read in ByteBuffer's big-endian order.
                byte[] buf = (byte[]) cd.getResult();
                buffer = ByteBuffer.wrap(buf);
                short result = buffer.getShort();
                if (result == 0) {

                    StringBuffer ip = new StringBuffer();
                    ip.append((buffer.get()) & 0xff);
                    ip.append(".");
                    ip.append((buffer.get()) & 0xff);
                    ip.append(".");
                    ip.append((buffer.get()) & 0xff);
                    ip.append(".");
                    ip.append((buffer.get()) & 0xff);
                    mRealIP = ip.toString();
                    // The port is unsigned: 0xC350 becomes 50000 instead of the negative short
                    // -15536.
                    mRealPort = buffer.getShort() & 0xffff;
                    LogUtil.logTemp(TAG + "  获得服务IP地址：" + mRealIP + "   真实端口：" + mRealPort);
                    returnFlag = true;
                }

            } else {

                // A failed request is recorded as a statistics event and the method returns false.
                StatisticsLog.statisticsOperationAction(7,
                        StatisticsLog.getUserId(),
                        -1,
                        StatisticsLog.getCurrentPlayTime(),
                        0, device.deviceType,
                        mContext.getString(R.string.get_server_address_fail));
                LogUtil.logTemp(TAG + "  获得服务地址失败");

            }

        }
        return returnFlag;

    }

    /**
     * 用户登录
     */
    public boolean loginByUser() {
        // Sends nothing; the result is just the success flag of a new CallbackData.
        CallbackData cd = new CallbackData();
        return cd.isSuccess();
    }

    /**
     * 设备登录
     */
    @Override
    public boolean login() {
        LogUtil.log(TAG + " login sid:" + NetUtils.SID);
        boolean loggedIn;
        // Without a session id there is nothing to send, so the method falls back to loginByUser.
        if (TextUtils.isEmpty(NetUtils.SID)) {
            loggedIn = loginByUser();
        } else {
            // Waits one second before the login request; the payload is the byte 0 followed by the
            // session id bytes in the platform charset.
            SystemClock.sleep(1000);
            ByteBuffer buffer = ByteBuffer.allocate(1024);
            buffer.put((byte) 0);
            buffer.put(NetUtils.SID.getBytes());
            CallbackData cd = requestServer(toArray(buffer), SocketFrame.REQUEST_LOGIN);
            loggedIn = cd.isSuccess();
        }
        return loggedIn;
    }

    /**
     * Returns exactly the bytes written so far: after writing 1 + N bytes into a 1024-byte buffer
     * the array has length 1 + N. It needs a heap buffer (array()) and leaves the buffer's limit
     * at its old position.
     */
    byte[] toArray(ByteBuffer buffer) {
        ((Buffer) buffer).limit(buffer.position());
        byte[] out = new byte[buffer.limit()];
        System.arraycopy(buffer.array(), 0, out, 0, out.length);
        return out;
    }


    @Override
    public CONNECTION_STATE getConnectionState() {

        // The live socket decides the state: connected always gives CONNECTED, while a closed
        // socket only demotes CONNECTED, so a CONNECTING state stays as it is.
        if (!mHelper.isSocketConnected()) {

            if (mConnectionState == CONNECTION_STATE.CONNECTED) {

                mConnectionState = CONNECTION_STATE.DISCONNECT;
            }

        } else {
            mConnectionState = CONNECTION_STATE.CONNECTED;
        }

        return mConnectionState;
    }

    @Override
    public void onSocketStateChange(CONNECTION_STATE state) {

        // On connect, login runs first on this thread, and CONNECTED is reported only if it
        // succeeds; a failed login reports DISCONNECT even though the socket is open.
        if (state == CONNECTION_STATE.CONNECTED) {
            if (login()) {
                LogUtil.logTemp(TAG + "  TCP登录成功");
                StatisticsLog.statisticsOperationAction(7,
                        StatisticsLog.getUserId(),
                        -1,
                        StatisticsLog.getCurrentPlayTime(),
                        4, StatisticsLog.getSleepHelpDeviceType(),
                        mContext.getString(R.string.login_device_success));
                onStateChangeCallBack(CONNECTION_STATE.CONNECTED);

            } else {
                StatisticsLog.statisticsOperationAction(7,
                        StatisticsLog.getUserId(),
                        -1,
                        StatisticsLog.getCurrentPlayTime(),
                        4, StatisticsLog.getSleepHelpDeviceType(),
                        mContext.getString(R.string.login_device_fail));

                LogUtil.logTemp(TAG + "  TCP登录失败");
                onStateChangeCallBack(CONNECTION_STATE.DISCONNECT);
            }
            return;
        }
        // Any other state is logged as a failure event and then passed on unchanged.
        StatisticsLog.statisticsOperationAction(7,
                StatisticsLog.getUserId(),
                -1,
                StatisticsLog.getCurrentPlayTime(),
                4, StatisticsLog.getSleepHelpDeviceType(),
                mContext.getString(R.string.login_device_fai3));
        onStateChangeCallBack(state);
    }

    /*************************************************************************/

    /**
     * 发送生成好的包
     */
    private void sendFrameList(List<SocketFrame> list) {

        // Frames are written in list order, the order createFrames numbered them in.
        for (SocketFrame frame : list) {

            LogUtil.logE(TAG + "  发送包：" + frame);
            mHelper.sendByteBuffer2Server(ByteBuffer.wrap(SocketFrame.frame2Byte(frame)));
        }
    }

    /**
     * The Aync variants return at once; the result comes later through dataCallback from the
     * executor.
     */
    public void requestServerAync(byte[] data, short msgType) {
        requestServerAync(data, msgType, (short) 0);
    }

    public void requestServerAync(short msgType) {
        requestServerAync(new byte[0], msgType, (short) 0);
    }

    public void requestServerAync(byte[] data, short msgType, short extInfo) {
        putMsg2ServerSync(data, SocketFrame.TYPE_REQUEST, msgType, (short) 0, extInfo);
    }

    /**
     * The non-Aync variants block the calling thread for up to the retry loop plus the 30-second
     * reply wait.
     */
    public CallbackData requestServer(byte[] data, short msgType) {
        return requestServer(data, msgType, (short) 0);
    }

    public CallbackData requestServer(short msgType) {
        return requestServer(new byte[0], msgType, (short) 0);
    }

    public CallbackData requestServer(short msgType, short extInfo) {
        return requestServer(new byte[0], msgType, extInfo);
    }

    public CallbackData requestServer(byte[] data, short msgType, short extInfo) {
        return putMsg2Server(data, SocketFrame.TYPE_REQUEST, msgType, (short) 0, extInfo);
    }

    public void postServerAync(byte[] msg, short msgType) {
        postServerAync(msg, msgType, (short) 0);
    }

    public void postServerAync(byte[] msg, short msgType, short extInfo) {
        // Posts use the fixed frame message type 256 and carry the caller's msgType as the notify
        // type of the result.
        putMsg2ServerSync(msg, SocketFrame.TYPE_POST, (short) 256, msgType, extInfo);
    }

    public CallbackData postServer(byte[] msg, short msgType) {
        return postServer(msg, msgType, (short) 0);
    }

    public CallbackData postServer(byte[] msg, short msgType, short extInfo) {
        return putMsg2Server(msg, SocketFrame.TYPE_POST, (short) 256, msgType, extInfo);
    }

    /**
     * Returns at once despite its name: putMsg2Server runs on the executor and its result goes to
     * dataCallback.
     */
    public void putMsg2ServerSync(final byte[] msg, final byte type, final short msgType, final short
            noticeType, final short extInfo) {
        sTheadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                CallbackData cd = putMsg2Server(msg, type, msgType, noticeType, extInfo);
                dataCallback(cd);
            }
        });
    }

    /**
     * These commands are sent while the connection is being set up, so putMsg2Server sends them
     * without waiting for or checking isConnected.
     */
    private boolean isLoginCmd(short msgType) {
        return msgType == SocketFrame.REQUEST_SOCKET_ADDRESS_GET //获取服务器地址
                || msgType == SocketFrame.REQUEST_LOGIN_BY_USER
                || msgType == SocketFrame.REQUEST_LOGIN; //设备登录
    }

    @Override
    public boolean isConnected() {
        return mHelper.isSocketConnected();
    }

    public CallbackData putMsg2Server(byte[] msg, byte type, short msgType, final short noticeType,
                                      short extInfo) {
        CallbackData cd = new CallbackData();
        cd.setType(msgType);
        cd.setSender(sender);
        cd.setNotifyType(noticeType);
        int count = 0;
        // For other commands this tries up to 30 reconnects, one second apart; each call to
        // connectDevice only acts when the state is DISCONNECT.
        while (!isLoginCmd(msgType) && !isConnected() && count < 30) {
            connectDevice();
            count++;
            LogUtil.logTemp(TAG + "   TCP尝试重连：" + count);
            SystemClock.sleep(1000);
        }

        try {

            // With the socket still down after the retries, the result is STATUS_DISCONNECT and
            // nothing is sent.
            if (isLoginCmd(msgType) || isConnected()) { //请求网络IP和端口时无法判断socket状态
                List<SocketFrame> frames = SocketFrame.createFrames(msg, type, msgType, extInfo);
                sendFrameList(frames);
                // Replies are matched by the serial number of the first frame; with no frames the
                // serial stays 0.
                short serailNo = 0;
                if (frames.size() > 0) {
                    SocketFrame firstFrame = frames.get(0);
                    mReceiveQueue.addSendPack(firstFrame);
                    serailNo = firstFrame.getSerailNo();
                }
                long startTime = System.currentTimeMillis();
                while (true) {
                    SocketFrame reply = mReceiveQueue.peek(serailNo);
                    if (reply != null) {
                        LogUtil.logE(TAG + "  分析包：" + reply);
                        // The first two bytes of the reply content are its status; on success the
                        // whole content, status bytes included, becomes the result before the
                        // subclass hook runs for ACK or RESPONSE frames.
                        short status = ByteUtils.byte2short(reply.getMsgContent(), 0);
                        if (status == SocketFrame.SUCCESS) {
                            cd.setStatus(CallbackData.STATUS_SUCCESS);
                            cd.setResult(reply.getMsgContent());
                            switch (reply.getType()) {
                                case SocketFrame.TYPE_ACK: //确认帧
                                    parseAck(cd, reply);
                                    break;
                                case SocketFrame.TYPE_RESPONSE: //响应帧
                                    parseRespone(cd, reply);
                                    break;

                            }

                        } else {
                            // Any other status code is copied into the result unchanged.
                            cd.setStatus(status);
                        }

                        break;
                    }
                    //超时
                    if (System.currentTimeMillis() - startTime >= sTimeoutMilsecond) {
                        cd.setStatus(CallbackData.STATUS_TIMEOUT);
                        break;
                    }
                    SystemClock.sleep(10);
                }

            } else {

                cd.setStatus(CallbackData.STATUS_DISCONNECT);
            }
            //子类中需要对cd.getType()进行处理
        } catch (Exception e) {
            // Exceptions are printed and the CallbackData is returned with whatever status it had
            // reached.
            e.printStackTrace();
        }
        return cd;
    }

    @Override
    public void handleData(byte[] buffer) {
        // A frame split over reads goes on from the bytes the last read left. Capacity is at least
        // those bytes and the incoming chunk, so put() cannot overflow even when no end marker
        // appears in it.
        int receiveCapacity = Math.max(1024, mPartFrame.length + buffer.length);
        ByteBuffer receiveData = ByteBuffer.allocate(receiveCapacity);
        receiveData.put(mPartFrame);
        for (int i = 0; i < buffer.length; i++) {

            byte readByte = buffer[i];
            receiveData.put(readByte);

            // The full marker is compared only when the byte equals its last byte; then earlier
            // marker bytes are checked backwards, e.g. for a two-byte marker j = 1 compares the
            // byte before the current one with marker[0].
            if (readByte == mEndValues[mEndValues.length - 1]) {

                // Fewer bytes than the marker, since the last frame, cannot end a frame.
                boolean isEnd = receiveData.position() >= mEndValues.length;
                if (isEnd) {
                    for (int j = 1; j < mEndValues.length; j++) {

                        byte vs = receiveData.get(receiveData.position() - 1 - j);
                        byte ve = mEndValues[mEndValues.length - 1 - j];
                        if (vs != ve) {
                            isEnd = false;
                            break;
                        }
                    }
                }

                if (isEnd) { //完成一包数据接收

                    // The frame copied out includes the end marker bytes.
                    byte[] buf = new byte[receiveData.position()];
                    System.arraycopy(receiveData.array(), 0, buf, 0, buf.length);

                    CRC32 crc32 = new CRC32();

                    // The last 8 bytes are excluded from the checksum, so a frame of 8 bytes or
                    // fewer has nothing to check. Its bytes are dropped and the rest of the chunk
                    // is read on.
                    if (buf.length <= 8) {

                        LogUtil.logE("无效的包，包长度：" + buf.length + "   包内容：" + Arrays.toString(buf));
                        receiveData = ByteBuffer.allocate(receiveCapacity);
                        continue;
                    }
                    // The CRC covers all but the last 8 bytes; the stored value is the 4 bytes
                    // starting 8 from the end, masked to unsigned so it matches getValue's 0 to
                    // 2^32 - 1 range. For a 20-byte frame, bytes 0 to 11 are checked against bytes
                    // 12 to 15.
                    crc32.update(buf, 0, buf.length - 8);
                    long value = crc32.getValue();
                    long frameCrc = ByteUtils.byte2Int(buf, buf.length - 8) & 0xFFFFFFFFL;
                    if (value == frameCrc) {

                        SocketFrame frame = SocketFrame.byte2Frame(buf);
                        receiveData = ByteBuffer.allocate(receiveCapacity);
                        // A frame numbered 0, or one arriving with nothing pending, starts a new
                        // message.
                        if (mFrame == null || frame.getFrameNum() == 0) {
                            mFrame = frame;
                        } else {
                            // Content is appended only while the pending message is unfinished.
                            // With frameCount 3, frames 0, 1 and 2 give frameNum 0, then 1, then
                            // 2, and the message is complete at 2 + 1 == 3.
                            if (mFrame != null && mFrame.getFrameNum() < mFrame.getFrameCount() - 1) {
                                byte[] merged = new byte[mFrame.getMsgContent().length + frame.getMsgContent().length];
                                System.arraycopy(mFrame.getMsgContent(), 0, merged, 0, mFrame.getMsgContent().length);
                                System.arraycopy(frame.getMsgContent(), 0, merged, mFrame.getMsgContent().length, frame
                                        .getMsgContent().length);
                                mFrame.setFrameNum(frame.getFrameNum());
                                mFrame.setMsgContent(merged);
                            } else {
                                mFrame = frame;
                            }
                        }

                        if (mFrame.getFrameNum() + 1 == mFrame.getFrameCount()) {

                            // Server-initiated POST messages never go to the reply queue:
                            // heartbeats are answered at once with the same serial number and
                            // other POSTs go to parsePost.
                            if (mFrame.getType() == SocketFrame.TYPE_POST) {

                                if (mFrame.getMsgType() == SocketFrame.HEARTPACKAGE) {
                                    //心跳包,回应心跳包，并且不放人队列
                                    LogUtil.logE("服务器端发送心跳包,回应心跳包");
                                    sendFrameList(SocketFrame.getResponeHeartFrames(mFrame.getSerailNo()));
                                } else {

                                    parsePost(mFrame);
                                }
                            } else {

                                // All other completed messages go to the queue, where a waiting
                                // putMsg2Server finds them by serial number.
                                mReceiveQueue.offer(mFrame);
                            }
                        }

                    }
                }

            }

        }
        // The buffer is renewed after each complete frame, so only the bytes after the last end
        // marker are kept; if no marker was found, everything read so far carries over.
        mPartFrame = Arrays.copyOf(receiveData.array(), receiveData.position());
    }

    /**
     * 解析服务器返回的属于该包的响应帧
     */
    protected void parseRespone(CallbackData cd, SocketFrame obj) {
    }

    /**
     * 解析服务器返回的属于该包的确认帧
     */
    protected void parseAck(CallbackData cd, SocketFrame obj) {
    }

    /**
     * 服务器主动发的包
     */
    protected void parsePost(SocketFrame obj) {
    }

    /**
     * Reports STATUS_DISCONNECT, with the given data as result, through dataCallback and returns
     * true when the socket is down, so callers can skip sending.
     */
    public boolean checkSocketIsNotLive(int msgType, int notificationType, Object data) {

        boolean failed = false;
        if (!mHelper.isSocketConnected()) {
            CallbackData cd = new CallbackData();
            cd.setSender(sender);
            cd.setType(msgType);
            cd.setNotifyType(notificationType);
            cd.setResult(data);
            cd.setStatus(CallbackData.STATUS_DISCONNECT);
            dataCallback(cd);
            failed = true;
        }
        return failed;
    }

    /**
     * Same check without result data, and it also logs the message and notify types.
     */
    public boolean checkSocketIsNotLive(int msgType, int notificationType) {

        boolean failed = false;
        if (!mHelper.isSocketConnected()) {
            CallbackData cd = new CallbackData();
            cd.setSender(sender);
            cd.setType(msgType);
            cd.setNotifyType(notificationType);
            cd.setStatus(CallbackData.STATUS_DISCONNECT);
            dataCallback(cd);
            failed = true;
            LogUtil.log(TAG + " checkSocketIsNotLive not connect---------msgType:" + msgType + ",notifyType:" +
                    notificationType);
        }
        return failed;
    }

    /**
     * Uses notify type 0.
     */
    public boolean checkSocketIsNotLive(int msgType) {
        return checkSocketIsNotLive(msgType, 0);
    }


}
