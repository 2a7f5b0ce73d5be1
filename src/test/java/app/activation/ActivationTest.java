package app.activation;

import app.ble.protocol.BleState;

import com.selrilia.air.GM.GuideOne;
import com.selrilia.air.GM.GuideRig;
import com.selrilia.air.appconfig.Config;
import com.selrilia.teldevio428.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;

/** The licence check: refused from the program's start; its region and fence decisions on a dealer's answer. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private GuideRig rig;
    private String result;

    @After
    public void reset() {
        OkHttpUtils.initClient(null);
        System.clearProperty("amap.location");
        Config.isInChina = true;
        if (rig != null) rig.close();
    }

    @Test
    public void notActivatedDeviceIsSentToTheGuide() {
        rig = GuideRig.start(true);
        String notActive = rig.current.getString(R.string.str_not_active);
        // The accessory reports "not activated" and the licence server agrees: the prompt shows.
        rig.until(() -> GuideRig.dialogShows(notActive));
        assertEquals(0, BleState.pendingMode);
        GuideRig.clickInDialog(rig.current.getString(R.string.str_debug_confirm));
        rig.until(() -> rig.current instanceof GuideOne);
    }

    /** The test's own stand-in for a dealer record that accepts the code; the verdict is the checker's. */
    private String verdict(String placeId, String tag) throws InterruptedException {
        String body = "{\"code\":200,\"data\":[{\"geoLat\":\"31.2304\",\"geoLng\":\"121.4737\",\"placeId\":\""
                + placeId + "\",\"tag\":\"" + tag + "\"}]}";
        GuideRig.answer(body);
        ShadowToast.reset();
        result = null;
        VerifyCodeChecker.getInstance(RuntimeEnvironment.getApplication(), "20261217", "ab12").start(r -> result = r);
        for (int i = 0; i < 100 && result == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return result != null ? result : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void regionAndFenceDecisions() throws InterruptedException {
        Config.isInChina = false;
        assertEquals("激活成功", verdict("0", ""));
        Config.isInChina = true;
        assertEquals("激活成功", verdict("0", "China"));
        assertEquals("设备在当前区域不能激活", verdict("0", "Europe"));
        // A dealer's place: a 5 km fence around it decides.
        System.setProperty("amap.location", "31.2400,121.4800");
        assertEquals("激活成功", verdict("12", ""));
        System.setProperty("amap.location", "31.5000,121.9000");
        assertEquals("超出激活范围", verdict("12", ""));
    }
}
