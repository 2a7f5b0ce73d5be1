/*
 * Drives the settings menu under Robolectric. It starts SetingsActivity with an "isauto" extra and
 * a stored new-version flag, clicks each menu row in turn and checks which activity each click
 * starts. It then checks that the hide button starts nothing and that Back returns to the main
 * screen. Started intents come from the activity's shadow, which hands each one out once, so every
 * check sees only the intent from the latest action.
 */
package com.selrilia.air.activitymain;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import app.ui.util.FeatureChecker;

import com.selrilia.air.GM.GuideOne;
import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.activitysetting.BleActivity;
import com.selrilia.air.activitysetting.ColorPickerWheel;
import com.selrilia.air.activitysetting.GjsetingActivity;
import com.selrilia.air.activitysetting.HeightDebug;
import com.selrilia.air.activitysetting.LanguageSwitchActivity;
import com.selrilia.air.activitysetting.SimpleModeSetting;
import com.selrilia.air.activitysetting.VersionAty;
import com.selrilia.air.activitysetting.YlscroperActivity;
import com.selrilia.teldevio428.R;

import host.NoExit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The settings menu: each row opens its screen, the guide row marks the rest as from settings. */
@RunWith(RobolectricTestRunner.class)
public class SetingsActivityTest {

    @Test
    public void rowsOpenTheirScreens() {
        NoExit.install();
        // The stored "hasNew" value under PASS_VERSION/isHasNew is what the visibility assert
        // below expects to turn the version tip on.
        FeatureChecker.putString(RuntimeEnvironment.getApplication(), "PASS_VERSION", "isHasNew", "hasNew");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SetingsActivity.class).putExtra("isauto", true);
        SetingsActivity settings = Robolectric.buildActivity(SetingsActivity.class, start).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_version_tip).getVisibility());
        // rows and screens are parallel arrays: rows[i] must open screens[i], so an added row
        // needs its screen at the same index.
        int[] rows = {R.id.seting_height_model_btn, R.id.seting_yl_scroper_btn, R.id.seting_gj_seting_btn,
                R.id.seting_ble, R.id.seting_guide, R.id.seting_personality_seting_btn, R.id.seting_version_text_btn,
                R.id.seting_height_debug, R.id.seting_debug, R.id.language_setting};
        Class<?>[] screens = {SimpleModeSetting.class, YlscroperActivity.class, GjsetingActivity.class,
                BleActivity.class, GuideActivity.class, ColorPickerWheel.class, VersionAty.class, HeightDebug.class,
                GuideOne.class, LanguageSwitchActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only rows from index 4 (the guide row) onward must pass isFromSetting=true; for
            // example i=3 (Bluetooth) expects false and i=4 (guide) expects true. Reading with
            // default false makes a missing extra count as false.
            assertEquals(i >= 4, next.getBooleanExtra("isFromSetting", false));
        }
        settings.findViewById(R.id.btn_hide).performClick();
        // Null here also shows the loop left no unread intent behind, because each
        // getNextStartedActivity call removed one.
        assertNull(shadowOf(settings).getNextStartedActivity());
        // A Back key-down goes straight to onKeyDown, which must start the main screen.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(BtnMainActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
