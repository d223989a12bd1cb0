/*
 * Stand-in for the outside location SDK's listener (stubs/location; no registry serves that SDK):
 * LocationClient gives each fix to every registered listener.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poiLocation);
}
