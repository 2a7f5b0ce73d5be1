package com.selrilia.air.GM;

import android.widget.Checkable;
import android.widget.TextView;

import com.selrilia.teldevio428.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;

/** The licence server's refusal of an activation report: the app shows the refusal and stays in activation. */
@RunWith(RobolectricTestRunner.class)
public class ActivationRefusalTest {
    private GuideRig rig;

    @After
    public void end() {
        if (rig != null) rig.close();
    }

    private void tick(GuideTwo two, int height) {
        Arrays.fill(rig.controller.heights, height);
        rig.run(3000);
        two.findViewById(R.id.id_check).performClick();
        rig.run(300);
    }

    @Test
    public void refusedReportIsShownAndTheGuideStays() {
        rig = GuideRig.start(true);
        GuideTwo two = rig.open(GuideTwo.class);
        tick(two, 50);
        rig.until(() -> ((TextView) two.findViewById(R.id.tipText)).getText().toString()
                .equals(two.getString(R.string.str_gm_two_height))
                && !((Checkable) two.findViewById(R.id.id_check)).isChecked());
        tick(two, 200);
        two.findViewById(R.id.id_next).performClick();
        rig.until(() -> rig.current instanceof GuideActive);
        // Behind the licence check, from the test's own code: the accessory reports "activated";
        // the licence server stand-in refuses the report.
        rig.controller.setActivated(1);
        rig.controller.send(new byte[]{0x50, 0x0B, 0x33, 0x62, 0x37, 0x20, 0x26, 0x12, 0x17, 1, 0x41});
        rig.until(() -> ShadowToast.showedToast("Activation refused"));
        rig.run(2000);
        assertTrue(rig.current instanceof GuideActive);
    }
}
