/*
 * Checks that a controller whose serial bytes are all 0xFF is given a serial by the web service
 * and that the serial ends up in three places. The main screen connects and stores FFFFFFFF under
 * TELDEVIO_KEY. A click on the write-number view then opens a dialog showing the new serial, and
 * the dialog's negative button sends it on. The test waits until the web service lists that serial
 * as confirmed, then checks that the stored preference and the controller's first four serial
 * bytes match it. Host.web has to run before the application builds its web client, which is why
 * the class-level hook calls it before any test.
 */
package com.selrilia.air.activitymain.btnMain;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import app.ui.util.StorageUtil;

import com.selrilia.teldevio428.R;

import host.Host;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.controller.AirController;
import standin.server.WebService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The factory serial: the hidden write-number view hands a new device the factory service's serial. */
@RunWith(RobolectricTestRunner.class)
public class FactorySerialTest {
    /**
     * The controller attached by the test, kept so that tearDown can detach it after each test.
     */
    private AirController controller;

    /** Before the application builds its web client, so that the client trusts the stand-in's certificate. */
    @BeforeClass
    public static void web() {
        Host.web();
    }

    @After
    public void tearDown() {
        controller.detach();
    }

    @Test
    public void newDeviceGetsAServerSerialWrittenReadBackAndConfirmed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WebService web = Host.web();
        controller = Host.attach();
        // With every serial byte at 0xFF, the app reads the serial as FFFFFFFF and stores it,
        // which is what the next wait looks for.
        Arrays.fill(controller.serial, (byte) 0xFF);
        // Builds the main screen through its whole lifecycle and gives its window focus before any
        // waiting starts.
        BtnMainActivity main = Robolectric.buildActivity(BtnMainActivity.class).setup().windowFocusChanged(true).get();
        Host.until(() -> controller.isConnected() && "FFFFFFFF".equals(StorageUtil.getPref("TELDEVIO_KEY", "")));
        main.findViewById(R.id.tv_write_num).performClick();
        // Matching the dialog title against str_serial_number makes sure the serial dialog is the
        // one read, not some earlier dialog that is still the latest.
        Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && main.getString(R.string.str_serial_number).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String serial = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        // In this flow the negative button is the one that leads to the serial being written and
        // confirmed with the service.
        dialog.findViewById(R.id.negativeButton).performClick();
        Host.until(() -> web.confirmedSerials.contains(serial));
        assertEquals(serial, StorageUtil.getPref("TELDEVIO_KEY", ""));
        // %02X prints a byte as two upper-case hex digits without sign extension, so bytes 0x12,
        // 0xAB, 0x00, 0x7F give "12AB007F" and can be compared with the stored string.
        assertEquals(serial, String.format("%02X%02X%02X%02X", controller.serial[0], controller.serial[1],
                controller.serial[2], controller.serial[3]));
    }
}
