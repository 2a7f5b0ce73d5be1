/*
 * Walks the install guide's screens, GuideOne to GuideFive, on a GuideRig. The rig launches the
 * app, attaches the AirController and launches each activity the program starts. Tests act through
 * views, touch events and dialog buttons, then advance time with rig.run or rig.until. They check
 * either screen text or what the controller received or now holds: pressure limits, corner
 * heights, debug frames, saved mode heights and light colour. end resets the OkHttp client that
 * GuideRig.answer may have set, then closes the rig, destroying every screen in reverse order and
 * detaching the controller.
 */
package com.selrilia.air.GM;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.TextView;

import com.selrilia.air.ActiveCheck.irvingryan.VerifyCodeView;
import com.selrilia.air.activitymain.SetingsActivity;
import com.selrilia.air.drawview.SlideSelectView;
import com.selrilia.teldevio428.R;

import com.zhy.http.okhttp.OkHttpUtils;

import app.ui.util.TypewriterUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.controller.AirDevice;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The install guide's screens against the controller stand-in, each opened as the program opens it. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private GuideRig rig;

    @After
    public void end() {
        OkHttpUtils.initClient(null);
        if (rig != null) rig.close();
    }

    /**
     * Clicks, then waits until the rig's current screen is of the wanted class, so the caller gets
     * the screen that the click opened.
     */
    private <T> T next(Class<T> screen, View button) {
        button.performClick();
        rig.until(() -> screen.isInstance(rig.current));
        return screen.cast(rig.current);
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at x, vertically centred on the view, with the down time and the
        // event time both now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    /** Drags a pressure slider from one of its 19 marks to another (the slider's own spacing). */
    private static void drag(SlideSelectView slider, int from, int to) {
        // Integer division comes first: on a 720-pixel-wide screen 720 × 12 / 720 = 12, times 2.9
        // gives 34.8 pixels; on a 480-pixel screen it gives 8 × 2.9 = 23.2.
        float margin = (slider.getResources().getDisplayMetrics().widthPixels * 12 / 720) * 2.9f;
        // The 19 marks, 0 to 18, split the width between the two margins into 18 equal gaps, so
        // mark n sits at margin + n × spacing.
        float spacing = (slider.getWidth() - 2 * margin) / 18;
        touch(slider, MotionEvent.ACTION_DOWN, margin + from * spacing);
        touch(slider, MotionEvent.ACTION_MOVE, margin + to * spacing);
        touch(slider, MotionEvent.ACTION_UP, margin + to * spacing);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private GuideOne openGuide() {
        // Started without the accessory; the guide is then entered from the settings' debug row.
        rig = GuideRig.start(false);
        SetingsActivity settings = rig.open(SetingsActivity.class);
        return next(GuideOne.class, settings.findViewById(R.id.seting_debug));
    }

    @Test
    public void guideOneShowsTheDevicePressuresAndSendsThePreset() {
        GuideOne one = openGuide();
        // The device's 110/98 raw are 150/130 psi.
        rig.until(() -> text(one, R.id.yl_maxvalue_text_show).equals("150"));
        assertEquals("130", text(one, R.id.yl_minivalue_text_show));
        next(GuideTwo.class, one.findViewById(R.id.id_next));
        rig.run(500);
        // Preset 145 (low 115) as raw bytes.
        assertEquals(107, rig.controller.pressureMax);
        assertEquals(90, rig.controller.pressureMin);
    }

    @Test
    public void pressureLimits() {
        GuideOne one = openGuide();
        rig.until(() -> text(one, R.id.yl_maxvalue_text_show).equals("150"));
        // The rb4 choice makes seekBarView visible, which the next assert checks before any drag.
        one.findViewById(R.id.rb4).performClick();
        assertEquals(View.VISIBLE, one.findViewById(R.id.seekBarView).getVisibility());
        SlideSelectView max = one.findViewById(R.id.slideSelectViewD);
        // Max down to 135: the min follows to keep 20 below it.
        drag(max, 4, 1);
        rig.run(300);
        assertEquals("135", text(one, R.id.yl_maxvalue_text_show));
        assertEquals("115", text(one, R.id.yl_minivalue_text_show));
        // Above 200 a warning opens; cancelling restores the old max.
        drag(max, 1, 16);
        rig.run(300);
        assertTrue(GuideRig.dialogShows(one.getString(R.string.str_pressure_warnning)));
        GuideRig.clickInDialog(one.getString(R.string.str_debug_cancle));
        assertEquals("135", text(one, R.id.yl_maxvalue_text_show));
    }

    @Test
    public void guideTwoMovesCornersAndSendsDebugCommands() {
        rig = GuideRig.start(false);
        GuideTwo two = rig.open(GuideTwo.class);
        View up = two.findViewById(R.id.id_simple_base_up1);
        // A press and release on the first corner's up control, then front_left confirmed in its
        // dialog. Afterwards the controller must hold frames headed 31 63, 31 6F and 33 81 31.
        touch(up, MotionEvent.ACTION_DOWN, 1);
        touch(up, MotionEvent.ACTION_UP, 1);
        two.findViewById(R.id.front_left).performClick();
        GuideRig.clickInDialog(two.getString(R.string.str_debug_confirm));
        rig.run(300);
        // received compares the bytes after the 0x50 start and the length byte, so these are the
        // bytes from index 2 on.
        assertTrue(rig.received(0x31, 0x63));
        assertTrue(rig.received(0x31, 0x6F));
        assertTrue(rig.received(0x33, 0x81, 0x31));
    }

    /** Puts all four corners at this raw height, waits for the display, then ticks the check box. */
    private void tick(GuideTwo two, int height) {
        Arrays.fill(rig.controller.heights, height);
        rig.run(3000);
        two.findViewById(R.id.id_check).performClick();
        rig.run(300);
    }

    /** GuideTwo with the lowest check, then the highest check passed. */
    private GuideTwo checked(GuideTwo two) {
        // Raw 50 passes the lowest check: the prompt turns to the height prompt and the box
        // unticks, ready for the highest check at 200.
        tick(two, 50);
        rig.until(() -> text(two, R.id.tipText).equals(two.getString(R.string.str_gm_two_height))
                && !((Checkable) two.findViewById(R.id.id_check)).isChecked());
        tick(two, 200);
        return two;
    }

    @Test
    public void lowestThenHighestCheck() {
        rig = GuideRig.start(false);
        GuideTwo two = rig.open(GuideTwo.class);
        // Not at the bottom: the error list opens and the prompt stays.
        tick(two, 129);
        assertTrue(GuideRig.dialogShows(two.getString(R.string.str_gm_rr_low)));
        assertEquals(two.getString(R.string.str_gm_two_Low), text(two, R.id.tipText));
        // Confirms the error dialog away before checked retries the lowest check with 50.
        GuideRig.clickInDialog(two.getString(R.string.str_debug_confirm));
        checked(two);
        assertEquals(View.VISIBLE, two.findViewById(R.id.id_next).getVisibility());
        // No activation accessory: Next skips activation.
        next(GuideThree.class, two.findViewById(R.id.id_next));
    }

    @Test
    public void typewriterKeepsTwoPromptsApart() throws Exception {
        // A prompt can start typing while the one before it is still typing.
        List<String> first = new CopyOnWriteArrayList<>();
        List<String> second = new CopyOnWriteArrayList<>();
        // Thread-safe lists, because the callbacks add to them while the test thread polls with
        // sleeps alone and never runs the looper.
        TypewriterUtil.typewrite("abcd", first::add);
        TypewriterUtil.typewrite("12345678", second::add);
        // Waits at most 100 × 50 ms = 5 s for both sequences to reach Finish.
        for (int i = 0; i < 100 && !(first.contains("Finish") && second.contains("Finish")); i++) Thread.sleep(50);
        // Every prefix of the text is reported in order, starting from the empty string, and
        // Finish follows the whole text.
        assertEquals(Arrays.asList("", "a", "ab", "abc", "abcd", "Finish"), first);
        // For the eight-character text, entries from index 7 on are checked: seven characters,
        // then all eight, then Finish.
        assertEquals(Arrays.asList("1234567", "12345678", "Finish"), second.subList(7, second.size()));
    }

    private static void type(GuideActive active, String code) {
        VerifyCodeView view = active.findViewById(R.id.active_code);
        // Types as a keyboard would through the view's input connection: deleting up to four
        // characters before the cursor clears any earlier code, then the new code is committed.
        InputConnection input = view.onCreateInputConnection(new EditorInfo());
        input.deleteSurroundingText(4, 0);
        input.commitText(code, 1);
    }

    @Test
    public void activationCodeRuleAndServerRefusal() {
        rig = GuideRig.start(true);
        GuideTwo two = checked(rig.open(GuideTwo.class));
        // The accessory is present and the server says "not activated": Next goes to activation.
        GuideActive active = next(GuideActive.class, two.findViewById(R.id.id_next));
        // 1234 is rejected at once with str_gm_active_code_err; ab99 passes that rule and ends in
        // the "Activation code not accepted" toast.
        type(active, "1234");
        active.findViewById(R.id.active_btn).performClick();
        assertEquals(active.getString(R.string.str_gm_active_code_err), GuideRig.toast());
        type(active, "ab99");
        active.findViewById(R.id.active_btn).performClick();
        rig.until(() -> GuideRig.toasted("Activation code not accepted"));
        rig.run(1000);
        // After the refusal, no frame headed 33 62 32 reached the controller, and the screen is
        // still GuideActive.
        assertFalse(rig.received(0x33, 0x62, 0x32));
        assertTrue(rig.current instanceof GuideActive);
    }

    @Test
    public void activatedDeviceIsReportedAndTheGuideGoesOn() {
        rig = GuideRig.start(true);
        GuideActive active = next(GuideActive.class, checked(rig.open(GuideTwo.class)).findViewById(R.id.id_next));
        // Behind the licence check, from the test's own code: the accessory reports "activated"
        // and the test's own server accepts the report.
        String body = "{\"code\":200,\"data\":{\"activeState\":\"1\"}}";
        GuideRig.answer(body);
        rig.controller.setActivated(1);
        // Eleven bytes, matching the length byte 0x0B, with 0x50 first and 0x41 last.
        rig.controller.send(new byte[]{0x50, 0x0B, 0x33, 0x62, 0x37, 0x20, 0x26, 0x12, 0x17, 1, 0x41});
        rig.until(() -> GuideRig.toasted(active.getString(R.string.str_active_success)));
        rig.until(() -> rig.current instanceof GuideThree);
    }

    @Test
    public void guideThreeSavesModesAndNeedsAllFive() {
        rig = GuideRig.start(false);
        // Clearing the fifth mode height leaves one mode unsaved, so the first Next gives
        // str_gm_finish_modes.
        rig.controller.modeHeights[4] = null;
        GuideThree three = rig.open(GuideThree.class);
        rig.run(1000);
        three.findViewById(R.id.id_next).performClick();
        assertEquals(three.getString(R.string.str_gm_finish_modes), GuideRig.toast());
        three.findViewById(R.id.id_simple_down).performClick();
        // A corner out of range: saving is refused.
        Arrays.fill(rig.controller.heights, AirDevice.LOWEST);
        rig.run(3000);
        three.findViewById(R.id.height_save).performClick();
        assertEquals(three.getString(R.string.str_height_out_of_range), GuideRig.toast());
        // Every corner at 129 is accepted, and the save reaches the controller as modeHeights[4].
        Arrays.fill(rig.controller.heights, 129);
        rig.run(3000);
        three.findViewById(R.id.height_save).performClick();
        rig.until(() -> rig.controller.modeHeights[4] != null);
        rig.run(500);
        next(GuideFour.class, three.findViewById(R.id.id_next));
    }

    @Test
    public void guideFourShowsAndSetsTheLights() {
        rig = GuideRig.start(false);
        GuideFour four = rig.open(GuideFour.class);
        // kzq_value shows led_gaoliang once the controller's light report has arrived.
        rig.until(() -> text(four, R.id.kzq_value).equals(four.getString(R.string.led_gaoliang)));
        four.findViewById(R.id.id_custome_imageView).performClick();
        GridView grid = four.findViewById(R.id.grid_view);
        // Picks grid position 2; the colour sent has a non-zero first channel and a zero second
        // channel.
        grid.performItemClick(null, 2, 2);
        rig.run(500);
        assertNotEquals(0, rig.controller.colour[0]);
        assertEquals(0, rig.controller.colour[1]);
    }

    @Test
    public void guideFiveReturnsToSettingsAndClosesTheGuide() {
        GuideOne one = openGuide();
        // GuideFive is opened over GuideOne. Its Next finishes both, and the rig then finds
        // SetingsActivity current again.
        GuideFive five = rig.open(GuideFive.class);
        five.findViewById(R.id.id_next).performClick();
        assertTrue(one.isFinishing());
        assertTrue(five.isFinishing());
        rig.until(() -> rig.current instanceof SetingsActivity);
    }

    @Test
    public void guideFourTakesAShortLightReport() {
        rig = GuideRig.start(false);
        GuideFour four = rig.open(GuideFour.class);
        rig.until(() -> text(four, R.id.kzq_value).equals(four.getString(R.string.led_gaoliang)));
        // An LED report that ends after the channel flags, without the on flag and the level.
        rig.controller.send(new byte[]{0x50, 0x0C, 0x33, 0x7C, 0x32, 0, 0, 0x32, 1, 0, 0, 0x41});
        rig.run(500);
        // The short report leaves the displayed light level as it was.
        assertEquals(four.getString(R.string.led_gaoliang), text(four, R.id.kzq_value));
    }

    /** The colours a text shows over about two blink periods (600 ms each). */
    private Set<Integer> colours(TextView view) {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            rig.run(150);
            seen.add(view.getCurrentTextColor());
        }
        // A set of size 1 means the text colour never changed across the samples.
        return seen;
    }

    /** Opens the screen with the corners out of range, sees it blink, closes it: the blinking stops. */
    private void blinkingEndsWithTheScreen(Class<? extends Activity> type) {
        // Built directly rather than through the rig, so this test holds the controller and can
        // destroy this one screen alone.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
        TextView corner = screen.get().findViewById(R.id.tv_left_up_height);
        // Three seconds let the heights arrive; corners at AirDevice.LOWEST make the first sample
        // show more than one colour.
        rig.run(3000);
        assertTrue(colours(corner).size() > 1);
        screen.pause().stop().destroy();
        rig.run(1000);
        assertEquals(1, colours(corner).size());
    }

    @Test
    public void leavingGuideTwoOrThreeStopsTheBlinking() {
        rig = GuideRig.start(false);
        Arrays.fill(rig.controller.heights, AirDevice.LOWEST);
        blinkingEndsWithTheScreen(GuideTwo.class);
        blinkingEndsWithTheScreen(GuideThree.class);
    }

    @Test
    public void aPressAwayFromTheSliderThumbDoesNotDragIt() {
        GuideOne one = openGuide();
        rig.until(() -> text(one, R.id.yl_maxvalue_text_show).equals("150"));
        one.findViewById(R.id.rb4).performClick();
        SlideSelectView max = one.findViewById(R.id.slideSelectViewD);
        drag(max, 4, 1);
        rig.run(300);
        // Then a press between marks 10 and 11, far from the thumb on 1, slid to mark 16.
        float margin = (max.getResources().getDisplayMetrics().widthPixels * 12 / 720) * 2.9f;
        float spacing = (max.getWidth() - 2 * margin) / 18;
        // Mark 10.5 is far from the thumb, now on mark 1. Dragging from there to 16 would mean 210
        // if the thumb moved, but the max stays 135 and no warning opens.
        touch(max, MotionEvent.ACTION_DOWN, margin + 10.5f * spacing);
        touch(max, MotionEvent.ACTION_MOVE, margin + 16 * spacing);
        touch(max, MotionEvent.ACTION_UP, margin + 16 * spacing);
        rig.run(300);
        assertEquals("135", text(one, R.id.yl_maxvalue_text_show));
        assertFalse(GuideRig.dialogShows(one.getString(R.string.str_pressure_warnning)));
    }
}
