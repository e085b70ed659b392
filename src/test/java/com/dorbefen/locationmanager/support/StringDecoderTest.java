package com.dorbefen.locationmanager.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.HashMap;

import org.junit.Test;

public class StringDecoderTest {
    private static HashMap<String, String> values() {
        HashMap<String, String> values = new HashMap<>();
        values.put("name", "Ada");
        values.put("a%b", "percent");
        return values;
    }

    @Test
    public void fillsEachMarkerFromTheMapAndKeepsOtherText() throws Exception {
        // Only "<%=" to "%>" is a marker. Stray "%", "<b>" and "<%x" pass through, and a key may
        // itself hold "%".
        assertEquals("Hi Ada, 5% <b> <%x percent",
                new StringDecoder("Hi <%=name%>, 5% <b> <%x <%=a%b%>").decode(values()));
    }

    @Test
    public void rejectsAKeyTheMapLacksAndAMarkerThatNeverCloses() {
        // A missing key throws IllegalArgumentException. A marker with no "%>", even one ending in
        // a lone "%", throws IllegalStateException.
        assertThrows(IllegalArgumentException.class, () -> new StringDecoder("<%=other%>").decode(values()));
        assertThrows(IllegalStateException.class, () -> new StringDecoder("<%=name").decode(values()));
        assertThrows(IllegalStateException.class, () -> new StringDecoder("<%=name%").decode(values()));
    }
}
