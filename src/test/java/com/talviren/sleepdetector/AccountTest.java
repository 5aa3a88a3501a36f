package com.talviren.sleepdetector;

import static org.junit.Assert.assertEquals;

import com.talviren.sleepdetector.module.home.MainActivity;
import com.talviren.sleepdetector.module.login.LoginActivity;
import com.talviren.sleepdetector.module.settings.EquipmentSearchActivity;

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

    @Test
    public void logInOpensTheMainScreen() throws Exception {
        driver = new AppDriver().pastFirstUse().register("13800000001", "secret1", "Ann").launch().idle(1500);
        assertEquals(LoginActivity.class, driver.current().getClass());
        driver.type("login_phone_et", "13800000001").type("login_pwd_et", "secret1").click("loginButton").idle(2000);
        // With no device bound yet, the main screen opens the device search over itself.
        assertEquals(EquipmentSearchActivity.class, driver.current().getClass());
        driver.back();
        assertEquals(MainActivity.class, driver.current().getClass());
    }
}
