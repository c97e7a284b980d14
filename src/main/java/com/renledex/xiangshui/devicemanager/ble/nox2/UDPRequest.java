/*
 * Holds a request whose func defaults to "scan" and whose param carries a device name. The
 * constructor removes every hyphen from that name, so "AB-12" becomes "AB12".
 */
package com.renledex.xiangshui.devicemanager.ble.nox2;

public class UDPRequest {
    private String func = "scan";
    private Param param = new Param();

    class Param {
        String devname;
    }

    public UDPRequest(String devname) {
        param.devname = devname.replace("-", "");
    }

    public Param getParam() {
        return param;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    public String getFunc() {
        return func;
    }

    public void setFunc(String func) {
        this.func = func;
    }
}
