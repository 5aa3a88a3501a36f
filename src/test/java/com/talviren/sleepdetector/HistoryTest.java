package com.talviren.sleepdetector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.talviren.sleepdetector.httplib.dao.MinDao;
import com.talviren.sleepdetector.module.home.detail.DateActivity;
import com.talviren.sleepdetector.stub.DeviceStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private static final String PHONE = "13800000006";
    private static final String PASSWORD = "secret6";
    private static final String MAC = "A1B2C3D4E5F6";

    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private AppDriver driver;
    private DeviceStub device;

    @After
    public void stop() {
        // After an upload the app clears the device, and the day page shows the answer half a second later.
        driver.idle(1000).quit();
    }

    /** Logged in, the device bound from the home tab. */
    private AppDriver bound() throws Exception {
        driver = new AppDriver().register(PHONE, PASSWORD, "Ann").logIn(PHONE, PASSWORD).back();
        return driver.clickText(AppDriver.app().getString(R.string.no_bind_device)).bindByQr(MAC);
    }

    /** Signed in with the device bound, as an earlier session left it, and in range: the app connects to it on start. */
    private AppDriver connected() throws Exception {
        driver = new AppDriver().pastFirstUse().register(PHONE, PASSWORD, "Ann").signedInWithDevice(PHONE, PASSWORD, MAC);
        device = driver.installDevice(MAC.replaceAll("(..)(?!$)", "$1:"));
        return driver.launch().idleUntil(() -> BleApplication.getApplication().getConnectionState() == 1, 8000).idle(1000);
    }

    private String text(String id) {
        return ((TextView) driver.view(id)).getText().toString();
    }

    /** The sync progress the app reports (ACTION_SYNC_DATA_STATE): state * 1000 + percent. */
    private final List<Integer> progress = new ArrayList<>();

    private void watchProgress() {
        LocalBroadcastManager.getInstance(AppDriver.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getIntExtra("com.talviren.sleepdetector.EXTRAS_SYNC_DATA_STATE", 0) * 1000
                        + Math.round(intent.getFloatExtra("com.talviren.sleepdetector.EXTRAS_SYNC_DATA_PERCENT", 0) * 100));
            }
        }, new IntentFilter("com.talviren.sleepdetector.ACTION_SYNC_DATA_STATE"));
    }

    @Test
    public void openingTheDayReportPullsStoresAndUploadsTheNight() throws Exception {
        LocalDateTime start = LocalDate.now().minusDays(1).atTime(23, 0);
        connected();
        device.store(AppDriver.night(start, 420, 60, 14));
        watchProgress();
        driver.click("sleepQualityView").idleUntil(() -> driver.backend.day(PHONE, LocalDate.now().toString()) != null, 10000).idle(1000);
        // 849 records, 53 pages and a bit: the percent rises page by page, then the sync is over.
        assertEquals(54, progress.size());
        assertEquals(1001, (int) progress.get(0));
        assertEquals(1099, (int) progress.get(52));
        assertEquals(2100, (int) progress.get(53));
        assertEquals(AppDriver.app().getString(R.string.sync_ok), ShadowToast.getTextOfLatestToast());
        // Every minute reached the server (the last one too), and the phone kept none.
        Map<String, int[]> stored = driver.backend.minutes(PHONE);
        assertEquals(420, stored.size());
        assertArrayEquals(new int[] {60, 14, 0, 0}, stored.get(start.format(MINUTE)));
        assertArrayEquals(new int[] {64, 16, 6, 20}, stored.get(start.plusMinutes(404).format(MINUTE)));
        assertArrayEquals(new int[] {64, 16, 0, 0}, stored.get(start.plusMinutes(419).format(MINUTE)));
        assertEquals(0, new MinDao(AppDriver.app()).countOf());
        // The server made the night's report, and the screen shows it.
        assertEquals(String.valueOf(driver.backend.day(PHONE, LocalDate.now().toString()).get("score")), text("sleep_score_tv"));
    }

    /** The day page shown now: score, length, deep share, turns and the mean heart rate. */
    private List<String> shownDay() {
        List<String> shown = new ArrayList<>();
        for (String id : new String[] {"sleep_score_tv", "sleep_time_tv", "sleep_deep_percent_tv", "sleep_trun_count_tv", "sleep_heart_rate_tv"}) {
            shown.add(driver.textOnPage("viewPager", id));
        }
        return shown;
    }

    /** What the page should show of the server's report, the mean heart rate as the app takes it. */
    private List<String> expected(String date, int heart) {
        Map<String, Object> day = driver.backend.day(PHONE, date);
        int len = (Integer) day.get("sleepLen");
        return Arrays.asList(day.get("score").toString(), len / 60 + "h" + len % 60 + "min", day.get("deepSleep") + "%",
                day.get("trunAllcnt") + " times", String.valueOf(heart));
    }

    @Test
    public void theReportShowsEachNightAsTheServerComputedIt() throws Exception {
        // No night yet: the screen shows its no-data view.
        connected().click("sleepQualityView").idle(1000);
        assertTrue(driver.texts().contains(AppDriver.app().getString(R.string.no_data)));
        assertEquals(View.GONE, driver.view("viewPager").getVisibility());
        // Two nights: a long one ending yesterday, a short one ending today; newest first.
        LocalDate today = LocalDate.now();
        driver.uploadedNight(today.minusDays(2).atTime(22, 30), 480, 58, 13)
                .uploadedNight(today.minusDays(1).atTime(23, 45), 300, 70, 17);
        driver.back().click("sleepQualityView").idle(1000);
        assertEquals(expected(today.toString(), 70), shownDay());
        driver.swipe("viewPager");
        assertEquals(expected(today.minusDays(1).toString(), 58), shownDay());
        assertNotEquals(expected(today.toString(), 70), expected(today.minusDays(1).toString(), 70));
    }

    @Test
    public void aDayChosenInTheWeekShowsThatDayAlone() throws Exception {
        LocalDate today = LocalDate.now();
        bound().uploadedNight(today.minusDays(2).atTime(22, 30), 480, 58, 13)
                .uploadedNight(today.minusDays(1).atTime(23, 45), 300, 70, 17);
        ((TabWidget) driver.current().findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        driver.idle(1500);
        // The week's histogram has a row a day from Sunday, above its bottom labels: today's row.
        View week = driver.view("mHistogram");
        float rows = week.getHeight() - week.getPaddingTop() - week.getPaddingBottom() - (float) ReflectionHelpers.getField(week, "bottomLabelHeight");
        int row = today.getDayOfWeek().getValue() % 7;
        driver.tap("mHistogram", week.getWidth() / 2f, week.getPaddingTop() + (row + 0.5f) * rows / 7).idle(1000);
        assertEquals(DateActivity.class, driver.current().getClass());
        // The screen shows (no loading dialog left over it), titled with the day.
        assertTrue(driver.texts().startsWith("[DateActivity]\n" + today.format(DateTimeFormatter.ofPattern("yyyy. MM. dd ")) + "\n"));
        assertEquals(1, ((ViewPager) driver.view("viewPager")).getAdapter().getCount());
        assertEquals(View.GONE, driver.view("wheelLayout").getVisibility());
        assertEquals(expected(today.toString(), 70), shownDay());
    }

    @Test
    public void historyRecordsMakeMinutesByTheirRules() throws Exception {
        LocalDateTime t = LocalDate.now().minusDays(1).atTime(22, 0);
        List<byte[]> records = new ArrayList<>();
        records.add(DeviceStub.record(t, 2, 99)); // a type the app does not know, first on its page
        for (int i = 0; i < 7; i++) {
            records.add(DeviceStub.record(t.plusMinutes(i), 1, 60));
            records.add(DeviceStub.record(t.plusMinutes(i), 3, 14));
        }
        records.add(DeviceStub.record(t.plusMinutes(7), 1, 62)); // the last record of the first page (16 a page)
        records.add(DeviceStub.record(t.plusMinutes(7), 3, 16)); // the same minute goes on
        records.add(DeviceStub.record(t.plusMinutes(7), 1, 64));
        records.add(DeviceStub.record(t.plusMinutes(27), 3, 15)); // twenty minutes later, breath alone
        records.addAll(Arrays.asList(AppDriver.night(t.plusMinutes(28), 100, 70, 15)));
        connected();
        device.store(records.toArray(new byte[0][]));
        driver.click("sleepQualityView")
                .idleUntil(() -> driver.backend.day(PHONE, LocalDate.now().toString()) != null, 10000);
        Map<String, int[]> stored = driver.backend.minutes(PHONE);
        assertArrayEquals(new int[] {60, 14, 0, 0}, stored.get(t.format(MINUTE)));
        assertArrayEquals(new int[] {63, 16, 0, 0}, stored.get(t.plusMinutes(7).format(MINUTE)));
        // The rates of twenty minutes ago do not fill the minute: it counts as out of bed.
        assertArrayEquals(new int[] {0, 0, 5, 1}, stored.get(t.plusMinutes(27).format(MINUTE)));
        assertArrayEquals(new int[] {70, 15, 0, 0}, stored.get(t.plusMinutes(28).format(MINUTE)));
        assertEquals(8 + 1 + 100, stored.size());
    }

    @Test
    public void minutesWaitWhileOfflineAndGoUpOnceBackOnline() throws Exception {
        LocalDateTime start = LocalDate.now().minusDays(1).atTime(23, 0);
        connected();
        device.store(AppDriver.night(start, 300, 60, 14));
        driver.backend.offline(true);
        driver.click("sleepQualityView").idle(1500);
        // Each failed upload ("Loading failed") is tried again some seconds later, not at once.
        int failures = ShadowToast.shownToastCount();
        driver.idle(4000);
        assertTrue(ShadowToast.shownToastCount() - failures < 5); // (at once, it failed about 40 times)
        assertEquals(300, new MinDao(AppDriver.app()).countOf());
        driver.backend.offline(false);
        driver.idleUntil(() -> driver.backend.day(PHONE, LocalDate.now().toString()) != null, 15000);
        assertEquals(300, driver.backend.minutes(PHONE).size());
        assertEquals(0, new MinDao(AppDriver.app()).countOf());
    }

    @Test
    public void theLastDaysShowFromTheirCacheWhileOffline() throws Exception {
        LocalDate today = LocalDate.now();
        bound().uploadedNight(today.minusDays(1).atTime(23, 45), 300, 70, 17).click("sleepQualityView").idle(1000);
        driver.back();
        driver.backend.offline(true);
        driver.click("sleepQualityView").idle(1000);
        assertEquals(expected(today.toString(), 70), shownDay());
    }

    @Test
    public void aDeviceClockFarOffAsksFirstThenPullsAnyway() throws Exception {
        LocalDateTime start = LocalDate.now().minusDays(1).atTime(23, 0);
        connected();
        device.store(AppDriver.night(start, 120, 60, 14));
        device.setClock(System.currentTimeMillis() + 180 * 60_000L);
        driver.click("sleepQualityView");
        String asked = AppDriver.app().getString(R.string.power_down);
        assertTrue(driver.idleUntil(() -> driver.texts().contains(asked), 5000).texts().contains(asked));
        driver.clickText(AppDriver.app().getString(R.string.no)).idle(1000);
        assertTrue(driver.texts().contains(AppDriver.app().getString(R.string.differ_device)));
        driver.clickText(AppDriver.app().getString(R.string.confirm)).idle(1000);
        assertEquals(AppDriver.app().getString(R.string.sync_ok), ShadowToast.getTextOfLatestToast());
    }
}
