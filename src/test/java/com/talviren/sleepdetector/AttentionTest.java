package com.talviren.sleepdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.talviren.sleepdetector.attention.AttentionMeActivity;
import com.talviren.sleepdetector.httplib.dto.UserAttentionDto;
import com.talviren.sleepdetector.module.attention.AttentionAddActivity2;
import com.talviren.sleepdetector.module.attention.AttentionResultActivity;
import com.talviren.sleepdetector.module.home.MainActivity;
import com.talviren.sleepdetector.module.home.detail.DateActivity;
import com.talviren.sleepdetector.module.pushshare.RqCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttentionTest {

    static final String ANN = "13800000001", BOB = "13800000002", CARL = "13800000003", PWD = "secret1";
    private AppDriver driver;

    @Before
    public void users() throws Exception {
        driver = new AppDriver().pastFirstUse().register(ANN, PWD, "Ann").register(BOB, PWD, "Bob");
    }

    @After
    public void stop() {
        driver.stop();
    }

    /** Logs in through the login screen as this user, passes the main screen's guide and opens a tab. */
    private void openTab(String phone, String tab) {
        driver.launch().idle(1500);
        driver.type("login_phone_et", phone).type("login_pwd_et", PWD).click("loginButton").idle(2000);
        driver.back();
        assertEquals(MainActivity.class, driver.current().getClass());
        driver.click("iv_got_data").click("iv_got").clickText(tab).idle(1000);
    }

    /** "from" asks to follow "to"; when agreed, "to" agrees. */
    private void follow(String from, String to, boolean agreed) throws Exception {
        String fromToken = driver.tokenOf(from, PWD), toToken = driver.tokenOf(to, PWD);
        driver.post(fromToken, "/client/attention/add", "id", fromToken.split("&")[0], "attId", toToken.split("&")[0]);
        JsonElement list = JsonParser.parseString(driver.post(toToken, "/client/attention/confirm",
                "id", toToken.split("&")[0], "start", "0", "limit", "20")).getAsJsonObject().get("attentionList");
        int id = list.getAsJsonArray().get(list.getAsJsonArray().size() - 1).getAsJsonObject().get("id").getAsInt();
        if (agreed) {
            driver.post(toToken, "/client/attention/modify", "id", "" + id, "type", "0");
        }
    }

    /** The user's device uploads last night (23:00 to 06:59) and the backend makes its report. */
    private void sleptLastNight(String phone) throws Exception {
        String token = driver.tokenOf(phone, PWD), id = token.split("&")[0];
        driver.post(token, "/client/device/bind", "id", id, "deviceId", "C0:00:00:00:00:0" + id);
        StringBuilder data = new StringBuilder("[");
        LocalDateTime t = LocalDate.now().minusDays(1).atTime(23, 0);
        for (int i = 0; i < 480; i++, t = t.plusMinutes(1)) {
            data.append(i == 0 ? "" : ",").append("{\"rtc\":\"").append(t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
                    .append("\",\"hearthRate\":60,\"breathRate\":15,\"status\":").append(i % 90 == 0 ? 6 : 1).append(",\"statusValue\":0}");
        }
        driver.post(token, "/client/data/addDataSync", "userId", id, "mac", "C0:00:00:00:00:0" + id, "data", data + "]");
        driver.post(token, "/client/data/connectionsSync", "userId", id);
    }

    private int count(String phone) throws Exception {
        String token = driver.tokenOf(phone, PWD);
        return JsonParser.parseString(driver.post(token, "/client/attention/count", "userId", token.split("&")[0]))
                .getAsJsonObject().get("count").getAsInt();
    }

    private String listOf(String phone) throws Exception {
        String token = driver.tokenOf(phone, PWD);
        return driver.post(token, "/client/attention/list", "id", token.split("&")[0], "start", "0", "limit", "20");
    }

    @Test
    public void friendsTabListsWhomIFollowWithTheirLastScoreAndDate() throws Exception {
        follow(ANN, BOB, true);
        sleptLastNight(BOB);
        openTab(ANN, "Friends");
        assertTrue(driver.texts().contains("Bob\n100\n" + LocalDate.now().format(DateTimeFormatter.ofPattern("yy/MM/dd"))));
        assertTrue(BleApplication.getApplication().getFamilyJson().contains("Bob"));
    }

    @Test
    public void addByPhoneSendsTheOtherUserARequest() throws Exception {
        openTab(ANN, "Friends");
        driver.click("addImageButton").click("lv_search");
        assertEquals(AttentionAddActivity2.class, driver.current().getClass());
        driver.type("keywork_et", "13900000000").click("searchAttentionBtn");
        assertTrue(driver.texts().contains("(toast) No user found"));
        driver.type("keywork_et", BOB).click("searchAttentionBtn");
        assertEquals(AttentionResultActivity.class, driver.current().getClass());
        assertTrue(driver.texts().contains("Bob"));
        driver.click("agreeButton");
        assertEquals(MainActivity.class, driver.current().getClass());
        assertEquals(1, count(BOB));
    }

    @Test
    public void scanningAFriendCodeOpensThatUser() throws Exception {
        openTab(ANN, "Friends");
        AppDriver.showToScanner(driver.tokenOf(BOB, PWD).split("&")[0]);
        driver.click("addImageButton").click("lv_scan").idle(1000);
        assertEquals(AttentionResultActivity.class, driver.current().getClass());
        assertTrue(driver.texts().contains("Bob"));
        driver.back();
        AppDriver.showToScanner("https://example.com/not-a-friend");
        driver.click("addImageButton").click("lv_scan");
        assertEquals(MainActivity.class, driver.current().getClass());
        assertTrue(driver.texts().contains("(toast) This QR code is not a friend code"));
    }

    @Test
    public void requestsToMeAreAgreedOrRefused() throws Exception {
        driver.register(CARL, PWD, "Carl");
        follow(BOB, ANN, false);
        follow(CARL, ANN, false);
        openTab(ANN, "Friends");
        assertEquals(View.VISIBLE, driver.view("rl_count").getVisibility());
        driver.click("rl_count");
        assertEquals(AttentionMeActivity.class, driver.current().getClass());
        driver.clickText("Agree").idle(500);
        driver.clickText("Refuse").idle(500);
        assertTrue(driver.texts().contains("Bob\nwants to follow your sleep\nAgreed"));
        assertTrue(driver.texts().contains("Carl\nwants to follow your sleep\nRefused"));
        assertTrue(listOf(BOB).contains("Ann"));
        assertFalse(listOf(CARL).contains("Ann"));
        driver.click("back_imageBtn");
        assertEquals(View.GONE, driver.view("rl_count").getVisibility());
    }

    @Test
    public void deletingAFollowUnfollows() throws Exception {
        follow(ANN, BOB, true);
        openTab(ANN, "Friends");
        driver.clickText("Delete").clickText("OK");
        assertEquals(View.VISIBLE, driver.view("empty_view").getVisibility());
        assertFalse(listOf(ANN).contains("Bob"));
    }

    @Test
    public void aFollowedUsersRowOpensTheirNights() throws Exception {
        follow(ANN, BOB, true);
        int bob = Integer.parseInt(driver.tokenOf(BOB, PWD).split("&")[0]);
        openTab(ANN, "Friends");
        driver.clickText("Bob").idle(1000);
        assertEquals(DateActivity.class, driver.current().getClass());
        UserAttentionDto shown = (UserAttentionDto) driver.current().getIntent()
                .getSerializableExtra("com.talviren.sleepdetector.EXTRAS_USER_ATTENTION_DTO");
        assertEquals(bob, shown.getUserId());
        // The day list was asked for Bob (its answer is cached under his id), and it is read-only.
        assertNotNull(BleApplication.getApplication().getDayJson(bob));
        assertEquals(View.GONE, driver.view("shareImageButton").getVisibility());
    }

    @Test
    public void myQrCodeHoldsMyId() throws Exception {
        int ann = Integer.parseInt(driver.tokenOf(ANN, PWD).split("&")[0]);
        openTab(ANN, "Me");
        driver.click("shareImageButton").idle(500);
        assertEquals(RqCodeActivity.class, driver.current().getClass());
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) driver.view("iv_rq_code")).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("" + ann, text);
    }
}
