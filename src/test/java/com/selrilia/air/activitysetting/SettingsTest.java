/*
 * Drives the settings screens under Robolectric against an AirController from Host.attach,
 * checking both the frames the app writes and the controller's resulting fields. start resets the
 * program's static state, attaches a controller with a chosen firmware and launches the app
 * through a GuideRig until the main screen shows and hasError is set. open starts a default
 * program on first use, goes through the settings menu into one row, and records in mark how many
 * frames had arrived, so that sent looks only at later frames. touch, tap, drag, tapPath and turn
 * build raw touch events at points computed from a view's size, while a few tests build single
 * views to check layout and drawing edge cases.
 */
package com.selrilia.air.activitysetting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.ble.protocol.BleCommands;
import app.dialog.DeviceListDialog;
import app.ui.adapter.ColorListAdapter;
import app.ui.util.FeatureChecker;

import com.selrilia.air.ColorWheel.WheelColorPickGroup;
import com.selrilia.air.GM.GuideRig;
import com.selrilia.air.activitymain.btnMain.BtnMainActivity;
import com.selrilia.air.drawview.BorderText;
import com.selrilia.air.drawview.RectHeightBarDebug;
import com.selrilia.air.drawview.SliderAdvance;
import com.selrilia.teldevio428.R;

import host.Host;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens, each opened from the main screen's settings menu, against the controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Stays null until start runs; open and detach use that to tell whether a program is running
     * in this test.
     */
    private GuideRig rig;
    /**
     * Number of frames the controller had received when the current screen opened. sent scans from
     * this index onward, and some tests reset it before a later step so that only frames from that
     * step count.
     */
    private int mark;

    /** Starts the program from its launcher beside a controller with this firmware, as GuideRig.start does. */
    private void start(int firmware) throws ReflectiveOperationException {
        // A fresh process: the statics an earlier test's program left behind start over, its
        // screens' event bus too.
        BtnMainActivity.hasError = BtnMainActivity.isConnected = BtnMainActivity.isPairing = false;
        // Empties the scan list so an earlier test's found devices don't show up in this program's
        // device list.
        DeviceListDialog.scannedDevices.clear();
        // Nulling EventBus's private defaultInstance makes the next EventBus.getDefault build a
        // new bus, so subscribers registered by an earlier test's screens get no events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // Called before launch so the web service is up when the program first reaches for its
        // client.
        Host.web();
        rig = new GuideRig();
        rig.controller = Host.attach();
        // Set before launch, so the program sees this firmware on its very first connection.
        rig.controller.firmware = firmware;
        // Written before launch so the program starts with this isFirstin state already present.
        FeatureChecker.putInt(app, "isFirstin", "state", 37);
        rig.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The main screen with hasError set is the settled point that open and the tests start
        // from.
        rig.until(() -> rig.current instanceof BtnMainActivity && BtnMainActivity.hasError);
    }

    @After
    public void detach() {
        // rig is still null in tests that never call start or open, such as those that build
        // single views.
        if (rig != null) rig.controller.detach();
    }

    /** Opens the settings menu with the main screen's button, then one of its rows. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(int row) throws ReflectiveOperationException {
        // Only the first open in a test starts a default program with firmware A4. Tests that need
        // another firmware or preset device values call start themselves first.
        if (rig == null) start(0xA4);
        rig.current.findViewById(R.id.imv_setting).performClick();
        // Lets the settings menu show before its row is clicked.
        rig.run(100);
        rig.current.findViewById(row).performClick();
        // Lets the screen open and finish its first exchange with the device, so frames written
        // while opening come before mark and sent ignores them.
        rig.run(1500);
        mark = rig.controller.received().size();
        // The caller's assignment picks T. A wrong screen type fails with a ClassCastException at
        // the caller, not here.
        return (T) rig.current;
    }

    private String text(int id) {
        return ((TextView) rig.current.findViewById(id)).getText().toString();
    }

    /** True when the app wrote this frame since the screen opened (mark). */
    private boolean sent(byte[] frame) {
        // Frames are compared by content with Arrays.equals, so a fresh array such as a
        // BleCommands constant matches a written frame with the same bytes.
        List<byte[]> received = rig.controller.received();
        for (byte[] f : received.subList(mark, received.size())) {
            if (Arrays.equals(f, frame)) return true;
        }
        return false;
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at half the view's height, with the down time and event time both
        // now and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    /** The x of a slider's mark, with the slider's own spacing. */
    private static float mark(SliderAdvance slider, int count, int index) {
        // The margin uses integer division before the float factor: for a 480-pixel-wide display,
        // 480 * 12 / 720 is 8, times 2.9 gives 23.2.
        float margin = (slider.getResources().getDisplayMetrics().widthPixels * 12 / 720) * 2.9f;
        // Marks are spaced evenly between the two margins. With width 480, margin 23.2, count 5
        // and index 2: 23.2 + 2 * (480 - 46.4) / 4 = 240, the centre.
        return margin + index * (slider.getWidth() - 2 * margin) / (count - 1);
    }

    private static void tap(SliderAdvance slider, int count, int index) {
        // A tap is a down and an up at the same x, with no move in between.
        touch(slider, MotionEvent.ACTION_DOWN, mark(slider, count, index));
        touch(slider, MotionEvent.ACTION_UP, mark(slider, count, index));
    }

    /**
     * Marks are always computed for 19 positions; on the pressure maximum slider the assertions
     * put mark 4 at 150 psi and mark 8 at 170, 5 psi a mark.
     */
    private static void drag(SliderAdvance slider, int from, int to) {
        touch(slider, MotionEvent.ACTION_DOWN, mark(slider, 19, from));
        touch(slider, MotionEvent.ACTION_MOVE, mark(slider, 19, to));
        touch(slider, MotionEvent.ACTION_UP, mark(slider, 19, to));
    }

    private void alias(String alias) {
        // The alias row opens a dialog. Its EditText is filled, then the confirm button is found
        // by its text and clicked.
        rig.current.findViewById(R.id.tx_alias).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_alias)).setText(alias);
        GuideRig.clickInDialog(rig.current.getString(R.string.str_debug_confirm));
        // Lets the alias reach its store and any toast show before the caller checks.
        rig.run(100);
    }

    @Test
    public void bleScreenShowsTheNameAndKeepsTheAliasOnThePhone() throws Exception {
        open(R.id.seting_ble);
        // The controller's default name, as the Bluetooth screen reads it from the device.
        assertEquals("Magic-Air-01", text(R.id.bleNameField));
        alias("Van7");
        assertEquals("Van7", text(R.id.tx_alias));
        // With firmware A4 the alias lives in the app's stored settings for this device; the
        // controller's own name is left as it was.
        assertEquals("Van7", FeatureChecker.getString(rig.current, "alias", "Magic-Air-01m", ""));
        assertEquals("Magic-Air-01", rig.controller.name);
    }

    @Test
    public void bleScreenStoresTheAliasInTheDeviceThatSupportsIt() throws Exception {
        // Started with A5 before open, so open does not start a default A4 program.
        start(0xA5);
        // The device's firmware (35 6B) tells the app it keeps the alias itself.
        rig.until(() -> FeatureChecker.isSupported(rig.current));
        open(R.id.seting_ble);
        alias("Van7");
        assertEquals("Van7", rig.controller.name);
        // After 3 s the main screen opens to find the renamed device. The new link gets the
        // query burst again, which tells the app that the device keeps the alias.
        mark = rig.controller.received().size();
        // The new link is only ready once the query burst has been written again, after the reset
        // mark, and the support flag has been set once more.
        rig.until(() -> rig.current instanceof BtnMainActivity && sent(BleCommands.FIRST_REQUEST)
                && FeatureChecker.isSupported(rig.current));
        open(R.id.seting_ble);
        alias("Van8");
        // A second rename made after the reconnect still goes to the device.
        assertEquals("Van8", rig.controller.name);
    }

    @Test
    public void aliasRules() throws Exception {
        BleActivity ble = open(R.id.seting_ble);
        // Each case pairs an alias with the toast it must raise: empty, eight characters, one with
        // a space, and one Chinese character.
        String[][] cases = {{"", ble.getString(R.string.str_alias_empty)},
                {"Van12345", ble.getString(R.string.str_alias_limit)},
                {"a b", "输入字符格式错误（暂不支持中文）"}, {"车", "输入字符格式错误（暂不支持中文）"}};
        for (String[] c : cases) {
            alias(c[0]);
            // The alias itself is the assertion message, so a failure names the rejected input.
            assertEquals(c[0], c[1], GuideRig.toast());
        }
        // None of the rejected aliases reached the device.
        assertEquals("Magic-Air-01", rig.controller.name);
    }

    @Test
    public void clearPairingSearchesForANewDevice() throws Exception {
        open(R.id.seting_ble);
        rig.current.findViewById(R.id.btnClear).performClick();
        // peekNextStartedActivity leaves the intent queued and only reads it; the extra tells the
        // main screen to search for a new device.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("newDevice", main.getStringExtra("newDevice"));
        assertTrue(BtnMainActivity.isPairing);
        assertFalse(BtnMainActivity.hasError);
    }

    @Test
    public void colourScreenShowsTheDeviceAndSetsLedBrightnessAndColour() throws Exception {
        start(0xA4);
        // Device values are set after start but before open, so the colour screen reads them as it
        // opens; brightness 0x33 shows as the led_zhong string.
        rig.controller.brightness = 0x33;
        rig.controller.ledOn = false;
        ColorPickerWheel colour = open(R.id.seting_personality_seting_btn);
        assertEquals(colour.getString(R.string.led_zhong), text(R.id.kzq_value));
        colour.findViewById(R.id.mcu_led_opt).performClick();
        // Taps the fourth of four marks on the brightness slider.
        tap(colour.findViewById(R.id.slideSelectViewc), 4, 3);
        AdapterView<?> grid = colour.findViewById(R.id.grid_view);
        // Clicks grid position 1 without a child view, which picks the second preset.
        grid.performItemClick(null, 1, 0);
        rig.run(500);
        assertTrue(rig.controller.ledOn);
        // 0x35 is the brightness byte the device holds after the tap on the last mark.
        assertEquals(0x35, rig.controller.brightness);
        // Without full RGB (firmware A4) a preset goes out as channel on/off flags.
        assertArrayEquals(new int[]{0, 0, 1}, rig.controller.colour);
    }

    /** Taps the wheel's centre button at a point of its 100 x 100 drawing. */
    private static void tapPath(View view, float x, float y) {
        // The drawing is a 100 by 100 square scaled to the smaller side and centred. For a 200 x
        // 100 view the scale is 1, so x = 10 lands at 50 + 10 = 60 pixels.
        float scale = Math.min(view.getWidth(), view.getHeight()) / 100f;
        float px = (view.getWidth() - 100 * scale) / 2 + x * scale, py = (view.getHeight() - 100 * scale) / 2 + y * scale;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, px, py, 0));
    }

    @Test
    public void colourWheelSendsItsColourInTheM1AndM2Modes() throws Exception {
        start(0xA5);
        // Waits until the A5 device has told the app it supports full RGB, since the wheel is
        // reached only then.
        rig.until(() -> FeatureChecker.supportsRgb(rig.current));
        ColorPickerWheel colour = open(R.id.seting_personality_seting_btn);
        // The preview opens the presets; their last cell turns the card to the wheel.
        colour.findViewById(R.id.id_custome_imageView).performClick();
        rig.run(100);
        ((GridView) colour.findViewById(R.id.grid_view)).getChildAt(7).findViewById(R.id.imvMore).performClick();
        rig.run(1000);
        View back = colour.findViewById(R.id.wheel_back);
        // The left side of the centre button picks M1, which the device records as chroma 49; the
        // right side, tapped below, gives 51.
        tapPath(back, 10, 50);
        // A quarter turn of the wheel picks a colour, sent in M1: white as the second colour.
        View wheel = colour.findViewById(R.id.wheel_color);
        long now = SystemClock.uptimeMillis();
        // Down near the top centre and up at the right edge's middle: a quarter turn clockwise.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, wheel.getWidth() - 10, wheel.getHeight() / 2f - 1, 0));
        rig.run(500);
        assertEquals(49, rig.controller.chroma);
        assertArrayEquals(new int[]{255, 255, 255}, rig.controller.colour2);
        tapPath(back, 90, 50);
        rig.run(500);
        assertEquals(51, rig.controller.chroma);
    }

    /** The grid may hand a cell back for any position of the same view type: each shows its own preset. */
    @Test
    public void colourPresetCellsShowTheirOwnColourWhenReused() throws Exception {
        start(0xA5);
        rig.until(() -> FeatureChecker.isSupported(rig.current));
        ColorPickerWheel colour = open(R.id.seting_personality_seting_btn);
        GridView grid = colour.findViewById(R.id.grid_view);
        // The adapter is called directly so that a cell made for position p can be handed back as
        // the convert view for position q.
        ColorListAdapter cells = (ColorListAdapter) grid.getAdapter();
        int[] presets = {R.drawable.color_green, R.drawable.color_blue, R.drawable.color_red, R.drawable.color_yellow,
                R.drawable.color_cy, R.drawable.color_purpel, R.drawable.color_trans};
        for (int p = 0; p < 8; p++) {
            for (int q = 0; q < 8; q++) {
                // Only cells of the same view type are ever reused, so other pairs are skipped.
                if (cells.getItemViewType(p) != cells.getItemViewType(q)) continue;
                // Asks for q's view while giving it p's freshly built cell to reuse.
                View cell = cells.getView(q, cells.getView(p, null, grid), grid);
                if (q == 7) assertNotNull(cell.findViewById(R.id.imvMore));
                else assertEquals(presets[q], shadowOf(((ImageView) cell).getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void advancedScreenShowsAndSetsTheSensitivity() throws Exception {
        start(0xA4);
        // Raw 0x64 is shown as LV2, as the next assertion checks.
        rig.controller.sensitivity = 0x64;
        GjsetingActivity gj = open(R.id.seting_gj_seting_btn);
        assertEquals("LV2", text(R.id.id_gj_sensitive_text_value));
        // The last of five marks is LV5: the frame SENS_LV5 is written, and the device then holds
        // 5.
        tap(gj.findViewById(R.id.slideSelectView_sen), 5, 4);
        rig.run(300);
        assertTrue(sent(BleCommands.SENS_LV5));
        assertEquals(5, rig.controller.sensitivity);
        assertEquals("LV5", text(R.id.id_gj_sensitive_text_value));
    }

    @Test
    public void advancedScreenTakesASensitivityAboveTheSliderAndMovesOn() throws Exception {
        start(0xA4);
        // Raw 0x03 reads as LV7, a level above the slider's five dots.
        rig.controller.sensitivity = 0x03;
        GjsetingActivity gj = open(R.id.seting_gj_seting_btn);
        assertEquals("LV7", text(R.id.id_gj_sensitive_text_value));
        // A tap between the second and third dots settles on the dot the report chose: the last.
        tap(gj.findViewById(R.id.slideSelectView_sen), 9, 3);
        rig.run(300);
        assertEquals("LV5", text(R.id.id_gj_sensitive_text_value));
    }

    @Test
    public void sensitivitySliderMovesOnlyFromItsThumbAfterADrag() throws Exception {
        start(0xA4);
        rig.controller.sensitivity = 0x64;
        SliderAdvance slider = ((GjsetingActivity) open(R.id.seting_gj_seting_btn)).findViewById(R.id.slideSelectView_sen);
        // The thumb sits on dot 1 (LV2), so this press lands on it and the drag to dot 3 settles
        // at LV4.
        touch(slider, MotionEvent.ACTION_DOWN, mark(slider, 5, 1));
        touch(slider, MotionEvent.ACTION_MOVE, mark(slider, 5, 3));
        touch(slider, MotionEvent.ACTION_UP, mark(slider, 5, 3));
        rig.run(300);
        assertEquals("LV4", text(R.id.id_gj_sensitive_text_value));
        // A press between the first two dots, far from the thumb, then slid to the first dot.
        touch(slider, MotionEvent.ACTION_DOWN, mark(slider, 9, 1));
        touch(slider, MotionEvent.ACTION_MOVE, mark(slider, 5, 0));
        touch(slider, MotionEvent.ACTION_UP, mark(slider, 5, 0));
        rig.run(300);
        // A press that did not start on the thumb moves nothing, so the level stays LV4.
        assertEquals("LV4", text(R.id.id_gj_sensitive_text_value));
    }

    /** A finger's tap: the toggles act only on a pressed button. */
    private void press(int id) {
        View button = rig.current.findViewById(id);
        // The pressed state is set around the click and cleared after it, as a finger would leave
        // it.
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
        // Gives the written frame time to reach the device and its reply time to come back before
        // the caller asserts.
        rig.run(500);
    }

    @Test
    public void advancedScreenSwitchesRunModeAndBatteryProtection() throws Exception {
        open(R.id.seting_gj_seting_btn);
        press(R.id.gj_runing_model_btn);
        // The run mode button switches the device to start on ignition.
        assertTrue(rig.controller.ignitionStart);
        press(R.id.gj_vol_switch);
        // The first press turns battery protection off, which the device records as 0.
        assertEquals(0, rig.controller.voltageProtect);
        press(R.id.gj_vol_switch);
        // 13 V, as the device reports it back.
        assertEquals(0xe3, rig.controller.voltageProtect);
        assertEquals("Battery protection(13V)", text(R.id.tv_vol));
    }

    @Test
    public void advancedScreenSwitchesSemiAuto() throws Exception {
        GjsetingActivity gj = open(R.id.seting_gj_seting_btn);
        // A single press turns semi-auto off on a device where it was on.
        press(R.id.gj_adjust_toggle);
        // Off: the device levels at LV5 and the slider is locked there.
        assertFalse(rig.controller.semiAuto);
        assertEquals(5, rig.controller.sensitivity);
        assertEquals("LV5", text(R.id.id_gj_sensitive_text_value));
        press(R.id.gj_adjust_toggle);
        assertTrue(rig.controller.semiAuto);
        // The second press turns it back on, and the toggle shows that state.
        assertTrue(((ToggleButton) gj.findViewById(R.id.gj_adjust_toggle)).isChecked());
    }

    @Test
    public void heightDebugMovesWhileHeldAndShowsTheHeights() throws Exception {
        HeightDebug debug = open(R.id.seting_height_debug);
        // Raw 129 of 26..232 is half way: 49 on the screen.
        assertEquals("49", text(R.id.tv_left_up_height));
        View up = debug.findViewById(R.id.id_simple_base_up1);
        // Held for a second: the corner keeps rising until the up event makes the app send STOP.
        touch(up, MotionEvent.ACTION_DOWN, 10);
        rig.run(1000);
        touch(up, MotionEvent.ACTION_UP, 10);
        rig.run(1000);
        assertTrue(sent(BleCommands.BASE_UP_1));
        assertTrue(sent(BleCommands.STOP));
        // 129 was the starting raw height, so any larger value means the corner rose.
        assertTrue(rig.controller.heights[0] > 129);
        assertTrue(Integer.parseInt(text(R.id.tv_left_up_height)) > 49);
    }

    @Test
    public void heightDebugSendsACornerCommandAfterTheWarning() throws Exception {
        HeightDebug debug = open(R.id.seting_height_debug);
        View corner = debug.findViewById(R.id.front_left);
        // Each corner is hit-tested against its own image: a see-through rear-right one does not matter here.
        ((ImageView) debug.findViewById(R.id.rear_right)).setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The corner's position in the window is taken so the touch can be sent through the decor
        // view, where window hit-testing routes it.
        int[] at = new int[2];
        corner.getLocationInWindow(at);
        // A touch on the hidden corner button shows the corner buttons.
        View window = debug.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        // Until the hidden button is touched the corner buttons cannot be clicked; afterwards they
        // can.
        assertTrue(corner.isClickable());
        corner.performClick();
        // The click alone only raises the warning, so no corner frame has been written yet.
        assertFalse(sent(BleCommands.FRONT_LEFT));
        GuideRig.clickInDialog(debug.getString(R.string.str_debug_confirm));
        rig.run(100);
        assertTrue(sent(BleCommands.FRONT_LEFT));
    }

    @Test
    public void heightDebugShowsDashesForACornerWithoutSignal() throws Exception {
        start(0xA4);
        // A height byte of 255 is how the device marks a corner without signal; the screen shows
        // "--".
        rig.controller.heights[3] = 255;
        open(R.id.seting_height_debug);
        assertEquals("--", text(R.id.tv_right_down_height));
    }

    @Test
    public void heightModesShowWhatTheDeviceHasSavedAndOpenTheModeScreen() throws Exception {
        start(0xA4);
        // Mode 3 has no saved heights, so its button opens the mode screen with button_s false.
        rig.controller.modeHeights[2] = null;
        SimpleModeSetting modes = open(R.id.seting_height_model_btn);
        modes.findViewById(R.id.id_simple_1).performClick();
        // getNextStartedActivity removes this intent from the queue, so the later peek sees the
        // one for mode 3.
        Intent one = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1, one.getIntExtra("button", 0));
        assertTrue(one.getBooleanExtra("button_s", false));
        modes.findViewById(R.id.id_simple_3).performClick();
        Intent three = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(3, three.getIntExtra("button", 0));
        assertFalse(three.getBooleanExtra("button_s", true));
    }

    @Test
    public void heightModeScreenSavesTheModeAndGoesBack() throws Exception {
        start(0xA4);
        rig.controller.modeHeights[2] = null;
        SimpleModeSetting modes = open(R.id.seting_height_model_btn);
        modes.findViewById(R.id.id_simple_3).performClick();
        rig.run(1000);
        HeightTestt mode = (HeightTestt) rig.current;
        int[] heights = {100, 110, 120, 130};
        // The device's heights change after the mode screen opens; the following run gives the
        // screen time to read them.
        System.arraycopy(heights, 0, rig.controller.heights, 0, 4);
        rig.run(1500);
        mode.findViewById(R.id.height_save).performClick();
        rig.run(500);
        assertArrayEquals(heights, rig.controller.modeHeights[2]);
        assertEquals("Mode 3 saved", GuideRig.toast());
        // The mode screen finishes itself after saving.
        assertTrue(mode.isFinishing());
        // Back to the height modes screen that opened it: no second one is started.
        assertSame(mode, rig.current);
    }

    @Test
    public void heightModeScreenMovesWhileHeld() throws Exception {
        SimpleModeSetting modes = open(R.id.seting_height_model_btn);
        modes.findViewById(R.id.id_simple_1).performClick();
        rig.run(1000);
        View up = rig.current.findViewById(R.id.id_simple_base_up1);
        touch(up, MotionEvent.ACTION_DOWN, 10);
        rig.run(1000);
        touch(up, MotionEvent.ACTION_UP, 10);
        rig.run(500);
        // Sampled half a second after release. A second later the height must be the same, which
        // shows the corner stopped.
        int held = rig.controller.heights[0];
        rig.run(1000);
        assertTrue(sent(BleCommands.BASE_UP_1));
        assertTrue(sent(BleCommands.STOP));
        assertTrue(held > 129);
        assertEquals(held, rig.controller.heights[0]);
    }

    @Test
    public void versionScreenShowsTheDeviceNumberAndVersions() throws Exception {
        start(0xA4);
        // Waits until the app has stored the device's version, so the version screen has something
        // to show.
        rig.until(() -> !FeatureChecker.getString(rig.current, "MagicVer", "MagicVer", "").isEmpty());
        open(R.id.seting_version_text_btn);
        assertEquals("20261217", text(R.id.tx_deviceNum));
        assertEquals("1.1/2.0", text(R.id.tx_BleNum));
        assertEquals("1.4", text(R.id.tx_firmware));
    }

    @Test
    public void pressureScreenReadsAndSavesTheRange() throws Exception {
        start(0xA4);
        // Raw 110 and 127 are 150 and 180 psi.
        rig.controller.pressureMin = 110;
        rig.controller.pressureMax = 127;
        YlscroperActivity pressure = open(R.id.seting_yl_scroper_btn);
        assertEquals("150", text(R.id.yl_minivalue_text_show));
        assertEquals("180", text(R.id.yl_maxvalue_text_show));
        // The maximum's thumb is at mark 10 (180 psi); dragging it two marks raises it by 10 psi.
        drag(pressure.findViewById(R.id.slideSelectViewD), 10, 12);
        // The range is written to the device only when the pump save view is clicked.
        pressure.findViewById(R.id.id_pump_sv).performClick();
        rig.run(300);
        assertEquals("190", text(R.id.yl_maxvalue_text_show));
        // 190 psi is raw 132.
        assertEquals(132, rig.controller.pressureMax);
        // Saving the maximum leaves the minimum as it was.
        assertEquals(110, rig.controller.pressureMin);
    }

    @Test
    public void pressureRangeLimits() throws Exception {
        YlscroperActivity pressure = open(R.id.seting_yl_scroper_btn);
        // The minimum slider; the maximum is slideSelectViewD.
        SliderAdvance min = pressure.findViewById(R.id.slideSelectView);
        // The device's 130/150: raising the minimum to 145 pushes the maximum to 165.
        drag(min, 4, 7);
        assertEquals("145", text(R.id.yl_minivalue_text_show));
        assertEquals("165", text(R.id.yl_maxvalue_text_show));
        // Above 200 psi a warning asks; cancelling puts both back.
        drag(pressure.findViewById(R.id.slideSelectViewD), 7, 16);
        // The cancel button is found by its text in the latest dialog.
        GuideRig.clickInDialog(pressure.getString(R.string.str_debug_cancle));
        assertEquals("165", text(R.id.yl_maxvalue_text_show));
    }

    /** Picks a row of the language screen; the program restarts through LoadingActivity back to the main screen. */
    private Activity pickLanguage(int row) throws ReflectiveOperationException {
        LanguageSwitchActivity language = open(R.id.language_setting);
        AdapterView<?> list = language.findViewById(R.id.ab_language_switch_listview2);
        // The row's child view is passed along so the list's click handler gets the same view a
        // real tap would give it.
        list.performItemClick(list.getChildAt(row), row, 0);
        // After the restart the new main screen becomes rig.current.
        rig.until(() -> rig.current instanceof BtnMainActivity);
        return rig.current;
    }

    /** Opens the settings menu from this main screen and reads its Bluetooth row. */
    private String menuText(Activity main) {
        // rig.current is set to the given main screen so the menu opens from it, whatever screen
        // was current before.
        rig.current = main;
        main.findViewById(R.id.imv_setting).performClick();
        rig.run(100);
        // The Bluetooth row's first child is its label, which changes with the language.
        return ((TextView) ((ViewGroup) rig.current.findViewById(R.id.seting_ble)).getChildAt(0)).getText().toString();
    }

    @Test
    public void languageScreenSwitchesTheScreensToChineseAndBack() throws Exception {
        // Row 0 is the group; its children are auto, 简体中文 and English.
        Activity main = pickLanguage(2);
        assertEquals("蓝牙", menuText(main));
        // The advanced screen keeps the Chinese label's first 5 characters.
        rig.controller.voltageProtect = 0xEB;
        rig.current.findViewById(R.id.seting_gj_seting_btn).performClick();
        rig.run(1500);
        assertEquals("蓄电池保护(13.5V)", text(R.id.tv_vol));
        // Turning protection off leaves the label with no voltage.
        press(R.id.gj_vol_switch);
        assertEquals("蓄电池保护", text(R.id.tv_vol));
        // Back on the main screen before the next language pick opens the menu from it again.
        rig.current = main;
        assertEquals("Bluetooth", menuText(pickLanguage(3)));
    }

    @Test
    public void hiddenDebugScreenSendsTestFramesAndShowsTheReplies() throws Exception {
        start(0xA4);
        rig.current.findViewById(R.id.imv_setting).performClick();
        rig.run(100);
        View hide = rig.current.findViewById(R.id.btn_hide);
        long now = SystemClock.uptimeMillis();
        // A down event alone on btn_hide, followed by a long click on the version row, opens the
        // hidden debug screen.
        hide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        rig.current.findViewById(R.id.seting_version_text_btn).performLongClick();
        rig.run(500);
        GjDebugNew debug = (GjDebugNew) rig.current;
        AdapterView<?> list = debug.findViewById(R.id.debug_list);
        // mark is set by hand here because this screen is not opened through open.
        mark = rig.controller.received().size();
        list.performItemClick(list.getChildAt(0), 0, 0);
        rig.run(300);
        assertTrue(sent(BleCommands.PACKET_363431));
        // The debug screen lists the device's reply as comma-separated hex bytes.
        assertTrue(text(R.id.debug_replies).startsWith("50,07,36,40,34,31,41"));
    }

    @Test
    public void bleScreenOpensWithoutAConnection() {
        // With no Bluetooth connection and no error, the screen is built directly and must still
        // open.
        BtnMainActivity.bleConnection = null;
        BtnMainActivity.hasError = false;
        BleActivity ble = Robolectric.buildActivity(BleActivity.class).setup().get();
        assertEquals("N/A", ((TextView) ble.findViewById(R.id.tx_alias)).getText().toString());
    }

    @Test
    public void colourScreenTakesAStatusFrameTooShortForTheColour() throws Exception {
        start(0xA4);
        rig.controller.brightness = 0x33;
        ColorPickerWheel colour = open(R.id.seting_personality_seting_btn);
        // 33 7C 32 of 12 bytes: the flags in 8..10 but no byte 12.
        rig.controller.send(new byte[]{0x50, 0x0C, 0x33, 0x7C, 0x32, 0, 0, 0, 1, 0, 1, 0x41});
        rig.run(300);
        // The short frame is ignored: the screen keeps the brightness label it showed on opening.
        assertEquals(colour.getString(R.string.led_zhong), text(R.id.kzq_value));
    }

    @Test
    public void advancedAndVersionScreensDropAPartialFrame() {
        // The first two bytes of a frame.
        byte[] frame = {0x50, 0x07};
        // Both handlers are static. The test passes as long as neither throws on a two-byte frame.
        GjsetingActivity.onDataReceived(frame);
        VersionAty.onDataReceived(frame);
    }

    /** Builds a height screen beside the device with its front-left corner at the lowest, then leaves it. */
    private void blinkStopsOnLeaving(ActivityController<? extends Activity> screen) throws Exception {
        TextView label = screen.get().findViewById(R.id.tv_left_up_height);
        // The corner out of range blinks red.
        rig.until(() -> label.getCurrentTextColor() == Color.RED);
        // Leaving runs the screen through pause, stop and destroy before the label is recoloured.
        screen.pause().stop().destroy();
        label.setTextColor(Color.BLUE);
        rig.run(2000);
        // Two seconds later the label is still blue, so nothing went on blinking it after the
        // screen was destroyed.
        assertEquals(Color.BLUE, label.getCurrentTextColor());
    }

    @Test
    public void heightScreensStopBlinkingWhenLeft() throws Exception {
        start(0xA4);
        // 26 is the bottom of the 26..232 raw range, the lowest the front-left corner can be.
        rig.controller.heights[0] = 26;
        blinkStopsOnLeaving(Robolectric.buildActivity(HeightDebug.class).setup());
        // The mode screen needs a button extra; 1 opens the first mode, as from the height modes
        // screen.
        Intent mode = new Intent(RuntimeEnvironment.getApplication(), HeightTestt.class).putExtra("button", 1);
        blinkStopsOnLeaving(Robolectric.buildActivity(HeightTestt.class, mode).setup());
    }

    /** Touches the colour wheel this many degrees clockwise from its top, a third of its width from its centre. */
    private static void turn(View wheel, int action, double degrees) {
        // Clockwise from the top means x grows with the sine and y falls with the cosine. On a
        // 300-pixel wheel r is 90, so 90 degrees gives (cx + 90, cy).
        double a = Math.toRadians(degrees), r = wheel.getWidth() * 0.3;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                (float) (wheel.getWidth() / 2f + r * Math.sin(a)), (float) (wheel.getHeight() / 2f - r * Math.cos(a)), 0));
    }

    @Test
    public void colourWheelTurnedQuicklyNearlyAFullTurnPicksAColour() throws Exception {
        start(0xA5);
        rig.until(() -> FeatureChecker.supportsRgb(rig.current));
        ColorPickerWheel colour = open(R.id.seting_personality_seting_btn);
        colour.findViewById(R.id.id_custome_imageView).performClick();
        rig.run(100);
        ((GridView) colour.findViewById(R.id.grid_view)).getChildAt(7).findViewById(R.id.imvMore).performClick();
        rig.run(1000);
        tapPath(colour.findViewById(R.id.wheel_back), 10, 50);
        // From just above the left edge clockwise round to just below it; the last stroke is quick,
        // and the finger lifts while the wheel still swings past the full turn.
        View wheel = colour.findViewById(R.id.wheel_color);
        ShadowChoreographer.setPaused(true); // animation frames follow the clock
        turn(wheel, MotionEvent.ACTION_DOWN, -89);
        turn(wheel, MotionEvent.ACTION_MOVE, 0);
        rig.run(100);
        turn(wheel, MotionEvent.ACTION_MOVE, 91);
        rig.run(100);
        turn(wheel, MotionEvent.ACTION_MOVE, 269);
        View ring = ((ViewGroup) wheel).getChildAt(0);
        // Steps the looper 5 ms at a time, at most 20 times, until the ring has swung past 362
        // degrees, so the finger lifts mid-swing.
        for (int i = 0; i < 20 && ring.getRotation() < 362; i++) ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
        turn(wheel, MotionEvent.ACTION_UP, 269);
        rig.run(500);
        // A colour from just before red's end of the ring, sent in M1.
        assertEquals(49, rig.controller.chroma);
        // Red at full, green at zero and some blue: a colour just before red's end of the ring.
        assertEquals(255, rig.controller.colour[0]);
        assertEquals(0, rig.controller.colour[1]);
        assertTrue(rig.controller.colour[2] > 0);
    }

    @Test
    public void colourWheelLaidOutWithoutWidthDoesNotFail() {
        WheelColorPickGroup wheel = new WheelColorPickGroup(RuntimeEnvironment.getApplication());
        // Measured at zero width and 200 tall, then laid out the same.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 0, 200);
        // The ring child is laid out at width 0 without failing.
        assertEquals(0, wheel.getChildAt(0).getWidth());
    }

    @Test
    public void chromaBadgeWithoutItsLabelDraws() {
        BorderText badge = new BorderText(RuntimeEnvironment.getApplication());
        badge.layout(0, 0, 480, 168);
        // Drawn with no label ever set; the test passes if drawing completes and the badge keeps
        // its 480-pixel width.
        badge.draw(new Canvas(Bitmap.createBitmap(480, 168, Bitmap.Config.ARGB_8888)));
        assertEquals(480, badge.getWidth());
    }

    @Test
    public void brightnessSliderReportsTheTappedDot() throws Exception {
        ColorPickerWheel colour = open(R.id.seting_personality_seting_btn);
        SliderAdvance level = colour.findViewById(R.id.slideSelectViewc);
        tap(level, 4, 1);
        // Index 1 of four marks is reported as position 1.
        assertEquals(1, level.getCurrentPosition());
    }

    @Test
    public void pressureSliderKeepsItsDotWhenResized() throws Exception {
        YlscroperActivity pressure = open(R.id.seting_yl_scroper_btn);
        // The device's maximum, 150 psi, on a slider that its parent lays out narrower.
        SliderAdvance max = pressure.findViewById(R.id.slideSelectViewD);
        // The parent lays the slider out at three quarters of its width. Since mark reads
        // getWidth, the drag below uses the new spacing.
        max.getLayoutParams().width = max.getWidth() * 3 / 4;
        max.requestLayout();
        rig.run(100);
        drag(max, 4, 8);
        // From 150 at mark 4 to mark 8 is 170, so the dots follow the new width.
        assertEquals("170", text(R.id.yl_maxvalue_text_show));
    }

    @Test
    public void sliderSetBeforeItsFirstLayoutShowsThatDot() {
        // A plain Activity that is never set up is enough as a context for a lone slider.
        Activity screen = Robolectric.buildActivity(Activity.class).get();
        SliderAdvance slider = new SliderAdvance(screen);
        new FrameLayout(screen).addView(slider);
        // Taps are turned off, so only a drag that starts on the thumb can move the slider.
        slider.setClickEnable(false);
        // -1 until onSettled reports an index.
        int[] settled = {-1};
        slider.setOnSelectChangeListener(new SliderAdvance.SimpleOnSelectChangeListener() {
            @Override
            public void onSettled(int index) {
                settled[0] = index;
            }
        });
        // Set before the slider has any size; the position must hold once it is laid out.
        slider.setCurrentPosition(3);
        slider.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 600, 100);
        // Gives any work posted during layout 200 ms to run before the touches.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Only the thumb drags (taps are off): it sits on dot 3.
        touch(slider, MotionEvent.ACTION_DOWN, mark(slider, 5, 3));
        touch(slider, MotionEvent.ACTION_MOVE, mark(slider, 5, 4));
        touch(slider, MotionEvent.ACTION_UP, mark(slider, 5, 4));
        assertEquals(4, settled[0]);
    }

    @Test
    public void sliderTakesAThemedContext() {
        Application app = RuntimeEnvironment.getApplication();
        SliderAdvance slider = new SliderAdvance(new ContextThemeWrapper(app, R.style.AppTheme));
        slider.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // With no width limit the slider measures to the full display width.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, slider.getMeasuredWidth());
    }

    /** Where a height bar draws its first marker. */
    private static float firstMarkerTop(View bar) {
        // NaN until the first drawBitmap call, so the result stays NaN if the bar draws no marker.
        float[] top = {Float.NaN};
        // A Canvas subclass that records the y of the first bitmap drawn and draws nothing.
        bar.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float y, Paint paint) {
                if (Float.isNaN(top[0])) top[0] = y;
            }
        });
        return top[0];
    }

    @Test
    public void heightDebugBarKeepsItsTravelUnderAnotherMax() throws Exception {
        HeightDebug debug = open(R.id.seting_height_debug);
        RectHeightBarDebug bar = debug.findViewById(R.id.rect_height);
        // Progress 99 and, after setMax(50), progress 50 both make a full bar. Their first markers
        // must sit within half a pixel of each other.
        bar.setProgress(99);
        float full = firstMarkerTop(bar);
        // A full bar is a full bar whatever its max.
        bar.setMax(50);
        bar.setProgress(50);
        assertEquals(full, firstMarkerTop(bar), 0.5f);
    }
}
