/*
 * Handles a scheduler alarm by turning location tracking on or off and arming the next alarm. It
 * loads Settings and returns early when the scheduler is disabled. Otherwise it stores the
 * intent's enabled flag and has TSScheduleManager set the next alarm from the current time. It
 * then starts or stops BackgroundGeolocationService and posts a ScheduleEvent on the default
 * EventBus.
 */
package com.dorbefen.locationmanager.scheduler;

import android.app.IntentService;
import android.content.Intent;

import com.dorbefen.locationmanager.BackgroundGeolocationService;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.settings.Settings;
import com.dorbefen.locationmanager.support.StringDecoder;

import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ScheduleAlarmService extends IntentService {

    public static String EXTRA_ENABLED = StringDecoder.decodeC(StringDecoder.decodeG(""));

    public ScheduleAlarmService() {
        super(StringDecoder.decodeC(StringDecoder.decodeG("")));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra reads as false, so an intent without it takes the stop branch.
        Boolean enabled = intent.getBooleanExtra(StringDecoder.decodeC(StringDecoder.decodeG("")), false);
        BackgroundGeolocation.getInstance(getApplicationContext(), intent);

        Settings.load(getApplicationContext());
        if (!Settings.getSchedulerEnabled()) {
            TSLog.logger.warn(TSLog.warn(StringDecoder.decodeC(StringDecoder.decodeG(""))));
            stopSelf();
            return;
        }

        TSLog.logger.info(TSLog.header(StringDecoder.decodeC(StringDecoder.decodeG("")) + enabled));
        Settings.setEnabled(enabled);
        // The flag passed here is read back right after setEnabled, so it matches the intent's
        // flag.
        TSScheduleManager.getInstance().setNextAlarm(getApplicationContext(), Calendar.getInstance(Locale.US), Settings.getEnabled());

        Intent service  = new Intent(this, BackgroundGeolocationService.class);

        if (enabled) {
            // Skips the start when the service already reports itself running.
            if (!BackgroundGeolocationService.isRunning()) {
                startService(service);
            }
        } else {
            // The moving state is cleared before the service is stopped.
            Settings.setIsMoving(false);
            stopService(service);
        }

        // Posted in both branches, but never when the scheduler is disabled, since that path
        // returns first.
        EventBus.getDefault().post(new ScheduleEvent(enabled));
    }
}
