package com.dorbefen.locationmanager.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorbefen.locationmanager.settings.Settings;

import java.util.Calendar;

public class TSScheduleManager {
    private static TSScheduleManager instance;

    public static synchronized TSScheduleManager getInstance() {
        if (instance == null) {
            instance = new TSScheduleManager();
        }
        return instance;
    }

    /**
     * Sets the alarm for the next moment after now at which tracking changes from enabled: the
     * next end of a schedule window when enabled, else the next start. With no such moment, as
     * with an empty schedule, the alarm is cancelled.
     */
    public void setNextAlarm(Context context, Calendar now, Boolean enabled) {
        Calendar next = null;
        // The earliest time over all entries wins. Each entry's time comes from that entry alone.
        for (String entry : Settings.getSchedule()) {
            // enabled is unboxed here, so it must not be null.
            Calendar at = new Schedule(entry).next(now, enabled);
            if (at != null && (next == null || at.before(next))) {
                next = at;
            }
        }
        Intent intent = new Intent(context, ScheduleAlarmService.class);
        // The alarm carries the state to switch to, the opposite of the current one.
        intent.putExtra(ScheduleAlarmService.EXTRA_ENABLED, !enabled);
        // Same component and request code 0 each time, so every call replaces or cancels the one
        // pending intent, and FLAG_UPDATE_CURRENT refreshes its extra.
        PendingIntent alarm = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (next == null) {
            alarmManager.cancel(alarm);
        } else {
            // RTC_WAKEUP fires at wall-clock time even when the device is asleep.
            alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), alarm);
        }
    }
}
