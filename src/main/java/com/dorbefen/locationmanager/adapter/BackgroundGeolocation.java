package com.dorbefen.locationmanager.adapter;

import android.content.Context;
import android.content.Intent;

/**
 * A plain stand-in for the plug-in's tracking engine, which this repository doesn't hold: the one
 * instance in the process, keeping the application context and the intent it was made with.
 */
public class BackgroundGeolocation {
    private static BackgroundGeolocation instance;

    private final Context context;
    private final Intent intent;

    /**
     * Only the first call builds the instance. Later calls get that instance whatever context and
     * intent they pass.
     */
    public static synchronized BackgroundGeolocation getInstance(Context context, Intent intent) {
        if (instance == null) {
            // Keeping the application context means a static never holds an Activity passed in for
            // the life of the process.
            instance = new BackgroundGeolocation(context.getApplicationContext(), intent);
        }
        return instance;
    }

    private BackgroundGeolocation(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }
}
