/*
 * Checks the control panel with no connection. Every control ends in a broadcast on the command
 * action, and sentFrames reads those broadcasts back in order. A driving frame has thirteen
 * comma-separated fields between $ and #. The direction buttons put 1 to 4 in the first field,
 * levo and dextro put 1 or 2 in the second, beep sets the third, and add and reduce set the fourth
 * and fifth. A frame of all zeros means stop. Mode two uses its own $MODE...# text instead.
 * Further tests cover the Bluetooth switch, and the gravity switch with its accelerometer
 * listener.
 */
package com.bluetooth.admin.batman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The controls, each frame read where MainActivity.SendBlueToothProtocol broadcasts it. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest extends AppTest {
    /**
     * Thirteen zero fields; each driving button sends this frame when it is released.
     */
    static final String STOP = "$0,0,0,0,0,0,0,0,0,0,0,0,0#";
    static final String RUN = "$1,0,0,0,0,0,0,0,0,0,0,0,0#";

    @Test
    public void bluetoothSwitchDisablesAndAsksToEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        MainActivity activity = launch();
        Switch bluetooth = activity.findViewById(R.id.bluetoothswitch);
        // With the adapter enabled, the switch starts checked.
        assertTrue(bluetooth.isChecked());

        bluetooth.setChecked(false);
        assertFalse(adapter.isEnabled());
        assertEquals("蓝牙已关闭", ShadowToast.getTextOfLatestToast());

        bluetooth.setChecked(true);
        // Turning the switch on does not enable Bluetooth directly; it asks the user through the
        // system's enable request.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void connectWithNoDeviceAsksForASearch() {
        MainActivity activity = launch();
        activity.findViewById(R.id.buttonConnect).performClick();
        assertEquals("请先搜索设备", ShadowToast.getTextOfLatestToast());
        // With no device chosen, the click stops at the toast and no service is started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void drivingButtonsSendTheirFrameOnPressAndStopOnRelease() {
        MainActivity activity = launch();
        int[] buttons = {R.id.button_run, R.id.button_back, R.id.button_left, R.id.button_right,
                R.id.button_levo, R.id.button_dextro};
        String[] frames = {RUN, "$2,0,0,0,0,0,0,0,0,0,0,0,0#", "$3,0,0,0,0,0,0,0,0,0,0,0,0#",
                "$4,0,0,0,0,0,0,0,0,0,0,0,0#", "$0,1,0,0,0,0,0,0,0,0,0,0,0#", "$0,2,0,0,0,0,0,0,0,0,0,0,0#"};
        for (int i = 0; i < buttons.length; i++) {
            touch(activity.findViewById(buttons[i]), MotionEvent.ACTION_DOWN);
            touch(activity.findViewById(buttons[i]), MotionEvent.ACTION_UP);
            // Each button adds exactly two frames, press then release, so button i's pair sits at
            // indices 2i and 2i+1; for the left button, i is 2, so its pair is at 4 and 5.
            assertEquals(Arrays.asList(frames[i], STOP), sentFrames().subList(2 * i, 2 * i + 2));
        }
        // Cleared so the stop button's frames are counted from an empty list.
        shadowOf(app).clearBroadcastIntents();
        touch(activity.findViewById(R.id.button_stop), MotionEvent.ACTION_DOWN);
        touch(activity.findViewById(R.id.button_stop), MotionEvent.ACTION_UP);
        // The stop button sends its frame once for a full press and release, while the other
        // driving buttons send two.
        assertEquals(Collections.singletonList(STOP), sentFrames());
    }

    int speedPicture(MainActivity activity) {
        TextView speed = activity.findViewById(R.id.textViewSpeed);
        // The left compound drawable is the speed picture, and its resource id tells which picture
        // is shown.
        return shadowOf(speed.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void beepSendsItsFrameAndSpeedStepsBetweenOneAndThree() {
        MainActivity activity = launch();
        touch(activity.findViewById(R.id.button_beep), MotionEvent.ACTION_DOWN);
        // The beep sends its frame on the press alone, so the list holds one frame.
        assertEquals(Collections.singletonList("$0,0,1,0,0,0,0,0,0,0,0,0,0#"), sentFrames());

        // Four presses of add; the picture after them is speed110 whatever the exact step count,
        // because extra presses leave it at the top.
        for (int i = 0; i < 4; i++) {
            touch(activity.findViewById(R.id.button_add), MotionEvent.ACTION_DOWN);
        }
        assertEquals(R.drawable.speed110, speedPicture(activity));
        // The beep frame is at index 0 and the four add frames are at 1 to 4, so index 4 is the
        // last add, still sent when the picture is at the top.
        assertEquals("$0,0,0,1,0,0,0,0,0,0,0,0,0#", sentFrames().get(4));

        for (int i = 0; i < 4; i++) {
            touch(activity.findViewById(R.id.button_reduce), MotionEvent.ACTION_DOWN);
        }
        // After four reductions, the picture is at its bottom, speed40.
        assertEquals(R.drawable.speed40, speedPicture(activity));
        // The four reduce frames follow at 5 to 8, so index 8 is the last one.
        assertEquals("$0,0,0,0,1,0,0,0,0,0,0,0,0#", sentFrames().get(8));
    }

    @Test
    public void modeOneOnlyShowsItsNoticeAndModeTwoStartsAndCloses() {
        MainActivity activity = launch();
        activity.findViewById(R.id.button_mode1).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Mode one only shows its dialog and broadcasts nothing.
        assertTrue(sentFrames().isEmpty());

        activity.findViewById(R.id.button_mode2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button sends $MODE11# and leaves the dialog open; the negative button sends
        // $MODE10# and then closes it.
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("$MODE11#", "$MODE10#"), sentFrames());
    }

    @Test
    public void tiltSendsEachZoneOnceWhileGravityIsOn() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        MainActivity activity = launch();
        Switch gravity = activity.findViewById(R.id.switchweight);
        int[] directions = {R.id.button_run, R.id.button_back, R.id.button_left, R.id.button_right, R.id.button_stop};

        gravity.setChecked(true);
        for (int id : directions) {
            // With gravity on, the manual direction buttons are disabled, so only tilt drives the
            // car.
            assertFalse(activity.findViewById(id).isEnabled());
        }
        // Three identical readings (x 2, z 9) produce a single RUN frame, because a zone is sent
        // only when it changes.
        for (int i = 0; i < 3; i++) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] {2f, 0f, 9f}).build());
        }
        // The reading x 6, z 5 falls in another zone, and that zone's frame is STOP.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {6f, 0f, 5f}).build());
        idle();
        assertEquals(Arrays.asList(RUN, STOP), sentFrames());

        gravity.setChecked(false);
        for (int id : directions) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
        // With gravity off, this reading would mean RUN again, yet nothing new is sent.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {2f, 0f, 9f}).build());
        idle();
        assertEquals(Arrays.asList(RUN, STOP), sentFrames());

        controller.destroy();
        // Destroying the activity must unregister its accelerometer listener; the test reads that
        // listener straight from the activity's field.
        assertFalse(shadowOf(sensors).hasListener(activity.myAccelerometerListener));
    }
}
