/*
 * Starts the main screen beside the Host's WebService and attached AirController. It waits until a
 * new device socket connects and TELDEVIO_KEY reads 20261217, then checks the socket path in both
 * the plain and secure path lists. Finally it checks that a pushed device code rewrites the key
 * and reaches the controller.
 */
package app.socket;

import android.Manifest;
import android.app.Application;

import app.ui.util.StorageUtil;

import com.selrilia.air.activitymain.btnMain.BtnMainActivity;

import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import standin.controller.AirController;
import standin.server.WebService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The remote-control WebSocket the main screen opens on connecting to the device. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {
    private AirController controller;

    @After
    public void tearDown() {
        controller.detach();
    }

    @Test
    public void deviceCodeFromTheServerIsWrittenAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WebService web = Host.web();
        controller = Host.attach();
        // Counting before the launch means the wait below needs a connection opened by this
        // screen, not one left by an earlier test.
        int before = web.connectedDevices();
        Robolectric.buildActivity(BtnMainActivity.class).setup().windowFocusChanged(true);
        Host.until(() -> web.connectedDevices() > before && "20261217".equals(StorageUtil.getPref("TELDEVIO_KEY", "")));
        String path = "/websocket/{bleSN:'" + Host.ADDRESS + "', bleName:'" + Host.NAME + "', pushFrom:'Android'}";
        assertTrue(web.devicePaths.contains(path));
        // the session id travels encrypted (wss)
        assertTrue(web.secureDevicePaths.contains(path));
        // The text after '#' is the code: 1A2B3C4D becomes the stored key and, read as hex pairs,
        // the controller's serial bytes 0x1A 0x2B 0x3C 0x4D.
        web.sendToDevices("设备码#1A2B3C4D");
        Host.until(() -> "1A2B3C4D".equals(StorageUtil.getPref("TELDEVIO_KEY", "")));
        assertArrayEquals(new byte[]{0x1A, 0x2B, 0x3C, 0x4D}, controller.serial);
    }
}
