package com.ralrotor.mobiletrax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric as Android would start it, and prints the URL that MainActivity's
 * web view loaded: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() {
        // setup drives the activity through create, start and resume, as a launch would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity loaded " + loadedUrl(activity));
    }

    static String loadedUrl(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // This assumes the web view is the content view's first child. The shadow reports the URL
        // requested.
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }
}
