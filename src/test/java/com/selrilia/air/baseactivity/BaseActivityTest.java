/*
 * Builds two sub-screens, one for each base class, and checks the shared title bar, the back
 * button and the return to the main screen on a need-pair broadcast. checkTitleBackAndDisconnect
 * does the work for both tests. It builds a fresh activity for each half, so the first one,
 * already finishing after the back click, cannot hide the result of the broadcast check.
 */
package com.selrilia.air.baseactivity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.activitysetting.ColorPickerWheel;
import com.selrilia.air.activitysetting.LanguageSwitchActivity;
import com.selrilia.teldevio428.R;

import host.NoExit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The title bar and the way back of the sub-screens, through one screen of each base. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Before
    public void setUp() {
        NoExit.install();
    }

    /**
     * Takes the activity class and the string resource its title must show. The expected title is
     * resolved through the built activity itself, so the check compares against that activity's
     * current resources.
     */
    private static void checkTitleBackAndDisconnect(Class<? extends Activity> type, int title) {
        Activity first = Robolectric.buildActivity(type).setup().get();
        assertEquals(first.getString(title), ((TextView) first.findViewById(R.id.public_title)).getText().toString());
        first.findViewById(R.id.public_back_btn).performClick();
        assertTrue(first.isFinishing());

        Activity second = Robolectric.buildActivity(type).setup().get();
        second.sendBroadcast(new Intent("com.ma.ACTION_GATT_NEED_PAIR"));
        // sendBroadcast delivers on the main looper, so the looper must be idled before the screen
        // can have finished and started BtnMainActivity.
        ShadowLooper.idleMainLooper();
        assertTrue(second.isFinishing());
        assertEquals(BtnMainActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void baseActivityTitleBackAndReturnToMain() {
        checkTitleBackAndDisconnect(LanguageSwitchActivity.class, R.string.str_language_title);
    }

    @Test
    public void baseNormalActivityTitleBackAndReturnToMain() {
        checkTitleBackAndDisconnect(ColorPickerWheel.class, R.string.aty_color);
    }
}
