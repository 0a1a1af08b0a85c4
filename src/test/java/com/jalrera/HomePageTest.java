/*
 * Checks the home screen: the four tile layouts exist, and the back key opens a dialog whose text
 * is tishi7 and whose OK button finishes the activity.
 */
package com.jalrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.jalrera.activity.HomePageActivity;
import com.jalrera.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Test
    public void homeShowsFourTilesAndBackAsksBeforeLeaving() {
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        HomePageActivity home = controller.get();
        assertNotNull(home.findViewById(R.id.homepage_relativeLayout2_01));
        assertNotNull(home.findViewById(R.id.homepage_relativeLayout2_02));
        assertNotNull(home.findViewById(R.id.homepage_relativeLayout2_03));
        assertNotNull(home.findViewById(R.id.homepage_relativeLayout2_04));

        // onKeyDown is called directly, so the dialog comes from the activity's own key handling.
        // ShadowDialog then returns the dialog shown last.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's views are found through its window, where its own layout holds textView1
        // and button_ok_mydialog.
        TextView message = (TextView) dialog.getWindow().findViewById(R.id.textView1);
        assertEquals(home.getString(R.string.tishi7), message.getText().toString());
        dialog.getWindow().findViewById(R.id.button_ok_mydialog).performClick();
        assertTrue(home.isFinishing());
    }
}
