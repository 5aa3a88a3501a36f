package com.talviren.sleepdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.module.BaseH5Activity;
import com.talviren.sleepdetector.module.changeaddress.ChangeAddressActivity;
import com.talviren.sleepdetector.module.home.MainActivity;
import com.talviren.sleepdetector.module.login.LoginActivity;
import com.talviren.sleepdetector.module.settings.EquipmentBindActivity;
import com.talviren.sleepdetector.module.settings.EquipmentSearchActivity;
import com.talviren.sleepdetector.module.settings.FeedBackActivity;
import com.talviren.sleepdetector.module.settings.InputUserInfoActivity;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.talviren.sleepdetector.view.WeatherPopupWindow;

import antistatic.spinnerwheel.AbstractWheel;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/** The Me tab and the screens it opens, logged in from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final String PHONE = "13800000012", PASSWORD = "secret12", MAC = "C47F51001234";
    private AppDriver driver;

    @After
    public void stop() {
        driver.stop();
    }

    /** Logs in on the login screen, leaves the device search that opens over the main screen, opens the Me tab. */
    private AppDriver meTab() throws Exception {
        driver = new AppDriver();
        driver.register(PHONE, PASSWORD, "Annabel").logIn(PHONE, PASSWORD);
        assertEquals(EquipmentSearchActivity.class, driver.current().getClass());
        return driver.back().clickText("Me");
    }

    private Map<String, Object> server() {
        return driver.backend.profile(PHONE);
    }

    /** Binds the device on the server as another phone of the account would (the app's own login clears its device). */
    private void boundOnServer() throws IOException {
        String id = "" + UserManager.getInstance(AppDriver.app()).getUserDto().getId();
        new OkHttpClient().newCall(new Request.Builder().url(driver.backend.baseUrl() + "/client/device/bind")
                .header("token", id + "&" + UserManager.getInstance(AppDriver.app()).getUserDto().getToken())
                .post(new FormBody.Builder().add("id", id).add("deviceId", MAC).build()).build()).execute().close();
    }

    private static boolean shows(View view, int drawable) {
        return ((ImageView) view).getDrawable().getConstantState()
                .equals(AppDriver.app().getDrawable(drawable).getConstantState());
    }

    private boolean has(String text) {
        return driver.texts().contains(text + "\n");
    }

    @Test
    public void meTabShowsTheUserAndTheBindStateFromTheServer() throws Exception {
        meTab();
        assertTrue(has("Annabel") && has("Not bound"));
        boundOnServer();
        // The bind screen reads the binding from the server; the Me tab shows it when shown again.
        driver.click("equipmentSettingsLayout").back().clickText("Home").clickText("Me");
        assertTrue(has("Bound"));
    }

    @Test
    @Config(qualifiers = "zh-rCN") // the AI switch is shown for Chinese and Japanese only
    public void aiSwitchAsksTheDeviceAndKeepsItsAnswerOnTheServer() throws Exception {
        // Bound on the device search that opens after the login, and connected.
        driver = new AppDriver();
        driver.register(PHONE, PASSWORD, "Annabel").logIn(PHONE, PASSWORD).bindByQr(MAC).deviceStatus(16);
        driver.clickText("Me");
        assertTrue(shows(driver.view("iv_switch"), R.drawable.ai_open));
        // No answer from the device within 3 s.
        driver.click("iv_switch").later(3000);
        assertTrue(has("(toast) " + AppDriver.app().getString(R.string.ai_error)));
        driver.click("iv_switch").deviceSends("0f60", 0x1f, 0, 0, 0, 0, 0, 0, 0, 0, 0).idle(500);
        assertTrue(shows(driver.view("iv_switch"), R.drawable.ai_close));
        assertEquals("0", server().get("alpha"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the head picture's pixels are checked
    public void profileIsSavedOnTheServerAndShownAfter() throws Exception {
        meTab().click("layout_info");
        assertEquals(InputUserInfoActivity.class, driver.current().getClass());
        Bitmap red = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File picture = File.createTempFile("red", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery's answer, then the crop screen's.
        driver.click("upload_head_img").picture(picture).picture(picture).idle(1000);
        driver.type("nicknameEt", "Annabelle").type("emailEt", "ann@example.com").click("genderTv").click("btn_male");
        driver.click("ageTv");
        ((AbstractWheel) driver.view("date_layout")).setCurrentItem(30);
        driver.click("dialog_confirm_tv").click("confirmButton").idle(1000);
        assertEquals("Annabelle", server().get("nickName"));
        assertEquals("1", server().get("gender"));
        assertTrue(((String) server().get("headImg")).startsWith(driver.backend.baseUrl()));
        // Saving opens the main screen again.
        driver.clickText("Me").idle(1500);
        assertTrue(has("Annabelle"));
        Bitmap head = ((BitmapDrawable) ((ImageView) driver.view("userHeadImg")).getDrawable()).getBitmap();
        assertTrue(Color.red(head.getPixel(head.getWidth() / 2, head.getHeight() / 2)) > 200);
        driver.click("layout_info");
        assertTrue(has("Male") && has("30") && has("ann@example.com"));
    }

    @Test
    public void bindScreenShowsTheDeviceClearsItsDataAndUnbindsOnTheServer() throws Exception {
        driver = new AppDriver();
        driver.register(PHONE, PASSWORD, "Annabel").logIn(PHONE, PASSWORD).bindByQr(MAC).deviceStatus(16);
        driver.clickText("Me").click("equipmentSettingsLayout");
        assertEquals(EquipmentBindActivity.class, driver.current().getClass());
        assertTrue(has("A device is bound") && has("Device ID: " + MAC));
        // The device answers the clear order (0a10, the set-time order) with its result e3a8.
        driver.click("btn_clear_data").clickText(AppDriver.app().getString(android.R.string.yes));
        driver.deviceSends("0a10", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0).idle(1000);
        assertTrue(has("The device data has been cleared"));
        driver.clickText("OK").click("addEquipmentBind").clickText("OK");
        assertEquals(MainActivity.class, driver.current().getClass());
        assertEquals("", server().get("deviceId"));
    }

    @Test
    public void helpListComesFromTheServerAndOpensItsPage() throws Exception {
        meTab().click("settings_help_tv").clickText("FAQ");
        assertEquals(BaseH5Activity.class, driver.current().getClass());
        assertTrue(has("FAQ"));
    }

    @Test
    public void feedbackIsSentAndAnEmptyTextIsRefused() throws Exception {
        meTab().click("tv_feedback").click("submit");
        assertTrue(has("(toast) Please enter some text"));
        driver.type("et_content_feedback", "The alarm is too quiet").click("submit");
        assertTrue(has("(toast) Sent"));
        assertEquals("The alarm is too quiet", driver.backend.feedback().get(0).get("content"));
        driver.idle(2000);
        assertEquals(MainActivity.class, driver.current().getClass());
    }

    @Test
    public void aboutAgreementPrivacyAndTheNewsSwitch() throws Exception {
        meTab().click("tv_setting").clickText("About");
        assertTrue(driver.texts().contains("ElroRel V1.0"));
        driver.back().clickText("User Agreement");
        assertEquals(BaseH5Activity.class, driver.current().getClass());
        driver.back().clickText("Privacy Policy");
        assertTrue(has("Privacy Policy"));
        driver.back().click("iv_setting_xinwenctrl");
        driver.back().click("tv_setting");
        assertTrue(shows(driver.view("iv_setting_xinwenctrl"), R.drawable.ai_close));
    }

    @Test
    public void logoutFromTheSettingsUnbindsAndOpensTheLoginScreen() throws Exception {
        driver = new AppDriver();
        driver.register(PHONE, PASSWORD, "Annabel").logIn(PHONE, PASSWORD).bindByQr(MAC).deviceStatus(16);
        driver.clickText("Me").click("tv_setting").clickText("Log out").clickText("OK").idle(1000);
        assertEquals(LoginActivity.class, driver.current().getClass());
        assertEquals("", server().get("deviceId"));
        driver.restart().idle(1500);
        assertEquals(LoginActivity.class, driver.current().getClass());
    }

    @Test
    public void unsubscribeCancelsTheAccount() throws Exception {
        meTab().click("tv_setting").clickText("Account security").click("settings_unsubscribe_tv")
                .click("btn_unsubscribe").clickText("继续注销").idle(1000);
        assertEquals(LoginActivity.class, driver.current().getClass());
        assertNull(server());
    }

    @Test
    public void cityChosenInThePickerIsKept() throws Exception {
        meTab();
        WeatherPopupWindow popup = new WeatherPopupWindow(driver.current());
        popup.getContentView().findViewById(R.id.layout_weatherpop_changeraddress).performClick();
        driver.idle(500);
        assertEquals(ChangeAddressActivity.class, driver.current().getClass());
        driver.type("et_search", "xia").clickText("Xiamen");
        assertEquals(MainActivity.class, driver.current().getClass());
        assertEquals("Xiamen", UtilSharedPreference.getStringValue(AppDriver.app(), "LOCATION_CITY"));
    }

    @Test
    public void productHelpOpensItsPages() throws Exception {
        meTab().click("tv_product").clickText("Unpacking and placing");
        assertEquals(BaseH5Activity.class, driver.current().getClass());
        assertTrue(has("Unpacking and placing"));
    }

    @Test
    public void feedbackAfterTheSessionEndedElsewhereAsksToLogIn() throws Exception {
        meTab().click("tv_feedback").type("et_content_feedback", "Hello there");
        // The account logs in on another phone: the app's token is no longer valid.
        driver.loginElsewhere(PHONE, PASSWORD).click("submit").idle(1000);
        assertEquals(LoginActivity.class, driver.current().getClass());
        driver.back().back(); // the notice, then the login screen
        assertEquals(FeedBackActivity.class, driver.current().getClass());
        driver.click("submit");
        assertTrue(has("(toast) Your login has expired, please log in again"));
    }
}
