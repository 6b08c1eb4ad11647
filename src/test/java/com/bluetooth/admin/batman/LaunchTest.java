/*
 * Checks how the activity looks at launch and how it switches language. The activity asks for
 * landscape and full screen, and it starts with Chinese labels and the mode1 icon. Choosing the
 * second language item relabels the connect button in English and swaps in the mode1_1 icon. The
 * idle after setSelection lets the spinner's selection callback run first.
 */
package com.bluetooth.admin.batman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {
    static int topIcon(Button button) {
        // Index 1 of the compound drawables is the top one, and its resource id names the icon.
        return shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void startsFullScreenInChineseAndSwitchesToEnglish() {
        MainActivity activity = launch();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Button connect = activity.findViewById(R.id.buttonConnect);
        Button mode1 = activity.findViewById(R.id.button_mode1);
        assertEquals("连接", connect.getText().toString());
        assertEquals(R.drawable.mode1, topIcon(mode1));

        Spinner language = activity.findViewById(R.id.list_sel_language);
        language.setSelection(1);
        idle();
        assertEquals("Connect", connect.getText().toString());
        assertEquals(R.drawable.mode1_1, topIcon(mode1));
    }
}
