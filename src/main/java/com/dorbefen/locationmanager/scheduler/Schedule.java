package com.dorbefen.locationmanager.scheduler;

import java.util.Calendar;

/**
 * One schedule entry such as "2-6 09:00-17:00": a day or a range of days numbered as
 * Calendar.DAY_OF_WEEK (1 = Sunday), then a window in 24-hour time.
 */
public class Schedule {
    private final int firstDay;
    private final int lastDay;
    private final int startMinute;
    private final int endMinute;

    public Schedule(String entry) {
        // Day part and window part are split on whitespace. An entry without a window throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = entry.trim().split("\\s+");
        String[] days = parts[0].split("-");
        String[] window = parts[1].split("-");
        firstDay = Integer.parseInt(days[0]);
        // A single day such as "3" makes firstDay and lastDay equal.
        lastDay = Integer.parseInt(days[days.length - 1]);
        // "2-6 09:00-17:00" gives days 2 to 6, startMinute 540 and endMinute 1020.
        startMinute = minuteOfDay(window[0]);
        endMinute = minuteOfDay(window[1]);
    }

    private static int minuteOfDay(String time) {
        String[] hourAndMinute = time.split(":");
        return Integer.parseInt(hourAndMinute[0]) * 60 + Integer.parseInt(hourAndMinute[1]);
    }

    /**
     * The first start of the window after now, or its first end when end is true; null when no
     * day of the week is in the entry.
     */
    public Calendar next(Calendar now, boolean end) {
        int minute = end ? endMinute : startMinute;
        // Eight days, 0 to 7, so a window that has already passed today is still found on the same
        // weekday next week.
        for (int days = 0; days <= 7; days++) {
            // Works on a clone, so the caller's now is never changed.
            Calendar at = (Calendar) now.clone();
            at.add(Calendar.DAY_OF_MONTH, days);
            at.set(Calendar.HOUR_OF_DAY, minute / 60);
            at.set(Calendar.MINUTE, minute % 60);
            at.set(Calendar.SECOND, 0);
            at.set(Calendar.MILLISECOND, 0);
            int day = at.get(Calendar.DAY_OF_WEEK);
            // The match is strictly after now: a window starting exactly now is skipped. A range
            // whose first day is after its last matches no day.
            if (day >= firstDay && day <= lastDay && at.after(now)) {
                return at;
            }
        }
        return null;
    }
}
