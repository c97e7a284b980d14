package com.renledex.xiangshui.devicemanager.socket;

import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;

/**
 * Receives the state and the incoming bytes of a SocketHelper connection.
 */
public interface SocketListener {

    /**
     * Called with each new state of the connection.
     */
    void onSocketStateChange(CONNECTION_STATE connectionState);

    void handleData(byte[] buffer);
}
