package com.talviren.sleepdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talviren.sleepdetector.module.home.alarm.Alarm;
import com.talviren.sleepdetector.module.home.alarm.AlarmAlertService;
import com.talviren.sleepdetector.module.home.alarm.AlarmClockActivity;
import com.talviren.sleepdetector.module.home.alarm.AlarmReceiver;
import com.talviren.sleepdetector.stub.DeviceStub;
import com.talviren.sleepdetector.utils.UtilSharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private static final long MINUTE = 60_000L;
    private static final int MOTION = 0x4d;

    private AppDriver driver;
    private DeviceStub device;

    @After
    public void stop() {
        driver.stop();
    }

    /** Signed in with a bound device (each test its own), which is in range unless told. */
    private AppDriver connected(String phone, String mac, boolean inRange) throws Exception {
        driver = new AppDriver().pastFirstUse().register(phone, "secret1", "Ann").signedInWithDevice(phone, "secret1", mac);
        device = driver.installDevice(mac.replaceAll("(..)(?!$)", "$1:"));
        device.setInRange(inRange);
        return driver.launch().idle(1500).services();
    }

    /** The wheels' time this many minutes from now. */
    private static Calendar inMinutes(int minutes) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    /** From the home tab's clock: the time, the window and a ringtone chosen, then start. */
    private void setAlarm(Calendar at, int window) {
        driver.click("sleepClockView").spin("hourWheelVerticalView", at.get(Calendar.HOUR_OF_DAY))
                .spin("minsWheelVerticalView", at.get(Calendar.MINUTE));
        ((SeekBar) driver.view("sb_seek")).setProgress(window);
        driver.click("iv_music").clickText("Soft Bell").click("bt_sure").click("startButton").services();
    }

    private static SharedPreferences settings() {
        return AppDriver.app().getSharedPreferences(Alarm.KEY_FILE_NAME, 0);
    }

    private static String hhmm(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(millis);
    }

    /** The device senses a movement: a live frame of type 4d reaches the app. */
    private AlarmTest moves() {
        device.sendLive(MOTION, 1);
        driver.idle(100);
        return this;
    }

    /** The alert the alarm service shows now, or null. */
    private AlertDialog alert() {
        AlarmAlertService service = driver.service(AlarmAlertService.class);
        AlertDialog dialog = service == null ? null : ReflectionHelpers.getField(service, "mAlertDialog");
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private MediaPlayer ringtone() {
        return ReflectionHelpers.getField(driver.service(AlarmAlertService.class), "mMediaPlayer");
    }

    @Test
    public void setSavesSchedulesShowsTheRangeAndReopensWithIt() throws Exception {
        connected("13900000001", "A1B2C3D4E501", true);
        Calendar at = inMinutes(90);
        setAlarm(at, 20);
        long start = at.getTimeInMillis() - 20 * MINUTE;
        assertEquals(at.get(Calendar.HOUR_OF_DAY), settings().getInt(Alarm.KEY_ALARM_HOUR, -1));
        assertEquals(at.get(Calendar.MINUTE), settings().getInt(Alarm.KEY_ALARM_MIN, -1));
        assertEquals(20, settings().getInt("during", -1));
        assertEquals(Alarm.VALUE_ON, settings().getInt(Alarm.KEY_ALARM_STATUE, -1));
        assertTrue(UtilSharedPreference.getStringValue(AppDriver.app(), Alarm.KEY_ALARM_RINGTONE).endsWith("Soft Bell.wav"));
        ScheduledAlarm alarm = driver.alarmFor(AlarmReceiver.class);
        assertEquals(start, alarm.getTriggerAtMs());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        String range = hhmm(start) + " - " + hhmm(at.getTimeInMillis());
        assertEquals(range, ((TextView) driver.view("timeRangeTv")).getText().toString());

        driver.clickText("OK").back().click("sleepClockView");
        assertEquals(AlarmClockActivity.class, driver.current().getClass());
        assertEquals(range, ((TextView) driver.view("timeRangeTv")).getText().toString());
        assertEquals(20, ((SeekBar) driver.view("sb_seek")).getProgress());
        assertEquals(View.VISIBLE, driver.view("stopButton").getVisibility());
    }

    @Test
    public void ringsWhenTheWindowEndsAndItsButtonStopsIt() throws Exception {
        connected("13900000002", "A1B2C3D4E502", true);
        Calendar at = inMinutes(40);
        setAlarm(at, 30);
        driver.fire(driver.alarmFor(AlarmReceiver.class));
        assertEquals("闹钟时间到了！", ShadowToast.getTextOfLatestToast());
        // (The looper's clock runs ahead of the wall clock by the app's idle time: some seconds.)
        driver.later(at.getTimeInMillis() - System.currentTimeMillis() - 10_000);
        assertNull(alert());
        driver.later(11_000);
        AlertDialog dialog = alert();
        assertEquals("Time to wake up", shadowOf(dialog).getMessage().toString());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
        MediaPlayer ringtone = ringtone();
        assertTrue(ringtone.isPlaying());
        assertEquals(DataSource.toDataSource(new File("stubs/ringtones/Soft Bell.wav").getAbsolutePath()), shadowOf(ringtone).getDataSource());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.idle(0);
        assertNull(alert());
        assertNull(ringtone());
        assertTrue(shadowOf(driver.service(AlarmAlertService.class)).isStoppedBySelf());
    }

    @Test
    public void threeMotionFramesInTheWindowRingEarly() throws Exception {
        connected("13900000003", "A1B2C3D4E503", true);
        setAlarm(inMinutes(10), 30);
        moves().moves();
        assertNull(alert());
        moves();
        assertNotNull(alert());
        assertTrue(ringtone().isPlaying());
    }

    @Test
    public void aRingRepeatsTheNextDay() throws Exception {
        connected("13900000004", "A1B2C3D4E504", true);
        Calendar at = inMinutes(5);
        setAlarm(at, 30);
        // Set inside its window: nothing is queued yet, the running window rings at its end.
        assertNull(driver.alarmFor(AlarmReceiver.class));
        driver.later(6 * MINUTE);
        assertNotNull(alert());
        // The same time the day after the ring's, less the window.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, at.get(Calendar.MINUTE) - 30);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        next.add(Calendar.DATE, 1);
        assertEquals(next.getTimeInMillis(), driver.alarmFor(AlarmReceiver.class).getTriggerAtMs());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, driver.alarmFor(AlarmReceiver.class).getWindowLengthMs());
        assertEquals(Alarm.VALUE_ON, settings().getInt(Alarm.KEY_ALARM_STATUE, -1));
    }

    @Test
    public void stopCancelsTheAlarmAndClosesARunningAlert() throws Exception {
        connected("13900000005", "A1B2C3D4E505", true);
        setAlarm(inMinutes(10), 30);
        driver.clickText("OK");
        moves().moves().moves();
        AlertDialog dialog = alert();
        MediaPlayer ringtone = ringtone();
        driver.click("stopButton");
        assertFalse(dialog.isShowing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringtone).getState());
        assertEquals(Alarm.VALUE_OFF, settings().getInt(Alarm.KEY_ALARM_STATUE, -1));
        assertEquals(View.VISIBLE, driver.view("startButton").getVisibility());
        // Nor does it ring at the window's end.
        driver.later(11 * MINUTE);
        assertNull(alert());
        assertNull(driver.alarmFor(AlarmReceiver.class));
    }

    @Test
    public void notConnectedAsksAndStartsOnceTheDeviceConnects() throws Exception {
        connected("13900000006", "A1B2C3D4E506", false);
        Calendar at = inMinutes(90);
        setAlarm(at, 30);
        assertTrue(driver.texts().contains("The device is busy, please try again later"));
        assertNull(driver.alarmFor(AlarmReceiver.class));
        device.setInRange(true);
        driver.clickText("OK").later(20_000);
        assertEquals(at.getTimeInMillis() - 30 * MINUTE, driver.alarmFor(AlarmReceiver.class).getTriggerAtMs());
        assertEquals(View.VISIBLE, driver.view("stopButton").getVisibility());
    }

    @Test
    public void aConnectionWithoutStartSetsNoAlarm() throws Exception {
        connected("13900000009", "A1B2C3D4E509", false);
        driver.click("sleepClockView");
        device.setInRange(true);
        driver.later(20_000);
        assertNull(driver.alarmFor(AlarmReceiver.class));
        assertEquals(View.VISIBLE, driver.view("startButton").getVisibility());
    }

    @Test
    public void aNewProcessRingsAtTheSavedWindowsEnd() throws Exception {
        connected("13900000007", "A1B2C3D4E507", true);
        Calendar at = inMinutes(40);
        setAlarm(at, 20);
        // The process ends overnight; the window the screen kept in memory starts over with it.
        driver.back().servicesEnd();
        Alarm.VALUE_ADVANCE_TIME_IN_MINUTES = 30;
        driver.fire(driver.alarmFor(AlarmReceiver.class)).later(at.getTimeInMillis() - System.currentTimeMillis() + 1000);
        assertNotNull(alert());
    }

    @Test
    public void aRingtoneThatCannotPlayStillShowsTheAlert() throws Exception {
        connected("13900000008", "A1B2C3D4E508", true);
        setAlarm(inMinutes(10), 30);
        // The chosen ringtone was removed from the phone since.
        UtilSharedPreference.saveString(AppDriver.app(), Alarm.KEY_ALARM_RINGTONE, "/sdcard/Ringtones/gone.wav");
        moves().moves().moves();
        assertNotNull(alert());
    }
}
