package com.talviren.sleepdetector;

import static org.junit.Assert.assertEquals;

import com.talviren.sleepdetector.module.login.GrantExternalActivity;
import com.talviren.sleepdetector.module.login.LoginActivity;
import com.talviren.sleepdetector.module.product.ProductToActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppDriver driver;

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void firstUseGoesThroughGrantAndIntroToLogin() {
        driver = new AppDriver().launch().idle(1500);
        assertEquals(GrantExternalActivity.class, driver.current().getClass());
        driver.click("btn_grant_agree");
        assertEquals(ProductToActivity.class, driver.current().getClass());
        driver.click("goBtn").idle(1500);
        assertEquals(LoginActivity.class, driver.current().getClass());
    }

    @Test
    public void laterStartsSkipTheGrantScreen() {
        driver = new AppDriver().launch().idle(1500);
        driver.click("btn_grant_agree");
        driver.launch().idle(1500);
        assertEquals(LoginActivity.class, driver.current().getClass());
    }
}
