/*
 * Supplies fixed strings, each built by passing an empty literal through `StringDecoder.decodeG`
 * and then `decodeC`, along with a shallow merge of two JSON objects. The static fields are
 * computed once, at class initialization. `keyForCode` instead decodes afresh on every call.
 */
package com.dorbefen.locationmanager.support;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Keys {
    public final static String firstKey = StringDecoder.decodeC(StringDecoder.decodeG(""));
    public final static String secondKey = StringDecoder.decodeC(StringDecoder.decodeG(""));
    public final static String thirdKey = StringDecoder.decodeC(StringDecoder.decodeG(""));
    public final static String fourthKey = StringDecoder.decodeC(StringDecoder.decodeG(""));
    public final static String fifthKey = StringDecoder.decodeC(StringDecoder.decodeG(""));
    public final static String sixthKey = StringDecoder.decodeC(StringDecoder.decodeG(""));
    public final static String seventhKey = StringDecoder.decodeC(StringDecoder.decodeG(""));
    public final static String eighthKey = StringDecoder.decodeC(StringDecoder.decodeG(""));

    /**
     * Codes 0 to 5, 7 and 8 each have a branch; 6 and every other value take the default branch.
     */
    public static String keyForCode(int code) {
        String key;
        switch(code) {
            case 0:
                key = StringDecoder.decodeC(StringDecoder.decodeG(""));
                break;
            case 1:
                key = StringDecoder.decodeC(StringDecoder.decodeG(""));
                break;
            case 2:
                key = StringDecoder.decodeC(StringDecoder.decodeG(""));
                break;
            case 3:
                key = StringDecoder.decodeC(StringDecoder.decodeG(""));
                break;
            case 4:
                key = StringDecoder.decodeC(StringDecoder.decodeG(""));
                break;
            case 5:
                key = StringDecoder.decodeC(StringDecoder.decodeG(""));
                break;
            case 7:
                key = StringDecoder.decodeC(StringDecoder.decodeG(""));
                break;
            case 8:
                key = StringDecoder.decodeC(StringDecoder.decodeG(""));
                break;
            default:
                key = StringDecoder.decodeC(StringDecoder.decodeG(""));
        }
        return key;
    }

    /**
     * Copies all keys of base, then all keys of toMerge, into a new object, so toMerge wins on
     * duplicates; for example {a:1,b:2} merged with {b:3} gives {a:1,b:3}. Neither argument is
     * modified, and a null argument throws NullPointerException at keys().
     */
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
