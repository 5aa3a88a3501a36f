package com.talviren.sleepdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talviren.sleepdetector.bean.TrackBean;
import com.talviren.sleepdetector.module.home.MainActivity;
import com.talviren.sleepdetector.module.pushshare.PushService;
import com.talviren.sleepdetector.service.LockScreenActivity;
import com.talviren.sleepdetector.service.LockScreenService;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private AppDriver driver;

    @After
    public void stop() {
        driver.stop();
    }

    private static Notification shown() {
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    private AppDriver loggedIn(String phone) throws Exception {
        driver = new AppDriver().pastFirstUse().register(phone, "secret1", "Ann").launch().idle(1500).services();
        return driver.type("login_phone_et", phone).type("login_pwd_et", "secret1").click("loginButton").idle(2000);
    }

    @Test
    public void morningReportFiresAtNineWithItsMessage() {
        driver = new AppDriver().launch().idle(1500).services();
        ScheduledAlarm morning = driver.alarm(PushService.ACTION_PUSH_TWO_DAY);
        assertEquals(9, at(morning.getTriggerAtMs()).get(Calendar.HOUR_OF_DAY));
        assertEquals(DAY, morning.getIntervalMs());
        driver.fire(morning);
        assertEquals("早上好，伸个懒腰，看看昨晚的睡眠报告吧！", text(shown()));
    }

    @Test
    public void reminderShowsItsMessageStoresItsTimeAndIsArmedAgain() {
        driver = new AppDriver().launch().idle(1500).services();
        ScheduledAlarm reminder = driver.alarm(PushService.ACTION_PUSH_THREE_DAY);
        String message = shadowOf(reminder.operation).getSavedIntent().getStringExtra(PushService.EXTRA_PUSH_THREE_DAY_MESSGE);
        long before = System.currentTimeMillis();
        driver.fire(reminder);
        assertEquals(message, text(shown()));
        assertTrue(AppDriver.app().getSharedPreferences(PushService.PUSH_XML, 0).getLong(PushService.PUSH_TIME, 0) >= before);
        ScheduledAlarm next = driver.alarm(PushService.ACTION_PUSH_THREE_DAY);
        assertNotNull(next);
        Calendar in3Days = at(before + 3 * DAY);
        assertEquals(in3Days.get(Calendar.DAY_OF_YEAR), at(next.getTriggerAtMs()).get(Calendar.DAY_OF_YEAR));
        assertEquals(13, at(next.getTriggerAtMs()).get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void aReminderDueSinceTheLastPushIsArmedForTheDay() {
        AppDriver.app().getSharedPreferences(PushService.PUSH_XML, 0).edit()
                .putLong(PushService.PUSH_TIME, System.currentTimeMillis() - 4 * DAY).commit();
        driver = new AppDriver().launch().idle(1500).services();
        assertTrue(driver.alarm(PushService.ACTION_PUSH_THREE_DAY).getTriggerAtMs() < System.currentTimeMillis() + DAY);
    }

    @Test
    public void lowBatteryNotificationOpensTheMainScreen() throws Exception {
        driver = new AppDriver().pastFirstUse().register("13800000003", "secret1", "Ann")
                .signedInWithDevice("13800000003", "secret1", "A1B2C3D4E5F6");
        // The home tab's last reading of the device, now out of reach: 10 %, just now.
        UtilSharedPreference.saveString(AppDriver.app(), "A1B2C3D4E5F6", "10&" + System.currentTimeMillis() / 1000);
        driver.launch().idle(1500).later(5000);
        Activity main = driver.current();
        assertEquals(MainActivity.class, main.getClass());
        Notification battery = shown();
        assertEquals("Perhaps low battery,please recharge your device.", text(battery));
        driver.openNotification();
        assertNotSame(main, driver.current());
        assertEquals(MainActivity.class, driver.current().getClass());
    }

    @Test
    public void losingTheNetworkShowsTheToast() throws Exception {
        loggedIn("13800000004").back();
        assertEquals(MainActivity.class, driver.current().getClass());
        driver.network(false);
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockScreenControlsThePlayerAndFollowsItsIndex() throws Exception {
        driver = new AppDriver().launch().idle(1500);
        // What the player sets while a track of an album plays, and the service it starts.
        final List<TrackList> album = new ArrayList<>();
        CommonRequest.getTracks(Collections.singletonMap("album_id", "1001"), new IDataCallBack<TrackList>() {
            public void onSuccess(TrackList trackList) {
                album.add(trackList);
            }

            public void onError(int code, String message) {
            }
        });
        driver.idle(500);
        BleApplication.setmTrackList(album.get(0));
        TrackBean playing = new TrackBean();
        playing.setTrackname(album.get(0).getTracks().get(0).getTrackTitle());
        playing.setTrackauther(album.get(0).getTracks().get(0).getAnnouncer().getNickname());
        BleApplication.setmTrackBean(playing);
        AppDriver.app().startService(new Intent(AppDriver.app(), LockScreenService.class));
        driver.services();

        driver.screen(false);
        assertEquals(LockScreenActivity.class, driver.current().getClass());
        assertTrue(driver.texts().contains("Rain on the roof, part one"));
        driver.click("iv_lock_playact").click("iv_lock_playact").click("iv_lock_playnext").click("iv_lock_playlast");
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(AppDriver.app()).getBroadcastIntents()) {
            if (intent.getAction() != null && intent.getAction().startsWith("ALBUMINFO_CTRL")) {
                sent.add(intent.getAction());
            }
        }
        assertEquals(Arrays.asList("ALBUMINFO_CTRL_STOP", "ALBUMINFO_CTRL_PLAY", "ALBUMINFO_CTRL_PLAYNEXT",
                "ALBUMINFO_CTRL_PLAYLAST"), sent);
        AppDriver.app().sendBroadcast(new Intent("ALBUMINFO_PLAYINDEX").putExtra("playIndex", 1));
        driver.idle(0);
        assertTrue(driver.texts().contains("Rain on the roof, part two"));
        driver.drag("slf_view", 250, 0); // only the slide to the left closes it
        assertEquals(LockScreenActivity.class, driver.current().getClass());
        driver.drag("slf_view", -250, 0);
        assertNotEquals(LockScreenActivity.class, driver.current().getClass());
    }
}
