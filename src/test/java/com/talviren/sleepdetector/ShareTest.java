package com.talviren.sleepdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.talviren.sleepdetector.module.ArticleActivtiy;
import com.talviren.sleepdetector.module.BaseH5Activity;
import com.talviren.sleepdetector.module.home.MainActivity;
import com.talviren.sleepdetector.module.home.detail.DateActivity;
import com.talviren.sleepdetector.module.login.DataFeedBackActivity;
import com.talviren.sleepdetector.module.pushshare.ShareActivity2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static final String[] SHARE_ENTRIES = {"share_weixin_iv", "share_haoyou_iv", "share_qq_iv",
            "share_kongjian_iv", "share_weibo_iv", "share_facebook_iv", "share_twitter_iv"};
    private static final List<String> PLATFORMS = Arrays.asList("Wechat", "WechatMoments", "QQ", "QZone",
            "SinaWeibo", "Facebook", "Twitter");

    private AppDriver driver;

    @After
    public void stop() {
        driver.stop();
    }

    /** Logged in with last night (23:00, 5 h 27 min) on the server, the day report opened from the home tab. */
    private AppDriver dayReport(String phone) throws Exception {
        ShareSDK.SHARED.clear();
        driver = new AppDriver().pastFirstUse().register(phone, "secret1", "Ann")
                .night(phone, "secret1", "A1B2C3D4E5F6", LocalDate.now().minusDays(1).atTime(23, 0), 327)
                .launch().idle(1500);
        driver.type("login_phone_et", phone).type("login_pwd_et", "secret1").click("loginButton").idle(2000).back();
        assertEquals(MainActivity.class, driver.current().getClass());
        driver.click("sleepQualityView").idle(1500);
        assertEquals(DateActivity.class, driver.current().getClass());
        return driver;
    }

    private String text(String id) {
        return ((TextView) driver.view(id)).getText().toString();
    }

    private String loadedUrl(String id) {
        return shadowOf((WebView) driver.view(id)).getLastLoadedUrl();
    }

    /** Clicks every entry of the share sheet that the button opens; the platforms get one share each. */
    private List<ShareSDK.Shared> shareEverywhere(String button) {
        for (String entry : SHARE_ENTRIES) {
            driver.click(button).view(entry).performClick();
        }
        driver.idle(0);
        List<ShareSDK.Shared> shared = new ArrayList<>(ShareSDK.SHARED);
        List<String> platforms = new ArrayList<>();
        for (ShareSDK.Shared s : shared) {
            platforms.add(s.platform);
        }
        assertEquals(PLATFORMS, platforms);
        return shared;
    }

    @Test
    public void feedbackIsSavedForTheDay() throws Exception {
        dayReport("13800000011").click("tv_feed_back");
        assertEquals(DataFeedBackActivity.class, driver.current().getClass());
        driver.click("tv_title_right");
        assertEquals("Please choose or write what is wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(DataFeedBackActivity.class, driver.current().getClass());
        driver.clickText("I went to bed later").clickText("I turned over more often")
                .type("et_input_feedback", "Woke at 3 for a while").click("tv_title_right").idle(500);
        assertEquals(DateActivity.class, driver.current().getClass());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        Map<String, String> saved = driver.backend.feedback().get(0);
        assertEquals(LocalDate.now().toString(), saved.get("date"));
        assertEquals("E", saved.get("language"));
        assertEquals("I went to bed later,I turned over more often", saved.get("label"));
        assertEquals("Woke at 3 for a while", saved.get("content"));
        assertEquals(1, driver.backend.feedback().size());
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void nightIsSharedWithItsLengthAndScore() throws Exception {
        dayReport("13800000012");
        String length = text("sleep_time_tv");
        String score = text("sleep_score_tv");
        assertEquals("5h27min", length);
        driver.click("shareImageButton").idle(500);
        assertEquals(ShareActivity2.class, driver.current().getClass());
        String url = "http://share.example/SleepDetector/sleep_en.html?userId=1&date=" + LocalDate.now();
        assertEquals(url, loadedUrl("shareWebView"));
        for (ShareSDK.Shared s : shareEverywhere("shareImageButton")) {
            assertTrue(s.toString(), (s.text + s.url + s.titleUrl).contains(url));
            if (!s.platform.equals("QQ")) {
                assertTrue(s.text, s.text.startsWith("I slept for " + length + " last night and got " + score + ". They call me "));
            }
        }
    }

    @Test
    public void articleFromTheCarouselLoadsAndShares() throws Exception {
        dayReport("13800000013");
        String first = "An hour before bed, put the phone away";
        assertEquals(first, text("tv_title"));
        driver.idleUntil(() -> !text("tv_title").equals(first), 12000); // the carousel turns by itself
        String aid = text("tv_title").equals("Where deep sleep comes from") ? "542" : "543";
        driver.clickPage("view_pager");
        assertEquals(ArticleActivtiy.class, driver.current().getClass());
        String url = "https://news.sleepapp.example/share/bsharearticle/bsharearticle.html?aid=" + aid;
        assertEquals(url, loadedUrl("webview"));
        for (ShareSDK.Shared s : shareEverywhere("shareImageButton_article")) {
            assertTrue(s.toString(), (s.text + s.url + s.titleUrl + s.imageUrl).contains(url));
        }
    }

    @Test
    public void explanationPageShowsWithItsTitle() throws Exception {
        dayReport("13800000014").click("iv_data_dec");
        assertEquals(BaseH5Activity.class, driver.current().getClass());
        assertEquals("About the data", text("titleTv"));
        assertEquals("https://news.vendor.example/article/appArticle.html?aid=407", loadedUrl("webview"));
    }

    @Test
    public void feedbackSendsTheLanguageCodeOfTheRegion() throws Exception {
        dayReport("13800000015");
        String[][] regions = {{"zh-rCN", "C"}, {"zh-rTW", "CT"}, {"zh-rHK", "CT"}, {"ja-rJP", "J"}};
        for (String[] region : regions) {
            RuntimeEnvironment.setQualifiers(region[0]);
            driver.click("tv_feed_back").type("et_input_feedback", "late").click("tv_title_right").idle(500);
        }
        List<String> sent = new ArrayList<>();
        for (Map<String, String> saved : driver.backend.feedback()) {
            sent.add(saved.get("language"));
        }
        assertEquals(Arrays.asList("C", "CT", "CT", "J"), sent);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void refusedFeedbackShowsTheServersReason() throws Exception {
        dayReport("13800000016").click("tv_feed_back").type("et_input_feedback", "   ").click("tv_title_right").idle(500);
        assertEquals("参数有误", ShadowToast.getTextOfLatestToast());
        assertEquals(DateActivity.class, driver.current().getClass());
        assertTrue(driver.backend.feedback().isEmpty());
    }
}
