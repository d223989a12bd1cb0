/*
 * Stand-in for the outside location SDK's options (stubs/location; no registry serves that SDK).
 * Only GPS and the scan span change what LocationClient does; the platform has no address type,
 * coordinate type, cache or priority to set, so those calls are accepted and change nothing.
 */
package com.baidu.location;

public class LocationClientOption {
    boolean openGps = false;
    int scanSpan = 0;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * Milliseconds between fixes while the client is started; below 1000 it asks only once.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setAddrType(String addrType) {
    }

    public void setCoorType(String coorType) {
    }

    public void disableCache(boolean disable) {
    }

    public void setPriority(int priority) {
    }
}
