package com.renledex.xiangshui.devicemanager;

/**
 * Result of a device request or a device push, handed to the listeners of a manager.
 * Status 0 is success; BleManager uses 1 for no reply in time, 2 for no connection, 3 for a
 * reply that refused the request (its rspCode is then the error code, e.g. 12 = the device is
 * in setting mode) and 4 for a request made before login. A new object is not successful until
 * a status of 0 is set.
 */
public class CallbackData {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_TIMEOUT = 1;
    public static final int STATUS_DISCONNECT = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_NOT_LOGIN = 4;

    private int type;
    private int status = STATUS_FAILED;
    /**
     * Meaningful when the status is 3; it then holds the reply's rspCode.
     */
    private int errorCode;
    private int notifyType;
    private short deviceType;
    private String sender;
    private Object result;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "CallbackData{type=" + type + ", status=" + status + ", errorCode=" + errorCode
                + ", notifyType=" + notifyType + ", deviceType=" + deviceType + ", sender=" + sender
                + ", result=" + result + "}";
    }
}
