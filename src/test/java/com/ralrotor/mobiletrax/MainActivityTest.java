package com.ralrotor.mobiletrax;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startLoadsTheLaunchPageInTheWebView() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Relies on the same first-child lookup as LaunchApp.
        assertEquals("https://localhost/index.html", LaunchApp.loadedUrl(activity));
    }
}
