package com.dorbefen.locationmanager.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.dorbefen.locationmanager.settings.Settings;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class TSScheduleManagerTest {
    // December 2026: the 8th is a Tuesday, the 12th a Saturday.
    private static Calendar december(int day, int hour, int minute) {
        // clear zeroes seconds and milliseconds, so the times equal the alarm times exactly.
        Calendar at = Calendar.getInstance(Locale.US);
        at.clear();
        at.set(2026, Calendar.DECEMBER, day, hour, minute);
        return at;
    }

    /** Sets the schedule, asks for the next change after now and returns the alarm it set. */
    private static ShadowAlarmManager.ScheduledAlarm nextAlarm(String schedule, Calendar now, boolean enabled) {
        Context context = RuntimeEnvironment.getApplication();
        // The schedule is stored as the text of a JSON array, as Settings reads it, then reloaded.
        context.getSharedPreferences("com.dorbefen.locationmanager", Context.MODE_PRIVATE).edit()
                .putString("schedule", schedule).commit();
        Settings.load(context);
        TSScheduleManager.getInstance().setNextAlarm(context, now, enabled);
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    private static void assertAlarm(Calendar expected, boolean newState, ShadowAlarmManager.ScheduledAlarm alarm) {
        assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs());
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(newState, shadowOf(alarm.operation).getSavedIntent()
                .getBooleanExtra(ScheduleAlarmService.EXTRA_ENABLED, !newState));
    }

    @Test
    public void theNextAlarmIsTheNextStartOrEndOfAWindow() {
        String weekdays = "[\"2-6 09:00-17:00\"]";
        // Inside a window while enabled, the next change is that day's 17:00 end, switching off.
        assertAlarm(december(8, 17, 0), false, nextAlarm(weekdays, december(8, 10, 0), true));
        assertAlarm(december(8, 9, 0), true, nextAlarm(weekdays, december(8, 8, 0), false));
        // Tuesday (3) at 18:00 has passed its own window, so next Tuesday loses to Thursday (5) at
        // 09:00.
        assertAlarm(december(10, 9, 0), true, nextAlarm("[\"3 09:00-17:00\",\"5 09:00-17:00\"]", december(8, 18, 0), false));
        // Saturday (7) and Sunday (1) are outside 2-6, so the next start is Monday at 09:00.
        assertAlarm(december(14, 9, 0), true, nextAlarm(weekdays, december(12, 10, 0), false));
    }

    @Test
    public void anEmptyScheduleCancelsTheAlarm() {
        // An alarm is armed first, so that its cancellation by the empty schedule can be observed.
        nextAlarm("[\"1-7 09:00-17:00\"]", december(8, 10, 0), true);
        assertNull(nextAlarm("[]", december(8, 10, 0), true));
    }
}
