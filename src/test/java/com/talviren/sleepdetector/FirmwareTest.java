package com.talviren.sleepdetector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.talviren.sleepdetector.bleservice.FwUpdataMananger;
import com.talviren.sleepdetector.stub.DeviceStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The device's firmware update, from the system settings of a signed-in user with the device connected. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

    private AppDriver driver;
    private DeviceStub device;

    @After
    public void stop() {
        if (driver != null) {
            driver.stop();
        }
    }

    /** The update screen opened from the Me tab's system settings; the device answers this version ("version,type,shown"). */
    private AppDriver updateScreen(String phone, String mac, String firmware) throws Exception {
        driver = new AppDriver().pastFirstUse().register(phone, "secret1", "Ann").signedInWithDevice(phone, "secret1", mac);
        device = driver.installDevice(mac.replaceAll("(..)(?!$)", "$1:"));
        device.setFirmware(firmware);
        return driver.launch().idle(1500).clickText("Me").click("tv_setting").click("settings_device_update");
    }

    private String text(String id) {
        return ((TextView) driver.view(id)).getText().toString();
    }

    private static String string(int id) {
        return AppDriver.app().getString(id);
    }

    /** Waits until the screen offers the downloaded update. */
    private void offered() {
        driver.idleUntil(() -> driver.view("sure_update").getVisibility() == View.VISIBLE, 10_000);
    }

    @Test
    public void aNewerFirmwareIsOfferedBesideTheDevicesVersion() throws Exception {
        updateScreen("13900000021", "A1B2C3D4E521", "1.0,0,V1.0");
        offered();
        assertEquals(string(R.string.current_version) + "V1.0", text("current_version"));
        assertEquals(string(R.string.update_to_version) + "2.0", text("target_version"));
        assertEquals(string(R.string.update_sure), text("sure_update"));
    }

    @Test
    public void theLatestFirmwareIsSaidToBeUpToDate() throws Exception {
        updateScreen("13900000022", "A1B2C3D4E522", "2.0,0,V2.0").idleUntil(() -> text("tv_checking").startsWith(string(R.string.latest_version)), 10_000);
        assertEquals(string(R.string.latest_version) + "\nV2.0", text("tv_checking"));
    }

    @Test
    public void aDeviceThatNeverTellsItsVersionShowsTheVersionErrorAfterThreeTries() throws Exception {
        updateScreen("13900000023", "A1B2C3D4E523", null).idleUntil(() -> text("tv_checking").equals(string(R.string.version_error)), 15_000);
        assertEquals(string(R.string.version_error), text("tv_checking"));
        assertEquals(string(R.string.version_reset), text("sure_update"));
        // Asked on opening, then by the timer until its third try finds no answer.
        assertEquals(4, device.orders().stream().filter(o -> o[0] == 0x1f && o[1] == 0x70).count());
    }

    @Test
    public void theUpdateSendsEveryPacketAndTheDeviceThenAnswersTheNewVersion() throws Exception {
        updateScreen("13900000024", "A1B2C3D4E524", "1.0,0,V1.0");
        offered();
        driver.click("sure_update").idleUntil(() -> text("tv_checking").equals(string(R.string.update_ok)), 20_000);
        assertEquals(string(R.string.update_ok), text("tv_checking"));
        assertEquals("100%", text("tv_progress"));
        // 64 records and the end-of-file record, each one packet.
        assertEquals(65, device.orders().stream().filter(o -> o[0] == ':').count());
        driver.back().click("settings_device_update").idleUntil(() -> text("tv_checking").startsWith(string(R.string.latest_version)), 10_000);
        assertEquals(string(R.string.latest_version) + "\nV2.0", text("tv_checking"));
    }

    @Test
    public void theDeviceGoingAwayDuringTheUpdateShowsItOffline() throws Exception {
        updateScreen("13900000025", "A1B2C3D4E525", "1.0,0,V1.0");
        offered();
        driver.click("sure_update");
        device.setInRange(false);
        driver.idleUntil(() -> text("tv_checking").equals(string(R.string.device_down_line_reset)), 10_000);
        assertEquals(string(R.string.device_down_line_reset), text("tv_checking"));
    }

    @Test
    public void eachLineOfTheFileIsAPacketWithItsNumberAndSum() throws Exception {
        Files.write(new File(Environment.getExternalStorageDirectory(), "BlueUpdate.txt").toPath(), "AB\r\nC\r\n".getBytes(StandardCharsets.US_ASCII));
        java.util.List<byte[]> packets = FwUpdataMananger.getInstance(AppDriver.app()).listToBytelist();
        assertEquals(2, packets.size());
        // The line, 0D 0A, the number from 1 (high byte first), the sum of all before it (high first), 0B 0C.
        assertArrayEquals(new byte[] {0x41, 0x42, 0x0d, 0x0a, 0, 1, 0, (byte) 0x9b, 0x0b, 0x0c}, packets.get(0));
        assertArrayEquals(new byte[] {0x43, 0x0d, 0x0a, 0, 2, 0, 0x5c, 0x0b, 0x0c}, packets.get(1));
    }
}
