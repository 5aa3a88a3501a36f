package com.talviren.sleepdetector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talviren.sleepdetector.httplib.dao.MinDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private static final String PHONE = "13800000006";
    private static final String PASSWORD = "secret6";
    private static final String MAC = "A1B2C3D4E5F6";

    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private AppDriver driver;

    @After
    public void stop() {
        driver.stop();
    }

    /** Logged in, the device bound from the home tab and connected. */
    private AppDriver connected() throws Exception {
        driver = new AppDriver().register(PHONE, PASSWORD, "Ann").logIn(PHONE, PASSWORD).back();
        driver.clickText(AppDriver.app().getString(R.string.no_bind_device)).bindByQr(MAC);
        return driver.deviceStatus(16).idle(1000);
    }

    /** A night's records: heart and breath each minute from start, a turn every 45 minutes. */
    private static List<byte[]> night(LocalDateTime start, int minutes, int heart, int breath) {
        List<byte[]> records = new ArrayList<>();
        for (int i = 0; i < minutes; i++) {
            LocalDateTime t = start.plusMinutes(i);
            records.add(AppDriver.record(t, 1, heart + i % 5));
            records.add(AppDriver.record(t, 3, breath + i % 3));
            if (i % 45 == 44) {
                records.add(AppDriver.record(t, 8, 20));
            }
        }
        return records;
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
        connected().deviceHolds(night(start, 420, 60, 14));
        watchProgress();
        driver.click("sleepQualityView").idle(6000);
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
}
