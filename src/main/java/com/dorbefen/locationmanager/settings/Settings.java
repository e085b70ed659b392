package com.dorbefen.locationmanager.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorbefen.locationmanager.logger.TSLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings {
    /**
     * The tests open this same preferences name to seed values before load.
     */
    private static final String PREFERENCES = "com.dorbefen.locationmanager";

    // How each kind is stored in the preferences: TYPE_0 a boolean, TYPE_1 an int,
    // TYPE_2 a JSON object as text, TYPE_3 a list of strings as the text of a JSON array.
    private static final Setting enabled = new Setting("enabled", Setting.TYPE_0, false);
    private static final Setting isMoving = new Setting("isMoving", Setting.TYPE_0, false);
    private static final Setting schedulerEnabled = new Setting("schedulerEnabled", Setting.TYPE_0, false);
    /**
     * Default of 60000, which the HTTP request uses as its timeout in milliseconds.
     */
    private static final Setting httpTimeout = new Setting("httpTimeout", Setting.TYPE_1, 60000);
    private static final Setting headers = new Setting("headers", Setting.TYPE_2, new JSONObject());
    private static final Setting schedule = new Setting("schedule", Setting.TYPE_3, new ArrayList<String>());
    /**
     * load walks only this array, so a setting not listed here is never read from storage.
     */
    private static final Setting[] all = {enabled, isMoving, schedulerEnabled, httpTimeout, headers, schedule};

    private static SharedPreferences preferences;

    /**
     * Must run before any setter, since write uses preferences. Running it again reloads every
     * setting.
     */
    public static void load(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        for (Setting setting : all) {
            // Each setting is reset to its default first, so a key that is absent, or stored text
            // that fails to parse, leaves the default rather than an older value.
            setting.setCurrent(setting.value);
            if (preferences.contains(setting.name)) {
                try {
                    setting.setCurrent(read(setting));
                } catch (JSONException e) {
                    // A stored value that isn't valid JSON is logged and otherwise ignored.
                    TSLog.logger.error(TSLog.error(setting.name + ": " + e.getMessage()));
                }
            }
        }
    }

    private static Object read(Setting setting) throws JSONException {
        // The default branch handles TYPE_3 and any other kind as a JSON array of strings.
        switch (setting.kind) {
            case Setting.TYPE_0:
                return preferences.getBoolean(setting.name, false);
            case Setting.TYPE_1:
                return preferences.getInt(setting.name, 0);
            case Setting.TYPE_2:
                // contains was checked before this call, so the stored text is present here.
                return new JSONObject(preferences.getString(setting.name, null));
            default:
                JSONArray array = new JSONArray(preferences.getString(setting.name, null));
                List<String> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
                return list;
        }
    }

    private static void write(Setting setting, boolean value) {
        // The in-memory value changes at once. apply writes it to disk in the background.
        setting.setCurrent(value);
        preferences.edit().putBoolean(setting.name, value).apply();
    }

    /**
     * value is unboxed, so null throws NullPointerException.
     */
    public static void setEnabled(Boolean value) {
        write(enabled, value);
    }

    public static void setIsMoving(boolean value) {
        write(isMoving, value);
    }

    public static Boolean getEnabled() {
        return (Boolean) enabled.getCurrent();
    }

    public static Boolean getSchedulerEnabled() {
        return (Boolean) schedulerEnabled.getCurrent();
    }

    public static int getHttpTimeout() {
        // The cast and unboxing assume load stored an Integer.
        return (Integer) httpTimeout.getCurrent();
    }

    public static JSONObject getHeaders() {
        return (JSONObject) headers.getCurrent();
    }

    @SuppressWarnings("unchecked")
    public static List<String> getSchedule() {
        return (List<String>) schedule.getCurrent();
    }
}
