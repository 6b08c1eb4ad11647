/*
 * Covers the search button. With no bonded device, a search starts discovery, shows a toast when
 * discovery ends empty, and adds each found device's address to the spinner. With the adapter off,
 * it says so and still lists the bonded devices. Discovery results are fed in as broadcasts sent
 * through the application.
 */
package com.bluetooth.admin.batman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    SpinnerAdapter search(MainActivity activity) {
        activity.findViewById(R.id.buttonSearchBluetooth).performClick();
        idle();
        return ((Spinner) activity.findViewById(R.id.list_bluetooth)).getAdapter();
    }

    @Test
    public void withNoBondedDeviceDiscoversAndListsWhatItFinds() {
        shadowOf(adapter).setEnabled(true);
        MainActivity activity = launch();
        SpinnerAdapter list = search(activity);
        // With nothing bonded, the search falls back to discovery on the enabled adapter.
        assertTrue(adapter.isDiscovering());

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        // Discovery finishing with nothing found gives the no-devices toast.
        assertEquals("没有搜索到设备", ShadowToast.getTextOfLatestToast());

        BluetoothDevice found = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        idle();
        // The adapter taken from the search is filled in place as devices are found.
        assertEquals(1, list.getCount());
        assertEquals("AA:BB:CC:DD:EE:01", list.getItem(0));
    }

    @Test
    public void withTheAdapterOffSaysSoAndListsBondedDevicesOnce() {
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("AA:BB:CC:DD:EE:02")));
        MainActivity activity = launch();
        search(activity);
        assertEquals("蓝牙设备未开启", ShadowToast.getTextOfLatestToast());

        SpinnerAdapter list = search(activity);
        // A second search still leaves one entry, so the bonded list is rebuilt rather than
        // appended to.
        assertEquals(1, list.getCount());
        assertEquals("AA:BB:CC:DD:EE:02", list.getItem(0));
    }
}
