package com.dorbefen.locationmanager.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorbefen.locationmanager.BackgroundGeolocationService;
import com.dorbefen.locationmanager.settings.Settings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduleAlarmServiceTest {
    private final List<ScheduleEvent> events = new CopyOnWriteArrayList<>();
    private Application app;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = app.getSharedPreferences("com.dorbefen.locationmanager", Context.MODE_PRIVATE);
        // An every-day window guarantees a next alarm whatever the time is. isMoving starts true
        // so that clearing it can be seen.
        preferences.edit().putString("schedule", "[\"1-7 09:00-17:00\"]").putBoolean("isMoving", true).commit();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onScheduleEvent(ScheduleEvent event) {
        events.add(event);
    }

    /** Handles the intent as the alarm delivers it, with the scheduler on or off. */
    private ScheduleAlarmService fire(boolean schedulerEnabled, boolean enabled) {
        // Committed before the intent is handled, so the service reads the scheduler flag written
        // here.
        preferences.edit().putBoolean("schedulerEnabled", schedulerEnabled).commit();
        Intent intent = new Intent(app, ScheduleAlarmService.class).putExtra(ScheduleAlarmService.EXTRA_ENABLED, enabled);
        // Only create runs through the controller. onHandleIntent is then called on this thread,
        // so everything has finished when fire returns.
        ScheduleAlarmService service = Robolectric.buildIntentService(ScheduleAlarmService.class, intent).create().get();
        service.onHandleIntent(intent);
        return service;
    }

    @Test
    public void withTheSchedulerOffItStopsAndChangesNothing() {
        ScheduleAlarmService service = fire(false, true);

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(Settings.getEnabled());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertTrue(events.isEmpty());
    }

    @Test
    public void switchingOnStoresTheFlagStartsTrackingAndArmsTheNextAlarm() {
        fire(true, true);

        assertTrue(Settings.getEnabled());
        // The default false fails the check unless the flag was actually written to storage.
        assertTrue(preferences.getBoolean("enabled", false));
        assertEquals(BackgroundGeolocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, events.size());
        assertTrue(events.get(0).isEnabled());
        // Switching on arms the next change, here the end of today's window or a later one.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void switchingOffStopsTrackingAndClearsIsMoving() {
        fire(true, false);

        assertFalse(Settings.getEnabled());
        assertEquals(BackgroundGeolocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The default true fails the check unless false was actually stored.
        assertFalse(preferences.getBoolean("isMoving", true));
        assertFalse(events.get(0).isEnabled());
    }
}
