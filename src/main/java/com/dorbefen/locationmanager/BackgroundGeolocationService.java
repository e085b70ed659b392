package com.dorbefen.locationmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A plain stand-in for the plug-in's tracking service, which this repository doesn't hold: it only
 * knows whether it is running, from onCreate to onDestroy.
 */
public class BackgroundGeolocationService extends Service {
    /**
     * Set by onCreate and cleared by onDestroy, so it is true only while an instance of the
     * service exists in this process.
     */
    private static boolean running = false;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only after super.onCreate has returned.
        running = true;
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy, so the flag never reads true once teardown has begun.
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means the service can only be started, never bound.
        return null;
    }
}
