package com.talviren.sleepdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.module.home.MainActivity;
import com.talviren.sleepdetector.module.settings.EquipmentSearchActivity;
import com.talviren.sleepdetector.module.sleepscale.MainSleepScaleQuestionActivity;
import com.talviren.sleepdetector.module.sleepscale.RegisterInterSleepScaleActivity;
import com.talviren.sleepdetector.module.sleepscale.UpUserInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SleepScaleTest {

    private static final String PHONE = "13800000002";
    /** What answerAll() gives, as the questionnaire sends it. */
    private static final String ANSWERS = "0,1,2,3,0,1,2,3,0,1,2,3,0,1,2,3,0,1,0-2,3,1,0,Insomnia， snoring,Fewer awakenings";

    private AppDriver driver;

    @After
    public void stop() {
        driver.quit();
    }

    private void logIn() throws Exception {
        driver = new AppDriver().pastFirstUse().register(PHONE, "secret2", "Bea").launch().idle(1500);
        driver.type("login_phone_et", PHONE).type("login_pwd_et", "secret2").click("loginButton").idle(2000);
        driver.back(); // the device search that opens over the main screen
        assertEquals(MainActivity.class, driver.current().getClass());
    }

    private Intent registerInter() {
        return new Intent(AppDriver.app(), RegisterInterSleepScaleActivity.class);
    }

    /** Registers through the register screen, which opens the intro, then the user-info steps with their first values to the questionnaire's first page. */
    private void openQuestionnaire(String phone) {
        if (driver == null) {
            driver = new AppDriver().pastFirstUse().launch().idle(1500);
        }
        driver.registerOnScreen(phone, "secret2", "Bea").click("btn_registerinter_next");
        driver.click("btn_sex_next").click("btn_age_next").click("btn_weight_next").click("btn_high_next")
                .click("btn_occ_next").idle(1500);
        assertEquals(MainSleepScaleQuestionActivity.class, driver.current().getClass());
        driver.click("layout_question_one_next");
    }

    /** Answers the 24 pages (A, B, C, D in turn, then A+C, D, B, A, B typed, C typed) and submits. */
    private void answerAll() {
        String[] option = {"Checklayout_a", "Checklayout_b", "Checklayout_c", "Checklayout_d"};
        for (int page = 0; page < 22; page++) {
            if (page == 18) {
                driver.clickOnPage("viewpager", "Checklayout_a").clickOnPage("viewpager", "Checklayout_c");
            } else {
                driver.clickOnPage("viewpager", option[page < 18 ? page % 4 : page == 19 ? 3 : page == 20 ? 1 : 0]);
            }
            driver.swipe("viewpager");
        }
        driver.clickOnPage("viewpager", "Checklayout_b").type("edit_submit_message", "Insomnia, snoring").click("btn_editdialog_complete");
        driver.swipe("viewpager");
        driver.clickOnPage("viewpager", "Checklayout_c").type("edit_submit_message", "Fewer awakenings").click("btn_editdialog_complete");
        driver.click("btn_question_submit").click("btn_dialogmessage_submit").idle(1500);
    }

    private String text(String idName) {
        return ((TextView) driver.view(idName)).getText().toString();
    }

    @Test
    public void userInfoStepsAreSavedAndOpenTheQuestionnaire() throws Exception {
        driver = new AppDriver().pastFirstUse().launch().idle(1500).registerOnScreen(PHONE, "secret2", "Bea");
        driver.click("btn_registerinter_next");
        assertEquals(UpUserInfoActivity.class, driver.current().getClass());
        driver.click("iv_sex_male").click("btn_sex_next");
        View picker = driver.view("pickerscrlllview");
        driver.drag("pickerscrlllview", 0, -2 * picker.getHeight() / 5f); // two ages up
        assertEquals("27 years", text("tv_age_number"));
        float line = AppDriver.app().getResources().getDisplayMetrics().density * 10;
        driver.click("btn_age_next").drag("sleepscale_weightview", -12 * line, 0);
        assertEquals("50 kg", text("tv_weight_number"));
        driver.click("btn_weight_next").drag("sleepscale_hightview", -24 * line, 0);
        assertEquals("170 cm", text("tv_hight_number"));
        driver.click("btn_high_next").click("iv_occ_other").type("edit_submit_message", "Sailor")
                .click("btn_editdialog_complete").click("btn_occ_next").idle(1500);

        Map<String, Object> user = driver.backend.profile(PHONE);
        assertEquals("1", user.get("gender"));
        assertEquals("27", user.get("age"));
        assertEquals("50", user.get("weight"));
        assertEquals("170", user.get("stature"));
        assertEquals("Sailor", user.get("profession"));
        assertEquals(MainSleepScaleQuestionActivity.class, driver.current().getClass());
        assertEquals("1/24", text("tv_bottom"));
    }

    @Test
    public void answeringThe24PagesSubmitsAndOpensTheConclusion() throws Exception {
        openQuestionnaire(PHONE);
        driver.swipe("viewpager");
        assertEquals("1/24", text("tv_bottom")); // locked until the page is answered
        answerAll();
        assertEquals(ANSWERS, ((Map<?, ?>) driver.backend.profile(PHONE).get("scale")).get("answers"));
        assertTrue(driver.view("layout_jl_content").isShown());
    }

    @Test
    public void conclusionShowsTheServersFigures() throws Exception {
        openQuestionnaire(PHONE);
        answerAll();
        Map<?, ?> scale = (Map<?, ?>) driver.backend.profile(PHONE).get("scale");
        assertEquals("Report no. " + scale.get("reportNo"), text("tv_conclusionpager1_id"));
        assertEquals("Bea", text("tv_conclusionpager1_name"));
        assertEquals("25 years", text("tv_conclusionpager1_age"));
        assertEquals(scale.get("bmi"), text("tv_conclusionpager1_bmi"));
        assertEquals(scale.get("bmiText"), text("tv_conclusionpager1_bmitext"));
        float[] shown = ReflectionHelpers.getField(driver.view("creditView_conclusion_pager1"), "data");
        String[] names = {"sleepChaos", "sleepContinuity", "sleepDownTime", "sleepEfficiency", "sleepQuality"};
        for (int i = 0; i < 5; i++) {
            assertEquals(Float.parseFloat((String) scale.get(names[i])) + 1, shown[i], 0.001);
        }
        driver.swipe("Conclusionview_pager");
        assertEquals(scale.get("conclusion"), text("tv_conclusion_pager2_content"));
        assertTrue(driver.view("layout_sleepscale_conslusion_next").isShown());
    }

    @Test
    public void solutionAndAdvicePagesThenCompleteReturnToTheMainScreen() throws Exception {
        openQuestionnaire(PHONE);
        answerAll();
        driver.swipe("Conclusionview_pager").click("layout_sleepscale_conslusion_next");
        Map<?, ?> scale = (Map<?, ?>) driver.backend.profile(PHONE).get("scale");
        assertEquals(scale.get("fitness"), ReflectionHelpers.getField(driver.view("circleView_solusion"), "progress"));
        StringBuilder shown = new StringBuilder();
        String[] pieces = ((String) scale.get("solution")).split("\\*");
        int pages = 2 + pieces.length / 2;
        for (int page = 1; page < pages; page++) {
            driver.swipe("Solusinview_pager");
            shown.append(driver.texts());
        }
        for (String piece : pieces) {
            assertTrue(piece, shown.toString().contains(piece));
        }
        driver.clickOnPage("Solusinview_pager", pieces.length == 1 ? "layout_sleepscale_solusion_next1" : "layout_sleepscale_conslusion_next2");
        assertTrue(driver.view("tv_notive_content").isShown());
        driver.click("btn_notice_complete").idle(1000);
        // "register": back to the main screen, which opens the device search as no device is bound
        assertEquals(EquipmentSearchActivity.class, driver.current().getClass());
        driver.back();
        assertEquals(MainActivity.class, driver.current().getClass());
    }

    @Test
    public void meTabOpensTheSavedResultReadOnly() throws Exception {
        logIn();
        driver.clickText("Me").click("tv_sleepscale").idle(1500);
        assertEquals(MainActivity.class, driver.current().getClass()); // no saved answers yet
        assertEquals("Request failed, please try again", ShadowToast.getTextOfLatestToast());

        driver.submitScale(ANSWERS).click("tv_sleepscale").idle(1500);
        assertEquals(MainSleepScaleQuestionActivity.class, driver.current().getClass());
        assertTrue(driver.view("creditView_conclusion_pager1").isShown());
        driver.swipe("Conclusionview_pager");
        assertFalse(driver.view("layout_sleepscale_conslusion_next").isShown());
        driver.click("layout_tab_wj").swipe("viewpager");
        assertEquals("2/24", text("tv_bottom")); // pages turn without answering
        assertFalse(driver.view("Checklayout_a").isClickable());
        driver.click("iv_sleepscale_main_close");
        assertEquals(MainActivity.class, driver.current().getClass());
    }

    @Test
    public void aSecondQuestionnaireInTheSameRunCanBeAnswered() throws Exception {
        logIn();
        driver.submitScale(ANSWERS).clickText("Me").click("tv_sleepscale").idle(1500);
        driver.click("layout_tab_wj").click("iv_sleepscale_main_close"); // the saved answers, read-only
        driver.click("tv_setting").clickText("Log out").clickText("OK").idle(1000); // another user registers
        openQuestionnaire("13800000009");
        driver.clickOnPage("viewpager", "Checklayout_a").swipe("viewpager");
        assertEquals("2/24", text("tv_bottom"));
    }

    @Test
    public void startedWithoutATypeTheScaleOpensTheQuestionnaire() {
        driver = new AppDriver();
        driver.start(new Intent(AppDriver.app(), MainSleepScaleQuestionActivity.class).putExtra("id", 1));
        assertEquals("1/24", text("tv_bottom"));
    }

    @Test
    public void withoutAUserIdTheLoadingDialogsClose() {
        driver = new AppDriver();
        driver.start(registerInter()).click("btn_registerinter_next");
        driver.click("btn_sex_next").click("btn_age_next").click("btn_weight_next").click("btn_high_next").click("btn_occ_next");
        assertEquals("Request failed, please try again", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());

        driver.start(new Intent(AppDriver.app(), MainSleepScaleQuestionActivity.class).putExtra("type", "me"));
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
        assertEquals(UpUserInfoActivity.class, driver.current().getClass()); // the scale screen closed
    }
}
