package com.talviren.sleepdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.module.home.MainActivity;
import com.talviren.sleepdetector.module.login.EmailRegisterActivity;
import com.talviren.sleepdetector.module.login.ForgetPasswordActivity;
import com.talviren.sleepdetector.module.login.LoginActivity;
import com.talviren.sleepdetector.module.login.OtherActivity;
import com.talviren.sleepdetector.module.login.RegisterActivity;
import com.talviren.sleepdetector.module.settings.EquipmentSearchActivity;
import com.talviren.sleepdetector.module.settings.SystemSettingActivity;
import com.talviren.sleepdetector.module.sleepscale.RegisterInterSleepScaleActivity;
import com.talviren.sleepdetector.module.sleepscale.UpUserInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private AppDriver driver;

    @After
    public void stop() {
        driver.stop();
    }

    /** Logs in from the login screen; with no device bound yet the device search opens over the main screen. */
    private void logIn(String phone, String password) {
        driver.type("login_phone_et", phone).type("login_pwd_et", password).click("loginButton").idle(2000);
        assertEquals(EquipmentSearchActivity.class, driver.current().getClass());
        driver.back();
        assertEquals(MainActivity.class, driver.current().getClass());
    }

    @Test
    public void logInOpensTheMainScreenAndARestartComesBackLoggedIn() throws Exception {
        driver = new AppDriver().pastFirstUse().register("13800000001", "secret1", "Ann").launch().idle(1500);
        assertEquals(LoginActivity.class, driver.current().getClass());
        logIn("13800000001", "secret1");
        driver.restart().idle(1500);
        assertEquals(MainActivity.class, driver.current().getClass());
    }

    @Test
    public void logInRefusesAnEmptyPasswordAndShowsTheServersMessageForAWrongOne() throws Exception {
        driver = new AppDriver().pastFirstUse().register("13800000001", "secret1", "Ann").launch().idle(1500);
        driver.type("login_phone_et", "13800000001").click("loginButton").idle(1000);
        assertTrue(driver.texts(), driver.texts().contains("(toast) Please enter your password"));
        driver.type("login_pwd_et", "secret9").click("loginButton").idle(1500);
        assertTrue(driver.texts(), driver.texts().contains("(toast) Incorrect username or password"));
        assertEquals(LoginActivity.class, driver.current().getClass());
    }

    @Test
    public void registerSendsAndChecksTheCodeThenLogsInAndOpensTheSleepScale() {
        driver = new AppDriver().pastFirstUse().launch().idle(1500).registerOnScreen("13800000002", "secret2", "Bo+by");
        assertEquals(RegisterInterSleepScaleActivity.class, driver.current().getClass());
        assertEquals("Bo+by", UserManager.getInstance(AppDriver.app()).getUserDto().getNickName());
        int id = UserManager.getInstance(AppDriver.app()).getUserDto().getId();
        assertEquals(id, driver.current().getIntent().getIntExtra("id", -1));
        driver.click("btn_registerinter_next");
        assertEquals(UpUserInfoActivity.class, driver.current().getClass());
        driver.restart().idle(1500);
        assertEquals(MainActivity.class, driver.current().getClass());
    }

    @Test
    public void registerRefusesAPhoneInUseAndAWrongCode() throws Exception {
        driver = new AppDriver().pastFirstUse().register("13800000001", "secret1", "Ann").launch().idle(1500);
        driver.click("registerButton");
        driver.type("nickNameEditText", "Bobby").type("phoneEditText", "13800000001").click("getNumberCode").idle(1000);
        assertTrue(driver.texts(), driver.texts().contains("(toast) This phone number is already registered"));
        driver.type("phoneEditText", "13800000002").click("getNumberCode").idle(1000);
        String wrong = driver.backend.lastCode("13800000002").equals("000000") ? "000001" : "000000";
        driver.type("numberCodeEditText", wrong).click("oneNextButton").idle(1000);
        assertTrue(driver.texts(), driver.texts().contains("(toast) The verification code is wrong"));
        assertEquals(View.VISIBLE, driver.view("layoutOne").getVisibility());
    }

    @Test
    public void forgotPasswordSetsANewPasswordAndLogsIn() throws Exception {
        driver = new AppDriver().pastFirstUse().register("13800000003", "secret3", "Cleo").launch().idle(1500);
        driver.click("forgetPasswordBtn");
        assertEquals(ForgetPasswordActivity.class, driver.current().getClass());
        driver.type("phoneEditText", "13800000003").click("getNumberCode").idle(1000);
        driver.type("numberCodeEditText", driver.backend.lastCode("13800000003")).click("oneNextButton").idle(1000);
        driver.type("passwordEditText", "newpass3").type("passwordRepeatEditText", "newpass3").click("okButton").idle(2000);
        assertEquals(EquipmentSearchActivity.class, driver.current().getClass());
        driver.back();
        assertEquals(MainActivity.class, driver.current().getClass());
    }

    @Test
    public void emailRegisterSwitchesBackToPhoneAndCloses() {
        driver = new AppDriver().pastFirstUse().launch().idle(1500);
        driver.click("registerButton").click("tv_use_email");
        assertEquals(EmailRegisterActivity.class, driver.current().getClass());
        driver.click("tv_use_phone");
        assertEquals(RegisterActivity.class, driver.current().getClass());
        driver.click("tv_use_email").click("loginButton_emial");
        assertEquals(LoginActivity.class, driver.current().getClass());
    }

    @Test
    public void aPartnerAppLogsTheUserIn() {
        driver = new AppDriver().pastFirstUse().fromPartner("p-77", "13800000007", "Partner");
        assertEquals(OtherActivity.class, driver.current().getClass());
        driver.click("login_other").idle(2000);
        assertEquals(EquipmentSearchActivity.class, driver.current().getClass());
        driver.back();
        assertEquals(MainActivity.class, driver.current().getClass());
    }

    @Test
    public void aRestartComesBackAsTheUserLoggedInLast() throws Exception {
        driver = new AppDriver().pastFirstUse().register("13800000001", "secret1", "Ann").launch().idle(1500);
        logIn("13800000001", "secret1");
        driver.fromPartner("p-77", "13800000007", "Pat").click("login_other").idle(2000).back();
        driver.restart().idle(1500).clickText("Me");
        assertTrue(driver.texts(), driver.texts().contains("Pat\n"));
    }

    @Test
    public void logOutFromTheSystemSettings() throws Exception {
        driver = new AppDriver().pastFirstUse().register("13800000001", "secret1", "Ann").launch().idle(1500);
        logIn("13800000001", "secret1");
        driver.clickText("Me").click("tv_setting");
        assertEquals(SystemSettingActivity.class, driver.current().getClass());
        driver.click("logoutBtn").clickText("OK").idle(1000);
        assertEquals(LoginActivity.class, driver.current().getClass());
        driver.restart().idle(1500);
        assertEquals(LoginActivity.class, driver.current().getClass());
    }

    @Test
    public void aTokenErrorLogsOut() throws Exception {
        driver = new AppDriver().pastFirstUse().register("13800000001", "secret1", "Ann").launch().idle(1500);
        logIn("13800000001", "secret1");
        // Logged in on another phone, the app's token goes stale: its next start's requests are refused.
        driver.loginElsewhere("13800000001", "secret1").restart().idle(2500);
        assertEquals(LoginActivity.class, driver.current().getClass());
        assertTrue(driver.texts(), driver.texts().contains("Your login has expired, please log in again"));
        assertEquals("one login screen, however many requests were refused", 1, driver.screens());
    }
}
