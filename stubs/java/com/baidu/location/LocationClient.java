// Stand-in for the Baidu location client: the city is the Java system property "location.city";
// when it is unset or blank every request fails with loc type 62. Results reach listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String CITY_PROPERTY = "location.city";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;
    private boolean pending;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            pending = false;
            BDLocation location = currentLocation();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                if (listeners.contains(listener)) {
                    listener.onReceiveLocation(location);
                }
            }
        }
    };

    /**
     * The context is ignored.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** Starts the client and schedules one report. */
    public void start() {
        started = true;
        schedule();
    }

    public void stop() {
        started = false;
        pending = false;
        mainHandler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    /** Schedules one report if started; a report already scheduled (e.g. by start()) covers this request. */
    public void requestLocation() {
        if (started) {
            schedule();
        }
    }

    private void schedule() {
        if (!pending) {
            pending = true;
            mainHandler.post(report);
        }
    }

    /**
     * The city comes from a system property, not from a device fix as in Baidu's client, and the
     * coordinates are always 0.
     */
    private static BDLocation currentLocation() {
        String city = System.getProperty(CITY_PROPERTY);
        if (city == null || city.trim().isEmpty()) {
            return new BDLocation(BDLocation.TYPE_CRITERIA_EXCEPTION, null);
        }
        return new BDLocation(BDLocation.TYPE_NETWORK_LOCATION, city.trim());
    }
}
