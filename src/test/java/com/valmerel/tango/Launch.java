package com.valmerel.tango;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as a person would, with the API stand-in up: the manifest's launcher screen,
 * the code given as -Dcode typed in and the button pressed; prints the screen then shown.
 * Left out of the default test run: mvn -B test -Dtest=Launch -Dcode=dong2018
 */
@RunWith(RobolectricTestRunner.class)
public class Launch extends AppRun {
    @Test
    public void launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup().get();
        ((EditText) screen.findViewById(R.id.et_input)).setText(System.getProperty("code", ""));
        screen.findViewById(R.id.bt_send).performClick();
        waitFor(() -> screen.isFinishing() || dialogMessage() != null);

        Intent next = nextStarted();
        if (next == null) {
            System.out.println("Screen shown: " + screen.getLocalClassName() + ", alert: " + dialogMessage());
        } else {
            Act_Home home = Robolectric.buildActivity(Act_Home.class, next).setup().get();
            System.out.println("Screen shown: " + home.getLocalClassName() + ", its WebView loaded: "
                    + shadowOf(Act_Home.wb_home).getLastLoadedUrl());
        }
    }
}
