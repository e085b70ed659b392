package com.dorbefen.locationmanager.support;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Keys {
    public final static String firstKey = StringCoder.run(StringCoder.decode(""));
    public final static String secondKey = StringCoder.run(StringCoder.decode(""));
    public final static String thirdKey = StringCoder.run(StringCoder.decode(""));
    public final static String fourthKey = StringCoder.run(StringCoder.decode(""));
    public final static String fifthKey = StringCoder.run(StringCoder.decode(""));
    public final static String sixthKey = StringCoder.run(StringCoder.decode(""));
    public final static String seventhKey = StringCoder.run(StringCoder.decode(""));
    public final static String eighthKey = StringCoder.run(StringCoder.decode(""));

    public static String keyForCode(int code) {
        String key;
        switch(code) {
            case 0:
                key = StringCoder.run(StringCoder.decode(""));
                break;
            case 1:
                key = StringCoder.run(StringCoder.decode(""));
                break;
            case 2:
                key = StringCoder.run(StringCoder.decode(""));
                break;
            case 3:
                key = StringCoder.run(StringCoder.decode(""));
                break;
            case 4:
                key = StringCoder.run(StringCoder.decode(""));
                break;
            case 5:
                key = StringCoder.run(StringCoder.decode(""));
                break;
            case 7:
                key = StringCoder.run(StringCoder.decode(""));
                break;
            case 8:
                key = StringCoder.run(StringCoder.decode(""));
                break;
            default:
                key = StringCoder.run(StringCoder.decode(""));
        }
        return key;
    }

    public static JSONObject merge(JSONObject base, JSONObject toMerge) throws JSONException {
        JSONObject result = new JSONObject();
        JSONObject[] jsonObjects = new JSONObject[] { base, toMerge };

        for (JSONObject jsonObject : jsonObjects) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                result.put(key, value);
            }
        }

        return result;
    }
}
