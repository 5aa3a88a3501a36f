/*
 * Shows a web page for one day's sleep result and lets the user share it. The day's data and the
 * user id arrive as intent extras. initWidget builds the page address and a share sentence from
 * sleep length and score, in Chinese or English by language code, and loads the page into the
 * WebView. The share button opens a bottom dialog built by createDialog, whose entries pass
 * mContent and mUrl to ShareTypeManager. The dialog is kept in customDialog so onResume and
 * onDestroy can dismiss it.
 */
package com.talviren.sleepdetector.module.pushshare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dto.DataDayDto;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.ssdk.ShareTypeManager;
import com.talviren.sleepdetector.utils.DpToPxUtils;
import com.talviren.sleepdetector.utils.ToolsUtils;
import com.talviren.sleepdetector.utils.WindowUtils;

public class ShareActivity2 extends ActivityBase {
    @BindView(R.id.backButton)
    ImageButton backButton;
    @BindView(R.id.shareImageButton)
    ImageButton shareImageButton;
    @BindView(R.id.shareTitle)
    TextView shareTitle;
    @BindView(R.id.shareWebView)
    WebView shareWebView;
    /**
     * Both fields keep their initial values when no day data is passed in, and that is what gets
     * loaded and shared.
     */
    String mUrl = "";
    String mContent = "";
    private Dialog customDialog = null;//自定义的Dialog
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setTranslucentWindow(this);
        setContentView(R.layout.activity_share);
        initWidget();
    }

    @OnClick(R.id.backButton)
    void backButton() {
        finishActivity();
    }

    @OnClick(R.id.shareImageButton)
    void shareImageButton() {
        // createDialog already shows the dialog when the activity is not finishing, and this call
        // shows it again.
        createDialog(this, R.style.custom_dialog2).show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog's window from outliving the activity, which
        // Android reports as a leaked window.
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initWidget() {
        // Must come first: it fills the @BindView fields through ShareActivity2_ViewBinding, and
        // shareWebView is used below.
        ButterKnife.bind(this);
        loadingDialog = DpToPxUtils.getLoadingDialog(this, "");
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing.
        int userId = intent.getIntExtra("com.talviren.sleepdetector.EXTRAS_USER_ID", 0);
        DataDayDto dataDayDto = (DataDayDto) intent.getSerializableExtra("com.talviren.sleepdetector.EXTRAS_DATA_DAY_DTO");
        if (dataDayDto != null) {
            int sleepLen = dataDayDto.getSleepLen();
            // Sleep length is treated as minutes: 455 gives 7 h 35 min.
            int hour = sleepLen / 60;
            int min = sleepLen % 60;
            int score = dataDayDto.getScore();
            // Language code 0 picks the Chinese page and text; any other value picks the English
            // versions.
            if (ToolsUtils.getLanguage(this) == 0) {
                mUrl = "http://share.example/SleepDetector/sleep.html?userId=" + userId + "&date=" + dataDayDto.getDate();
                mContent = "昨晚我睡了" + hour + "时" + min + "分，得了" + score + "分，获得" + callby(score) + "的称号。你睡得怎么样呢？加入FitSleep大家庭，我们一起进行睡眠PK吧。【睡眠计，记录睡眠每一天】";
            } else {
                mUrl = "http://share.example/SleepDetector/sleep_en.html?userId=" + userId + "&date=" + dataDayDto.getDate();
                mContent = "I slept for " + hour + "h" + min + "min last night and got " + score + ". They call me " + callby(score) + ". How is your sleep? Join ElroRel and share your sleep together.【ElroRel,sleep better】";
            }
        }
        WebSettings webSettings = shareWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        shareWebView.loadUrl(mUrl);
        // Returning true consumes the long press, so the WebView's default long-press handling,
        // such as text selection, never starts.
        shareWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Maps a score to a title by descending thresholds, where the first match wins. For example,
     * 85 gives hibernation, 40 gives insomniac, and anything under 30 gives top_insomniac.
     */
    private String callby(int score) {
        return score >= 90 ?
                getResources().getString(R.string.morpheus) : score >= 80 ?
                getResources().getString(R.string.hibernation) : score >= 70 ?
                getResources().getString(R.string.somnolence) : score >= 60 ?
                getResources().getString(R.string.snoozles) : score >= 50 ?
                getResources().getString(R.string.night_owl) : score >= 30 ?
                getResources().getString(R.string.insomniac) :
                getResources().getString(R.string.top_insomniac);
    }

    //分享动态box
    public Dialog createDialog(Context context, int theme) {
        // Callers must pass an Activity, because the context is cast to one further down to read
        // the screen width.
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_share_platform, null);

        // Stored in the field so the click handlers, onResume and onDestroy can dismiss it.
        customDialog = new Dialog(context, theme);
        TextView share_weixin = layout.findViewById(R.id.share_weixin_iv);
        TextView share_weixin_pyq = layout.findViewById(R.id.share_haoyou_iv);
        TextView share_qq = layout.findViewById(R.id.share_qq_iv);
        TextView share_kongjian = layout.findViewById(R.id.share_kongjian_iv);
        TextView share_weibo = layout.findViewById(R.id.share_weibo_iv);
        TextView share_facebook = layout.findViewById(R.id.share_facebook_iv);
        TextView share_twitter = layout.findViewById(R.id.share_twitter_iv);

        share_weixin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Every entry dismisses the dialog before handing off to ShareTypeManager.
                customDialog.dismiss();
                new ShareTypeManager(ShareActivity2.this).shareFavorite(mContent, mUrl);
            }
        });
        share_weixin_pyq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                new ShareTypeManager(ShareActivity2.this).shareMoments(mContent, mUrl);
            }
        });
        share_qq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                // This entry sends only the link, without the text.
                new ShareTypeManager(ShareActivity2.this).shareHaoyou(mUrl);
            }
        });
        share_kongjian.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                new ShareTypeManager(ShareActivity2.this).shareQzone(mContent, mUrl);
            }
        });
        share_weibo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                new ShareTypeManager(ShareActivity2.this).shareSinaWB(mContent, mUrl);
            }
        });
        share_facebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                // These two entries pass the text and link joined as one string, used for both
                // arguments.
                new ShareTypeManager(ShareActivity2.this).shareFB(mContent + mUrl
                        , mContent + mUrl);
            }
        });
        share_twitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
                new ShareTypeManager(ShareActivity2.this).shareTwitter(mContent + mUrl
                        , mContent + mUrl);
            }
        });

        TextView share_cancel = layout.findViewById(R.id.share_cancel);
        share_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        Window mWindow = customDialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();

        // Anchored to the bottom-left with no offset. Together with the minimum width set to the
        // full screen width below, this makes the dialog span the bottom of the screen.
        lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        lp.x = 0;
        lp.y = 0;
        Activity activity = (Activity) context;
        int w = activity.getWindowManager().getDefaultDisplay().getWidth();
        layout.setMinimumWidth(w - 0 * 2);

        // Applies the changed gravity and offsets to the dialog's window.
        customDialog.onWindowAttributesChanged(lp);

        customDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setCancelable(true);

        // The later call is the one in effect, so touching outside closes the dialog, as does the
        // back key through setCancelable(true).
        customDialog.setCanceledOnTouchOutside(true);
        customDialog.setContentView(layout);
        // Shows the dialog only while the activity is not finishing, since showing a dialog on a
        // finishing activity can fail.
        if (context instanceof Activity && !activity.isFinishing()) {
            customDialog.show();
        }

        return customDialog;
    }

    @Override
    protected void onResume() {
        // Closes both dialogs when the user returns from a share target, so neither is left open
        // on the page.
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onResume();
    }

    private void showTip(int resId) {
        showTip(getString(resId));
    }

    private void showTip(String message) {
        ToastUtil.showMessage(getApplicationContext(), message);
    }

    private void showShare(String content, String url) {
    }

    private void showShare2(String content, String url) {
    }

}
