package com.bluetooth.admin.batman;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {
    @Test
    public void startsInChineseAndSwitchesToEnglish() {
        MainActivity activity = launch();
        Button connect = activity.findViewById(R.id.buttonConnect);
        assertEquals("连接", connect.getText().toString());

        Spinner language = activity.findViewById(R.id.list_sel_language);
        language.setSelection(1);
        idle();
        assertEquals("Connect", connect.getText().toString());
    }
}
