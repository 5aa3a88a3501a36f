/*
 * Shows one day's sleep result in a page that can be shared. onCreate sets the layout and calls
 * loadContent, which binds the views and reads a user id and a DataDayDto from the launching
 * intent. From the day's date, duration and score it builds a language-dependent share URL and
 * text, then loads that URL into the WebView. The share button opens a bottom-anchored dialog of
 * share targets, and each target only dismisses it; the back button calls goBack. shareDialog and
 * loadingDialog are kept in fields so onResume can dismiss whichever one is still showing.
 */
package com.talviren.sleepdetector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.share.ActivityPresenter;
import com.talviren.share.ArticleManager;
import com.talviren.sleepdetector.base.BaseActivity;
import com.talviren.sleepdetector.httplib.dto.DataDayDto;
import com.talviren.sleepdetector.httplib.util.ToastUtil;
import com.talviren.sleepdetector.util.ActivityUtils;
import com.talviren.sleepdetector.util.DialogUtils;
import com.talviren.sleepdetector.util.LanguageUtils;

public class ShareActivity2 extends BaseActivity {
    ArticleManager manager;

    @Bind(R.id.share_title) TextView shareTitle;
    @Bind(R.id.share_web_view) WebView shareWebView;
    @Bind(R.id.share_image_button) ImageButton shareImageButton;
    @Bind(R.id.back_button) ImageButton backButton;

    /**
     * Both stay empty when the intent carries no DataDayDto, and the WebView then loads the empty
     * URL.
     */
    String shareUrl = "";
    String shareText = "";
    Dialog loadingDialog;

    
    /**
     * Checks bands from the highest down and takes the first lower bound the score reaches: 95
     * gives perfect_sleep, 85 good_sleep and 55 bad_sleep, while anything under 30, negatives
     * included, gives ultimate_sleep.
     */
    private String getScoreTitle(int score) {
        String title = null;
        if (score >= 90) {
        title = getResources().getString(R.string.perfect_sleep);
     } else if (score >= 80) {
        title = getResources().getString(R.string.good_sleep);
     } else if (score >= 70) {
        title = getResources().getString(R.string.fair_sleep);
     } else if (score >= 60) {
        title = getResources().getString(R.string.low_sleep);
        } else if (score >= 50) {
            title = getResources().getString(R.string.bad_sleep);
        } else if(score >= 30) {
            title = getResources().getString(R.string.awfil_sleep);
        } else {
            title = getResources().getString(R.string.ultimate_sleep);
        }
        return title;
    }
    
    private void loadContent() {
        // Must run before the WebView calls below, since shareWebView stays null until it is
        // bound.
        ButterKnife.bind(this);
        // Only created here, never shown; onResume dismisses it if it happens to be showing.
        loadingDialog = DialogUtils.createLoadingDialog(this, "");
        
        Intent intent = getIntent();
        // A missing user id falls back to 0, which still goes into the URL.
        int userId = intent.getIntExtra("com.talviren.sleepdetector.EXTRAS_USER_ID", 0);
        DataDayDto dataDayDto = (DataDayDto)intent.getSerializableExtra("com.talviren.sleepdetector.EXTRAS_DATA_DAY_DTO");
        if (dataDayDto != null) {
            // sleepLen is split as minutes: 437 gives h = 7 and m = 17.
            int sleepLen = dataDayDto.getSleepLen();
            int h = sleepLen / 60;
            int m = sleepLen % 60;
            int score = dataDayDto.getScore();
            // Language type 0 picks the Chinese page and text; any other value picks the English
            // page.
            if(LanguageUtils.getLanguageType(this)==0){
                shareUrl = "http://api.vendor.example/SleepDetector/sleep.html?userId=" + userId + "&date=" + dataDayDto.getDate();
                shareText = "昨晚我睡了"+h+"时"+m+"分，得了"+score+"分，获得"+getScoreTitle(score)+"的称号。你睡得怎么样呢？加入FitSleep大家庭，我们一起进行睡眠PK吧。【睡眠计，记录睡眠每一天】";
            }else{
                shareUrl = "http://api.vendor.example/SleepDetector/sleep_en.html?userId=" + userId + "&date=" + dataDayDto.getDate();
                shareText = "I slept for"+h+"h"+m+"min last night and got"+score+".They call me"+getScoreTitle(score)+"How is your sleep?Join ElroRel and share your sleep together.【ElroRel,sleep better】";
            }
        }
        
        shareWebView.getSettings().setJavaScriptEnabled(true);
        shareWebView.loadUrl(shareUrl);
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        shareWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }
    
