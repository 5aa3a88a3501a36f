package com.talviren.sleepdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talviren.sleepdetector.module.home.MainActivity;
import com.talviren.sleepdetector.module.home.detail.DateActivity;
import com.talviren.sleepuilib.calendar.CalendarCard;
import com.talviren.sleepuilib.histogram.HisData;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    private static final String PHONE = "13800000007";
    private static final String PASSWORD = "secret7";
    private static final String MAC = "A1B2C3D4E5F7";

    private AppDriver driver;

    @After
    public void stop() {
        driver.stop();
    }

    /**
     * Logged in with the device bound, nights on the server (a night is dated by the day it ends,
     * its score by its length: 480 min 100, 360 min 90, 300 min 80, 240 min 70, 180 min 60), and the
     * statistics tab open. The last date is Saturday 16 March 2024, its week starts on Sunday the 10th.
     */
    private AppDriver onStatsTab() throws Exception {
        driver = new AppDriver().register(PHONE, PASSWORD, "Eve").logIn(PHONE, PASSWORD).bindByQr(MAC)
                .uploadedNight(at("2024-02-19 23:00"), 180, 62, 15)  // Tue 20 Feb
                .uploadedNight(at("2024-03-07 23:00"), 300, 62, 15)  // Fri 8 Mar, the week before
                .uploadedNight(at("2024-03-10 23:00"), 480, 62, 15)  // Mon 11
                .uploadedNight(at("2024-03-12 23:00"), 240, 62, 15)  // Wed 13
                .uploadedNight(at("2024-03-15 23:00"), 360, 62, 15); // Sat 16
        ((TabWidget) driver.current().findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        await(() -> !onPage("chart_sleep_score").equals("0"));
        return driver;
    }

    /** Runs the app until the answers it waits for have come (at most ten seconds). */
    private void await(BooleanSupplier done) {
        for (int i = 0; i < 40; i++) {
            driver.idle(250);
            if (done.getAsBoolean()) {
                return;
            }
        }
    }

    private String onPage(String id) {
        return ((TextView) driver.onPage("viewPager", id)).getText().toString();
    }

    /** Score, shortest and average length (h, min) and regularity on the page shown. */
    private String figures() {
        return onPage("chart_sleep_score") + " " + onPage("chart_sleep_min_hour") + ":" + onPage("chart_sleep_min_min")
                + " " + onPage("chart_sleep_ave_hour") + ":" + onPage("chart_sleep_ave_min") + " " + onPage("chart_sleep_law");
    }

    /** A minute written "yyyy-MM-dd HH:mm". */
    private static java.time.LocalDateTime at(String minute) {
        return java.time.LocalDateTime.parse(minute.replace(' ', 'T'));
    }

    private static String string(int id) {
        return AppDriver.app().getString(id);
    }

    private String dayShown() {
        return driver.current().getIntent().getStringExtra("com.talviren.sleepdetector.EXTRAS_USER_DATA_DAY");
    }

    /** Taps a day on the month's calendar: a header half a row high, then a row a week, Sunday first. */
    private void tapDay(int firstColumn, int rows, int day) {
        View calendar = driver.onPage("viewPager", "calendarCard");
        float cw = calendar.getWidth() / 7f, ch = calendar.getHeight() / (rows + 0.5f);
        int index = firstColumn + day - 1;
        driver.tap(calendar, cw * (index % 7 + 0.5f), ch * (index / 7 + 1));
    }

    /** Taps a row of the week's histogram (the bottom fifteenth holds the percent labels). */
    private void tapRow(int row) {
        View histogram = driver.onPage("viewPager", "mHistogram");
        driver.tap(histogram, histogram.getWidth() / 2f, (row + 0.5f) * histogram.getHeight() * 14 / 15 / 7);
    }

    @Test
    public void weekOfTheLastDateShowsItsFiguresAndSevenBars() throws Exception {
        onStatsTab();
        assertEquals("2024-03", ((TextView) driver.view("dateSelectBtn")).getText().toString());
        // 100, 70 and 90 (the 8th is the week before); 240 min shortest, 360 min average; all at 23:00
        assertEquals("86 4:0 6:0 " + string(R.string.good), figures());
        assertEquals(string(R.string.sleep_good), onPage("sleep_suggest"));
        List<String> bars = new ArrayList<>();
        for (HisData bar : ReflectionHelpers.<List<HisData>>getField(driver.onPage("viewPager", "mHistogram"), "hisDatas")) {
            bars.add(bar.getWeek() + " " + bar.getDay() + " " + bar.getValue());
        }
        assertEquals("[Sun 10 0, Mon 11 100, Tue 12 0, Wed 13 70, Thu 14 0, Fri 15 0, Sat 16 90]", bars.toString());
        tapRow(3);
        assertEquals(DateActivity.class, driver.current().getClass());
        assertEquals("2024-03-13", dayShown());
        // the day's report, its loading dialog gone
        assertTrue(driver.texts(), driver.texts().contains("2024. 03. 13 \nScore\n70\n"));
    }

    @Test
    public void monthShowsItsFiguresAndEachDaysScore() throws Exception {
        onStatsTab().swipe("viewPager");
        await(() -> onPage("chart_sleep_score").equals("85"));
        // 80, 100, 70, 90; 240 min shortest; (300 + 480 + 240 + 360) / 4 = 345 min average
        assertEquals("85 4:0 5:45 " + string(R.string.good), figures());
        CalendarCard calendar = (CalendarCard) driver.onPage("viewPager", "calendarCard");
        assertEquals("{2024-03-08=80, 2024-03-11=100, 2024-03-13=70, 2024-03-16=90}", new java.util.TreeMap<>(calendar.getScores()).toString());
        tapDay(5, 6, 11); // 1 March 2024 is a Friday
        assertEquals(DateActivity.class, driver.current().getClass());
        assertEquals("2024-03-11", dayShown());
    }

    /** Sets the date picker's date (month 0-based) and confirms it. */
    private void pick(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.getDatePicker().updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.idle(0);
    }

    @Test
    public void anotherDateReloadsTheWeekOrTheMonth() throws Exception {
        onStatsTab().click("dateSelectBtn");
        pick(2024, 2, 5); // Tue 5 March: the week from Sunday the 3rd holds the night to the 8th
        await(() -> onPage("chart_sleep_score").equals("80"));
        assertEquals("80 5:0 5:0 " + string(R.string.good), figures());
        driver.swipe("viewPager"); // the month of the 5th
        await(() -> onPage("chart_sleep_score").equals("85"));
        driver.click("dateSelectBtn");
        pick(2024, 1, 10);
        await(() -> onPage("chart_sleep_score").equals("60"));
        assertEquals("2024-02", ((TextView) driver.view("dateSelectBtn")).getText().toString());
        assertEquals("60 3:0 3:0 " + string(R.string.good), figures());
    }

    @Test
    public void pullingDownReloads() throws Exception {
        onStatsTab().uploadedNight(at("2024-03-13 23:00"), 300, 62, 15); // Thu 14: 80
        PullToRefreshScrollView week = (PullToRefreshScrollView) driver.onPage("viewPager", "scrollView");
        driver.drag(week, 0, 400);
        await(() -> onPage("chart_sleep_score").equals("85"));
        assertFalse(week.isRefreshing());
        assertEquals("85 4:0 5:45 " + string(R.string.good), figures());
    }

    @Test
    public void shareDrawsTheChartToAPngForThePlatform() throws Exception {
        onStatsTab().click("shareImageButton").click("share_weixin_iv");
        ShareSDK.Shared shared = ShareSDK.SHARED.get(ShareSDK.SHARED.size() - 1);
        assertEquals(Wechat.NAME, shared.platform);
        assertTrue(shared.text, shared.text.contains("my average sleeping time is6hours0minutes"));
        File png = new File(shared.imagePath);
        assertEquals("share_img.png", png.getName());
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(head));
        }
        assertEquals("\u0089PNG", new String(head, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void daysWithoutAReportOpenNothing() throws Exception {
        onStatsTab();
        tapRow(0); // Sunday the 10th
        assertEquals(string(R.string.month_have_no_day_data), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        driver.swipe("viewPager");
        await(() -> ((CalendarCard) driver.onPage("viewPager", "calendarCard")).getScores() != null);
        tapDay(5, 6, 12);
        assertEquals(string(R.string.month_have_no_day_data), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class, driver.current().getClass());
    }

    @Test
    public void withoutNightsTheWeekShowsNoDataAndNothingIsShared() throws Exception {
        driver = new AppDriver().register(PHONE, PASSWORD, "Eve").logIn(PHONE, PASSWORD).bindByQr(MAC);
        ((TabWidget) driver.current().findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        driver.idle(2000);
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), ((TextView) driver.view("dateSelectBtn")).getText().toString());
        assertEquals("0 0:0 0:0 -", figures());
        assertTrue(driver.texts().contains(string(R.string.no_data)));
        int shares = ShareSDK.SHARED.size();
        driver.click("shareImageButton");
        assertEquals(string(R.string.no_date_share), ShadowToast.getTextOfLatestToast());
        assertEquals(shares, ShareSDK.SHARED.size());
    }
}
