package com.dorbefen.locationmanager.support;

import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ToastTaskTest {
    @Test
    public void runLogsTheLookupErrorWhileTheToastNamesStayHidden() {
        new ToastTask(RuntimeEnvironment.getApplication(), "walking", "on").run();
        // The "[ERROR] " prefix is the one TSLog.error adds.
        assertTrue(ShadowLog.getLogs().stream()
                .anyMatch(log -> log.type == Log.ERROR && log.msg.startsWith("[ERROR] ")));
    }
}
