/*
 * Drives a whole connection against Robolectric's shadow Bluetooth. The car is a bonded shadow
 * device whose socket the service also gets, so what the service writes can be read from its
 * output sink, and bytes fed into its input reach the service's reader thread. chooseCarAndConnect
 * clicks through the UI, then builds and starts MyService by hand, because Robolectric only
 * records startService calls. The reader thread is a real thread, so waitFor keeps polling and
 * draining the looper until the UI shows the expected state.
 */
package com.bluetooth.admin.batman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The link to the car through MyService, with Robolectric's shadow socket as the car. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends AppTest {
    static final String CAR = "00:11:22:33:44:55";

    BluetoothSocket carSocket;
    MainActivity activity;
    Button connect;

    @Before
    public void bondCarAndLaunch() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice car = adapter.getRemoteDevice(CAR);
        // Enabled and bonded, so the search in chooseCarAndConnect lists exactly this device at
        // position 0.
        shadowOf(adapter).setBondedDevices(Collections.singleton(car));
        // The shadow device hands every caller the same socket: this one is the service's too.
        carSocket = car.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        activity = launch();
        connect = activity.findViewById(R.id.buttonConnect);
    }

    /** Searches, chooses the car and clicks connect; runs the service the click started. */
    void chooseCarAndConnect() {
        activity.findViewById(R.id.buttonSearchBluetooth).performClick();
        ((Spinner) activity.findViewById(R.id.list_bluetooth)).setSelection(0);
        idle();
        connect.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CAR, started.getStringExtra("Mac"));
        // Building the service with the recorded intent runs onCreate and then onStartCommand
        // (flags 0, startId 1), which starts the real connect-and-read thread.
        Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 tries 20 ms apart, about five seconds in all; each try idles the looper so
        // broadcasts from the reader thread reach the activity before the check.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Fails if the time ran out before the condition held.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void connectsDrivesReadsDistanceAndDisconnects() throws Exception {
        // Pausing and resuming leaves one status receiver, so the car's reply is shown once.
        controller.pause().resume().pause().resume();
        // Counted here so toasts shown earlier during launch do not affect the check after
        // connecting.
        int toasts = ShadowToast.shownToastCount();
        chooseCarAndConnect();
        waitFor(() -> "断开".equals(connect.getText().toString()));
        assertTrue(carSocket.isConnected());
        // Exactly one new toast, the success message, even after two pause and resume cycles.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        touch(activity.findViewById(R.id.button_run), MotionEvent.ACTION_DOWN);
        // The service writes on the main thread as the broadcast arrives, so the frame is there.
        InputStream sink = shadowOf(carSocket).getOutputStreamSink();
        // available reports everything written so far, so a single read takes the whole run frame.
        byte[] written = new byte[sink.available()];
        sink.read(written);
        assertEquals("$1,0,0,0,0,0,0,0,0,0,0,0,0#", new String(written));

        OutputStream car = shadowOf(carSocket).getInputStreamFeeder();
        // A frame with no comma after index 23 is skipped; the next one is read.
        car.write("$0,0,0,0,0,0,0,0,0,0,0,99#noise$0,0,0,0,0,0,0,0,0,0,0,37,5#".getBytes());
        car.flush();
        TextView distance = activity.findViewById(R.id.textViewCSBLEN);
        // The reader thread broadcasts each frame, and the idles inside waitFor deliver them to
        // the activity, which shows 37 from the second frame.
        waitFor(() -> "37".equals(distance.getText().toString()));

        // A click while connected disconnects: the service closes the shared socket, so the car
        // side reports it is no longer connected.
        connect.performClick();
        idle();
        assertEquals("连接", connect.getText().toString());
        assertFalse(carSocket.isConnected());
    }

    @Test
    public void failedConnectResetsTheButton() throws Exception {
        // A closed socket makes the service's connect throw, so it sends the failure toast instead
        // of the success one.
        carSocket.close();
        chooseCarAndConnect();
        // The button becomes enabled again only once the failure broadcast has been handled on the
        // main looper.
        waitFor(connect::isEnabled);
        assertEquals("连接", connect.getText().toString());
    }
}
