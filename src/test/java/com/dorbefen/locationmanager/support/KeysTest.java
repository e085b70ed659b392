package com.dorbefen.locationmanager.support;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class KeysTest {
    @Test
    public void mergeKeepsTheKeysOfBothWithTheSecondWinning() throws Exception {
        JSONObject merged = Keys.merge(new JSONObject("{\"a\":1,\"b\":2}"), new JSONObject("{\"b\":3,\"c\":4}"));
        // The expected text fixes the key order as well as the values.
        assertEquals("{\"a\":1,\"b\":3,\"c\":4}", merged.toString());
    }

    @Test
    public void activityNamesStayHidden() {
        // Both codes must give the empty string.
        assertEquals("", Keys.keyForCode(0));
        assertEquals("", Keys.keyForCode(6));
    }
}
