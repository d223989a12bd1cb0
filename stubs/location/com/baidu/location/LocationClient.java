/*
 * Stand-in for the outside location SDK's client (stubs/location; no registry serves that SDK).
 * It hands on to the platform: the last known fix of LocationManager (GPS when the option opens
 * it, else the network) and the city that android.location.Geocoder names for it. Without a fix
 * no listener is called.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String TAG = "LocationClient";
    private final Context context;
    private final Geocoder geocoder;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            requestLocation();
            schedule();
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.geocoder = new Geocoder(context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
        schedule();
    }

    public void start() {
        started = true;
        schedule();
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Gives the last known fix, with its city, to every listener.
     */
    public void requestLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = manager.getLastKnownLocation(
                option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
        if (fix == null) {
            return;
        }
        BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(),
                cityOf(fix.getLatitude(), fix.getLongitude()));
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }

    private String cityOf(double latitude, double longitude) {
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            Log.d(TAG, "Geocoder: " + e.getMessage());
        }
        return null;
    }

    private void schedule() {
        handler.removeCallbacks(repeat);
        if (started && option.scanSpan >= 1000) {
            handler.postDelayed(repeat, option.scanSpan);
        }
    }
}
