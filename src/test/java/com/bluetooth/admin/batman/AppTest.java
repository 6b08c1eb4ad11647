/*
 * Base for the Robolectric tests. resetStatics clears MainActivity's static fields before each
 * test, and launch starts the activity from the manifest's launcher intent. Robolectric's main
 * looper only runs posted work when told to, so idle drains it, and every helper that causes UI
 * work calls idle before returning. sentFrames reads back the frames the activity broadcast
 * towards MyService, in the order they were sent.
 */
package com.bluetooth.admin.batman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as its launcher does, and reads what it sends towards the car. */
abstract class AppTest {
    Application app;
    ActivityController<MainActivity> controller;

    @Before
    public void resetStatics() {
        app = RuntimeEnvironment.getApplication();
        // MainActivity's static state outlives one test in the sandbox.
        ReflectionHelpers.setStaticField(MainActivity.class, "booleanConnect", false);
        ReflectionHelpers.setStaticField(MainActivity.class, "g_weightswitch", false);
        ReflectionHelpers.setStaticField(MainActivity.class, "g_speed", 0);
        ReflectionHelpers.setStaticField(MainActivity.class, "g_carstate", MainActivity.enCarState.enStop);
    }

    /** The launcher's intent from the manifest, with the activity created, resumed and laid out. */
    MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start, postCreate, resume and visible, so the views are attached and
        // accept clicks and touches.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        // Runs every task due now on the paused main looper, so broadcasts and posted UI updates
        // take effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are the same, and the point (1,1) lies inside any
        // laid-out view, so the view's own touch listener gets the event.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        idle();
    }

    /** The "value" of each frame broadcast on android.intent.action.cmd, oldest first. */
    List<String> sentFrames() {
        List<String> frames = new ArrayList<>();
        // Robolectric keeps every broadcast sent through the application until
        // clearBroadcastIntents, so frames from earlier in a test stay in this list.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Intents on this action without a value extra are skipped, so only data frames are
            // counted.
            if ("android.intent.action.cmd".equals(i.getAction()) && i.hasExtra("value")) {
                frames.add(i.getStringExtra("value"));
            }
        }
        return frames;
    }
}
