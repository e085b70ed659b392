package com.dorbefen.locationmanager.http;

import com.dorbefen.locationmanager.settings.Settings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class HttpService {
    /**
     * Every value becomes a string through optString, so nested objects arrive as their JSON text.
     * An empty object gives an empty map.
     */
    public static Map<String, String> getHeaders() {
        JSONObject json = Settings.getHeaders();
        Map<String, String> headers = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            headers.put(key, json.optString(key));
        }
        return headers;
    }
}