    private void showToast(String msg) {
        ToastUtil.show(getApplicationContext(), msg);
    }
    /**
     * Resolves a string resource and shows it through the application context rather than the
     * activity.
     */
    final void showToastRes(int id) {
        showToast(getString(id));
    }

    // -----------------------事件响应-----------------------

    @OnClick(R.id.share_image_button)
    void shareImageButton() {
        // Each tap builds a new dialog and overwrites the shareDialog field with it.
        Dialog shareDialog = createShareDialog(this, R.style.dialog);
        shareDialog.show();
    }

    @OnClick(R.id.back_button)
    void backButton() {
        goBack();
    }

    // -----------------------生命周期-----------------------  
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.addActivity(this);

        setContentView(R.layout.activity_share_2);
        // Has to follow setContentView, because loadContent binds views out of that layout.
        loadContent();
        
        manager = ArticleManager.getInstance();
        manager.init(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager = null;
    }
    
    @Override
    protected void onResume() {
        // Closes a share or loading dialog that is still open when the user comes back to this
        // screen.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        super.onResume();
    }

    // -----------------------事件监听-----------------------

    ActivityPresenter listener = new ActivityPresenter() {

    }; 
    /**
     * Holds the dialog most recently built by createShareDialog; the option listeners and onResume
     * all act through this field, not through a local.
     */
    Dialog shareDialog = null;
    /**
     * Inflates the share layout and wires each option, cancel included, to dismiss the dialog. It
     * anchors the window at the bottom-left with zero offsets and stretches the layout to the
     * display width. It then shows the dialog unless the activity is finishing, and returns it as
     * well as storing it in shareDialog.
     */
    public Dialog createShareDialog(Context context, int theme) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.dialog_share, null);
        shareDialog = new Dialog(context, theme);
        TextView email = (TextView) layout.findViewById(R.id.tv_email);
        TextView friend = (TextView) layout.findViewById(R.id.tv_friend);
        TextView qq = (TextView) layout.findViewById(R.id.tv_qq);
        TextView qzone = (TextView) layout.findViewById(R.id.tv_qzone);
        TextView sina = (TextView) layout.findViewById(R.id.tv_sina);
        TextView tengxun = (TextView) layout.findViewById(R.id.tv_tengxun);
        TextView weixin = (TextView) layout.findViewById(R.id.tv_weixin);
        TextView cancel = (TextView) layout.findViewById(R.id.tv_cancel);
        
        // The listeners read shareDialog when clicked, so they act on whichever dialog the field
        // holds at that moment.
        cancel.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        email.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        friend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        qq.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        qzone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        sina.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        tengxun.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        weixin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        
        Window w = shareDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Bottom gravity with x and y at 0 sets the dialog flush on the lower edge; with the
        // full-width minimum below, it spans the screen.
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        int x = 0;
        lp.x = x;
        int y = 0;
        lp.y = y;

        // context must be an Activity, because this cast runs unconditionally, before the
        // instanceof check further down.
        layout.setMinimumWidth(((Activity) context).getWindowManager().getDefaultDisplay().getWidth());

        // Pushes the edited gravity and offsets back onto the dialog's window.
        shareDialog.onWindowAttributesChanged(lp);
        shareDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.setCancelable(true);
        // This true overrides the false set just above, so both the back key and a touch outside
        // cancel the dialog.
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setContentView(layout);
        // Showing is skipped while the activity is finishing, but the caller still gets the built
        // dialog back.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                shareDialog.show();
            }
        }
        return shareDialog;
    }

}
