package com.dorbefen.locationmanager.scheduler;

import android.app.IntentService;
import android.content.Intent;

import com.dorbefen.locationmanager.BackgroundGeolocationService;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.settings.Settings;

import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ScheduleAlarmService extends IntentService {

    public static String a = ScheduleEvent.d(Schedule.c(""));

    public ScheduleAlarmService() {
        super(ScheduleEvent.d(Schedule.c("")));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Boolean enabled = intent.getBooleanExtra(ScheduleEvent.d(Schedule.c("")), false);
        BackgroundGeolocation.getInstance(getApplicationContext(), intent);

        Settings.load(getApplicationContext());
        if (!Settings.getSchedulerEnabled()) {
            TSLog.logger.warn(TSLog.warn(ScheduleEvent.d(Schedule.c(""))));
            stopSelf();
            return;
        }

        TSLog.logger.info(TSLog.header(ScheduleEvent.d(Schedule.c("")) + enabled));
        Settings.setEnabled(enabled);
        TSScheduleManager.a().a(getApplicationContext(), Calendar.getInstance(Locale.US), Settings.getEnabled());

        Intent service  = new Intent(this, BackgroundGeolocationService.class);

        if (enabled) {
            if (!BackgroundGeolocationService.a()) {
                startService(service);
            }
        } else {
            Settings.setIsMoving(false);
            stopService(service);
        }

        EventBus.getDefault().post(new ScheduleEvent(enabled));
    }
}
