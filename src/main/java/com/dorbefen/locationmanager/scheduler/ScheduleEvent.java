package com.dorbefen.locationmanager.scheduler;

public class ScheduleEvent {
    /**
     * May be null, and isEnabled returns it as it stands.
     */
    private final Boolean enabled;

    public ScheduleEvent(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean isEnabled() {
        return enabled;
    }
}
