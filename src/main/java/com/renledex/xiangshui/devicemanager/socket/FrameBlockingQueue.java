package com.renledex.xiangshui.devicemanager.socket;

import com.renledex.xiangshui.utils.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Replies waiting to be picked up by the request they answer, keyed by the serial number of the
 * request's first frame. Only replies to a registered request are kept.
 */
public class FrameBlockingQueue {
    private final String TAG;
    /**
     * Serial numbers of requests still waiting. A serial is removed when its reply arrives, so a
     * second reply with the same serial is dropped.
     */
    private final Set<Short> mWaiting = new HashSet<>();
    private final Map<Short, SocketFrame> mReceived = new HashMap<>();

    public FrameBlockingQueue(String tag) {
        TAG = tag;
    }

    /** Registers a sent frame whose reply is to be kept. */
    public synchronized void addSendPack(SocketFrame frame) {
        // Must run before the frame is sent; otherwise a fast reply finds no registration and is
        // dropped.
        mWaiting.add(frame.getSerailNo());
    }

    /** Keeps a received reply if a request waits for it. */
    public synchronized boolean offer(SocketFrame frame) {
        if (mWaiting.remove(frame.getSerailNo())) {
            mReceived.put(frame.getSerailNo(), frame);
            return true;
        }
        LogUtil.logE(TAG + " reply without request dropped:" + frame);
        return false;
    }

    /** Takes the reply to the given serial number, or null while it has not arrived. */
    public synchronized SocketFrame peek(short serial) {
        // Removes the reply, so each reply is handed out once and a second peek returns null.
        return mReceived.remove(serial);
    }
}
