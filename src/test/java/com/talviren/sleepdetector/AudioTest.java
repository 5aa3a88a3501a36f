package com.talviren.sleepdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talviren.sleepdetector.module.attention.AlbumInfoActivity;
import com.talviren.sleepdetector.module.attention.FindXmPlayerActivity;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The sleep-audio player (started directly: no route in the app reaches it) and its track list. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    private AppDriver driver;

    @After
    public void stop() {
        XmPlayerManager.release();
        CommonRequest.release();
        System.clearProperty("sleepdetector.catalogue");
        driver.stop();
    }

    private AppDriver start(int type, boolean wifi) throws Exception {
        driver = new AppDriver().playable("stubs/ximalaya-media");
        if (wifi) {
            driver.onWifi();
        }
        return driver.start(new Intent(AppDriver.app(), FindXmPlayerActivity.class).putExtra("player_type", type));
    }

    /** Starts the player on Wi-Fi and waits (up to 5 s) for the first sound: the catalogue is read on its own thread. */
    private AppDriver player(int type) throws Exception {
        start(type, true);
        for (int i = 0; i < 50 && text("tv_findxmplay_fmname").isEmpty(); i++) {
            driver.idle(100);
        }
        return driver;
    }

    private String text(String id) {
        return ((TextView) driver.view(id)).getText().toString();
    }

    /** Lets exactly that much play time pass (the main looper's clock drives the media player). */
    private void listen(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aCategoryShowsItsAlbumsAndPlaysTheFirst() throws Exception {
        player(3);
        String shown = driver.texts();
        assertTrue(shown, shown.contains("Bedtime stories\nFairy tales\nShort stories\n"));
        assertEquals("Fairy tales", text("tv_findxmplay_fmtype"));
        assertEquals("Fairy tales, part one", text("tv_findxmplay_fmname"));
    }

    @Test
    public void tappingAnAlbumPlaysItsTracks() throws Exception {
        player(2).clickText("Gentle guitar");
        assertEquals("Gentle guitar", text("tv_findxmplay_fmtype"));
        assertEquals("Gentle guitar, part one", text("tv_findxmplay_fmname"));
    }

    @Test
    public void secondTapAndPlaylistOpenTheTrackList() throws Exception {
        player(2).clickText("Gentle guitar").clickText("Gentle guitar");
        assertEquals(AlbumInfoActivity.class, driver.current().getClass());
        String shown = driver.texts();
        assertTrue(shown, shown.contains("Gentle guitar, part two\nSunny\n00:03\n3\nGentle guitar, part three\n"));
        driver.back().click("imgbtn_findxmplay_playlist");
        assertEquals("Gentle guitar", text("tv_albuminfo_title"));
    }

    @Test
    public void playPauseNextPreviousSeekAndMode() throws Exception {
        // list loop -> random -> single loop
        player(2).click("imgbtn_findxmplay_playtype").click("imgbtn_findxmplay_playtype");
        assertEquals(2, UtilSharedPreference.getIntValue(AppDriver.app(), "XMPLAYER_PLAYMODE"));
        driver.click("iv_findxmplay_playnext").click("iv_findxmplay_playnext");
        assertEquals("Morning calm, part three", text("tv_findxmplay_fmname"));
        driver.click("iv_findxmplay_playlast").click("iv_findxmplay_playact");
        assertEquals("Morning calm, part two", text("tv_findxmplay_fmname"));
        String paused = text("tv_findxmplay_currtime");
        listen(1500);
        assertEquals(paused, text("tv_findxmplay_currtime"));
        // half of the 4 s track, then on from there
        driver.seek("seekBar_fmplayer", 0.5f).click("iv_findxmplay_playact");
        assertTrue(paused.compareTo("00:02") < 0 && text("tv_findxmplay_currtime").compareTo("00:02") >= 0);
        // single loop: the track starts again when it ends
        listen(5000);
        assertEquals("Morning calm, part two", text("tv_findxmplay_fmname"));
    }

    @Test
    public void trackListAndPlayerFollowEachOther() throws Exception {
        player(2).clickText("Morning calm");
        assertEquals(AlbumInfoActivity.class, driver.current().getClass());
        // the bottom bar follows the player's ALBUMINFO_PLAYINDEX; play/pause needs its ALBUMINFO_STOP/PLAY
        driver.clickText("Morning calm, part two").click("iv_albuminfo_bottom_next");
        assertEquals("Morning calm, part three", text("tv_albuminfo_bottom_name"));
        driver.click("iv_albuminfo_bottom_play");
        assertFalse(BleApplication.isFmModuleWorking());
        driver.click("iv_albuminfo_bottom_play");
        assertTrue(BleApplication.isFmModuleWorking());
        driver.click("iv_albuminfo_bottom_play").back();
        assertEquals("Morning calm, part three", text("tv_findxmplay_fmname"));
        String paused = text("tv_findxmplay_currtime");
        listen(1500);
        assertEquals(paused, text("tv_findxmplay_currtime"));
    }

    @Test
    public void offWifiTheDialogAsksBeforePlaying() throws Exception {
        Activity first = start(2, false).current();
        assertTrue(driver.texts().contains("You are not on Wi-Fi. Playing will use mobile data."));
        driver.click("btn_btn_dialogwifisetting_back");
        assertTrue(first.isFinishing());
        driver.start(new Intent(AppDriver.app(), FindXmPlayerActivity.class).putExtra("player_type", 2));
        driver.click("btn_dialogwifisetting_play").idle(500);
        assertEquals("Morning calm, part one", text("tv_findxmplay_fmname"));
    }

    @Test
    public void anAlbumWithNoTracksShowsTheEmptyListNotice() throws Exception {
        File catalogue = File.createTempFile("catalogue", ".json");
        Files.write(catalogue.toPath(), ("{\"categories\":[{\"name\":\"Mood\",\"key\":\"xinqing\",\"albums\":"
                + "[{\"id\":2001,\"albumTitle\":\"Morning calm\",\"albumIntro\":\"\",\"tracks\":[]}]}]}").getBytes());
        System.setProperty("sleepdetector.catalogue", catalogue.getPath());
        start(2, true).idle(1000).click("imgbtn_findxmplay_playlist");
        assertEquals("", text("tv_findxmplay_fmname"));
        assertEquals("专辑列表为空，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(FindXmPlayerActivity.class, driver.current().getClass());
    }

    @Test
    public void nextOnTheLastAndPreviousOnTheFirstTrackSaySoUnlessRandom() throws Exception {
        player(2).click("iv_findxmplay_playlast");
        assertEquals("This is the first track", ShadowToast.getTextOfLatestToast());
        driver.click("iv_findxmplay_playnext").click("iv_findxmplay_playnext").click("iv_findxmplay_playnext");
        assertEquals("This is the last track", ShadowToast.getTextOfLatestToast());
        assertEquals("Morning calm, part three", text("tv_findxmplay_fmname"));
        int toasts = ShadowToast.shownToastCount();
        driver.click("imgbtn_findxmplay_playtype").click("iv_findxmplay_playnext");
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
