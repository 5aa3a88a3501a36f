package com.talviren.sleepdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talviren.sleepdetector.module.home.MainActivity;
import com.talviren.sleepdetector.module.settings.EquipmentBindActivity;
import com.talviren.sleepdetector.module.settings.EquipmentSearchActivity;
import com.talviren.sleepdetector.stub.DeviceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;



/**
 * The device jobs from the program's start, against the device stand-in: search, bind from the
 * list (after which the main screen connects) and by QR code, reconnect, clear the device data,
 * unbind. Logging in opens the device search, as the app does after every login.
 */
@RunWith(RobolectricTestRunner.class)
public class EquipmentTest {

    private static final String PHONE = "13800000011";
    private static final String MAC = "C4:BE:84:0A:51:7E";
    private static final String ID = "C4BE840A517E";

    private AppDriver driver;
    private DeviceStub device;

    @Before
    public void start() {
        driver = new AppDriver();
        device = driver.installDevice(MAC);
        device.setLive(68, 15);
    }

    @After
    public void stop() {
        driver.stop();
    }

    private void logIn() throws Exception {
        driver.pastFirstUse().register(PHONE, "secret1", "Ann").launch().idle(1500);
        driver.type("login_phone_et", PHONE).type("login_pwd_et", "secret1").click("loginButton").idle(2000);
    }

    /** Logs in, picks the device from the search list and confirms the bind; the link comes up. */
    private void bindFromList() throws Exception {
        logIn();
        driver.idleUntil(() -> driver.texts().contains("α1-0A517E"), 6000).clickText("α1-0A517E").clickText("OK");
        driver.idleUntil(() -> BleApplication.getApplication().getConnectionState() == 1, 8000);
    }

    @Test
    public void searchSaysWhenNoDeviceIsFoundAndListsTheOneInRange() throws Exception {
        device.setInRange(false);
        logIn();
        assertEquals(EquipmentSearchActivity.class, driver.current().getClass());
        driver.idleUntil(() -> driver.texts().contains("No device found"), 6000);
        assertTrue(driver.texts(), driver.texts().contains("No device found"));
        device.setInRange(true);
        driver.click("equipmentSearchBtn").idleUntil(() -> driver.texts().contains("α1-0A517E"), 6000);
        assertTrue(driver.texts(), driver.texts().contains("α1-0A517E"));
    }

    @Test
    public void choosingTheFoundDeviceBindsItAndTheHomeScreenConnects() throws Exception {
        bindFromList();
        assertEquals(ID, driver.backend.deviceOf(PHONE));
        assertEquals(MainActivity.class, driver.current().getClass());
        assertEquals(1, BleApplication.getApplication().getConnectionState());
        driver.idleUntil(() -> driver.texts().contains("68"), 5000);
        assertTrue(device.isRealTime());
        assertTrue(driver.texts(), driver.texts().contains("68"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeOfADeviceAddressBindsAndOtherTextIsRefused() throws Exception {
        logIn();
        AppDriver.showToScanner("https://vendor.example/app");
        driver.click("equipmentRqCode").idle(500);
        assertTrue(driver.texts(), driver.texts().contains("This QR code is not a device code"));
        AppDriver.showToScanner(ID);
        driver.click("equipmentRqCode").idle(500).clickText("OK");
        driver.idleUntil(() -> driver.current() instanceof MainActivity, 6000);
        assertEquals(ID, driver.backend.deviceOf(PHONE));
        assertEquals(MainActivity.class, driver.current().getClass());
    }

    @Test
    public void theMainScreenReconnectsAfterTheLinkDrops() throws Exception {
        bindFromList();
        device.dropLinks();
        driver.idle(300);
        assertEquals(0, BleApplication.getApplication().getConnectionState());
        driver.idleUntil(() -> BleApplication.getApplication().getConnectionState() == 1, 8000);
        assertEquals(1, BleApplication.getApplication().getConnectionState());
        assertEquals(1, device.linkCount());
    }

    @Test
    public void clearingTheDeviceDataSetsItsClock() throws Exception {
        device.setClock(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        device.addMinute(device.clock() - 60000, 60, 14);
        bindFromList();
        driver.clickText("Me").click("equipmentSettingsLayout");
        assertEquals(EquipmentBindActivity.class, driver.current().getClass());
        driver.click("btn_clear_data").clickText("OK").idle(1500);
        assertTrue(driver.texts(), driver.texts().contains("The device data has been cleared"));
        assertTrue(Math.abs(device.clock() - System.currentTimeMillis()) < 5000);
        assertEquals(0, device.minuteCount());
    }

    @Test
    public void unbindingFreesTheDeviceAndDisconnects() throws Exception {
        bindFromList();
        driver.clickText("Me").click("equipmentSettingsLayout");
        assertTrue(driver.texts(), driver.texts().contains("Device ID: " + ID));
        driver.click("addEquipmentBind").clickText("OK").idle(1000);
        assertEquals("", driver.backend.deviceOf(PHONE));
        assertFalse(device.isAiOn());
        assertEquals(0, device.linkCount());
        assertEquals(0, BleApplication.getApplication().getConnectionState());
    }
}
