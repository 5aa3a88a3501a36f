package com.talviren.sleepdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talviren.sleepdetector.module.BaseH5Activity;
import com.talviren.sleepdetector.module.attention.AttentionFragment;
import com.talviren.sleepdetector.module.home.HomeFragment;
import com.talviren.sleepdetector.module.home.MainActivity;
import com.talviren.sleepdetector.module.home.detail.ChartFragment;
import com.talviren.sleepdetector.module.login.StartUpActivity;
import com.talviren.sleepdetector.module.pushshare.PushReceiver;
import com.talviren.sleepdetector.module.settings.MeFragment;
import com.talviren.sleepdetector.utils.UtilSharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static final String PHONE = "13800000005";
    private static final String PASSWORD = "secret5";
    private static final String MAC = "A1B2C3D4E5F6";

    private AppDriver driver;

    @After
    public void stop() {
        driver.stop();
    }

    /** Logged in on the main screen, with the device search closed. */
    private AppDriver onMainScreen() throws Exception {
        driver = new AppDriver().register(PHONE, PASSWORD, "Eve").logIn(PHONE, PASSWORD).back();
        return driver;
    }

    /** Logged in, the device bound from the home tab's unbound view, and connected. */
    private AppDriver connected() throws Exception {
        onMainScreen().clickText(string(R.string.no_bind_device)).bindByQr(MAC);
        return driver.deviceStatus(16);
    }

    private static String string(int id) {
        return AppDriver.app().getString(id);
    }

    private String text(String id) {
        return ((TextView) driver.view(id)).getText().toString();
    }

    @Test
    public void theFourTabsSwitch() throws Exception {
        MainActivity main = (MainActivity) onMainScreen().current();
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        String[] titles = main.getResources().getStringArray(R.array.main_tab_titles);
        Class<?>[] pages = {HomeFragment.class, ChartFragment.class, AttentionFragment.class, MeFragment.class};
        assertEquals(4, tabs.getTabCount());
        for (int i = 3; i >= 0; i--) {
            View tab = tabs.getChildTabViewAt(i);
            assertEquals(titles[i], ((TextView) tab.findViewById(R.id.mTabTv)).getText().toString());
            assertNotNull(((ImageView) tab.findViewById(R.id.mTabImageView)).getDrawable());
            tab.performClick();
            driver.idle(500);
            List<Fragment> shown = new ArrayList<>();
            for (Fragment page : main.getSupportFragmentManager().getFragments()) {
                if (page.getId() == R.id.realtabcontent && !page.isHidden()) {
                    shown.add(page);
                }
            }
            assertEquals(1, shown.size());
            assertTrue(pages[i].isInstance(shown.get(0)));
        }
        // Back on the home tab its status view still shows.
        assertTrue(driver.texts().contains(string(R.string.no_bind_device)));
    }

    @Test
    public void liveHeartAndBreathFollowTheDevice() throws Exception {
        onMainScreen().clickText(string(R.string.no_bind_device)).bindByQr(MAC);
        // The bound BLE service has an adapter: the home tab waits for the link.
        assertTrue(driver.texts(), driver.texts().contains(string(R.string.conconing)));
        driver.deviceStatus(16);
        assertTrue(driver.texts().contains(string(R.string.sens)));
        // Heart 72, 74, 90, 80: the second is shown, then the closest pair's mean 73, then (80 + 73) / 2.
        // Breath 14, 16, 18, 20: the mean of the last three.
        driver.reading(0x01, 72).reading(0x01, 74).reading(0x03, 14).reading(0x01, 90).reading(0x03, 16)
                .reading(0x03, 18).reading(0x03, 20).reading(0x01, 80);
        assertEquals("76", text("home_heartRate_tv"));
        assertEquals("18", text("home_breathRate_tv"));
        driver.reading(0x4a, 0).reading(0x4a, 0);
        assertEquals(string(R.string.over_bed), text("statements"));
        // The disconnect view waits until the connecting wait begun at binding ends (10 s).
        driver.deviceStatus(32).idleUntil(() -> driver.texts().contains(string(R.string.discon)), 12000);
        assertTrue(driver.texts().contains(string(R.string.discon)));
    }

    @Test
    public void powerFrameSetsTheBatteryIconAndIsSaved() throws Exception {
        connected().deviceSends("0e60", 0, 0, 0, 0, 15, 0, 1, 0, 0, 0).idle(500);
        ImageView battery = (ImageView) driver.view("homeBatteryIv");
        assertEquals(View.VISIBLE, battery.getVisibility());
        assertEquals(R.drawable.icon_power_2, shadowOf(battery.getDrawable()).getCreatedFromResId());
        assertEquals(15, driver.backend.power(PHONE));
        assertEquals(15, BleApplication.getApplication().getBatteryLevel());
        driver.click("homeBatteryIv");
        assertEquals(string(R.string.battery_low), ShadowToast.getTextOfLatestToast());
        driver.deviceSends("0e60", 0, 0, 0, 0, 60, 0, 3, 0, 0, 0).idle(500);
        assertTrue(battery.getDrawable() instanceof AnimationDrawable);
        assertEquals(3, BleApplication.getApplication().getBatteryStatus());
        driver.click("homeBatteryIv");
        assertEquals(string(R.string.charging), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aiIconFollowsTheServerAndTheDevice() throws Exception {
        connected().launch().idle(1500);
        assertEquals(View.VISIBLE, driver.view("iv_ai").getVisibility());
        driver.deviceSends("0f60", 0x1f, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertEquals(View.GONE, driver.view("iv_ai").getVisibility());
        driver.deviceSends("0f60", 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertEquals(View.VISIBLE, driver.view("iv_ai").getVisibility());
    }

    @Test
    public void pullingTheRopeShowsTheSuggestionForNow() throws Exception {
        onMainScreen().drag("iv_rope", 0, 80);
        // The backend's plan for a user with no nights yet.
        int now = LocalTime.now().getHour() * 60 + LocalTime.now().getMinute();
        String expected = now >= 7 * 60 && now < 9 * 60 ? "After getting up, drink a glass of warm water and let the daylight in."
                : now >= 9 * 60 && now < 13 * 60 ? "Keep an after-lunch nap under 30 minutes."
                : now >= 13 * 60 && now < 18 * 60 ? "Stay active this afternoon."
                : now >= 18 * 60 && now < 22 * 60 ? "Eat a light supper, nothing in the last 3 hours before bed."
                : now >= 22 * 60 && now < 23 * 60 ? "Put the phone away and dim the lights."
                : "Time to sleep. Good night.";
        assertEquals(expected, text("tv_lingxing"));
        assertTrue(UtilSharedPreference.getStringValue(AppDriver.app(), "lingxing").startsWith(LocalDate.now() + "++1++{"));
    }

    @Test
    public void startPageShowsTheAdvertWithinItsWindow() throws Exception {
        driver = new AppDriver().register(PHONE, PASSWORD, "Eve");
        driver.backend.startPage("0", 0, 60);
        // The first main screen caches the start pages; the next start shows the advert.
        driver.logIn(PHONE, PASSWORD).bindByQr(MAC).launch().idle(1500);
        assertEquals(StartUpActivity.class, driver.current().getClass());
        assertNotNull(((ImageView) driver.view("start_image_view")).getDrawable());
        driver.click("tv_skip");
        assertEquals(MainActivity.class, driver.current().getClass());
        driver.launch().idle(1500).click("start_image_view");
        assertEquals(BaseH5Activity.class, driver.current().getClass());
        assertTrue(driver.current().getIntent().getStringExtra("url").startsWith("https://news.vendor.example/"));
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        List<Intent> handedOn = new ArrayList<>();
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                handedOn.add(intent);
                return null;
            }
        });
        driver = new AppDriver().register(PHONE, PASSWORD, "Eve");
        driver.backend.publishApp("1.1");
        driver.logIn(PHONE, PASSWORD).back().idle(1000); // the device search over the main screen
        assertEquals(string(R.string.now_verson) + "1.1" + string(R.string.verson_two), text("tv_dialogmainapk_version"));
        driver.click("btn_dialogmainapk_submit").idle(1500);
        Intent install = handedOn.get(handedOn.size() - 1);
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri apk = install.getData();
        assertEquals("com.talviren.sleepdetector.demo.fileprovider", apk.getAuthority());
        assertEquals('P', AppDriver.app().getContentResolver().openInputStream(apk).read());
    }

    @Test
    public void lowPredictedBatteryIsPushedOnTheNextStart() throws Exception {
        connected().deviceSends("0e60", 0, 0, 0, 0, 15, 0, 1, 0, 0, 0).deviceStatus(32);
        shadowOf(AppDriver.app()).clearBroadcastIntents();
        driver.launch().idle(1500).later(5000);
        boolean pushed = false;
        for (Intent sent : shadowOf(AppDriver.app()).getBroadcastIntents()) {
            pushed |= "action_push_battery".equals(sent.getAction())
                    && PushReceiver.class.getName().equals(sent.getComponent().getClassName());
        }
        assertTrue(pushed);
    }

    @Test
    public void backKeyExitDialogClosesTheApp() throws Exception {
        MainActivity main = (MainActivity) connected().current();
        driver.back().click("btn_eixtdialog_complete");
        assertTrue(main.isFinishing());
        // The closed home tab no longer takes the device's frames.
        driver.idle(500).deviceSends("0e60", 0, 0, 0, 0, 15, 0, 1, 0, 0, 0).idle(500);
        assertEquals(-1, driver.backend.power(PHONE));
    }
}
