/*
 * Shows one article, chosen by the integer "aid" intent extra, in a web view and offers a bottom
 * sheet of share targets. onCreate reads the id, binds the views, registers the activity with the
 * ArticleManager singleton and calls setupWebView. setupWebView loads the page for that id and
 * sets scripting, zoom and storage options. The share button builds the sheet through
 * createShareDialog. Its handlers call ShareUtils methods, most with a link carrying the article
 * id, and then dismiss the sheet. loadingDialog is created lazily in setupWebView and dismissed in
 * onResume and onDestroy.
 */
package com.talviren.sleepdetector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.core.ActivityPresenter;
import com.talviren.core.ArticleManager;
import com.talviren.sleepdetector.base.BaseActivity;
import com.talviren.sleepdetector.util.DialogUtils;
import com.talviren.sleepdetector.util.LogUtil;

public class ArticleActivtiy extends BaseActivity {

    @Bind(R.id.webView)
    WebView webView;
    @Bind(R.id.backButton_article)
    ImageButton backButton_article;
    @Bind(R.id.shareImageButton_article)
    ImageButton shareImageButton_article;

    /**
     * Article id from the "aid" extra. It is 0 when the extra is absent, and that 0 still goes
     * into the page URL.
     */
    int articleId;
    ArticleManager articleManager;
    /**
     * When onVisible is called, setResource repeats the same ArticleManager registration and web
     * view setup that onCreate performs.
     */
    ActivityPresenter presenter = new ActivityPresenter() {

        @Override
        public void onVisible() {
            setResource();
        }

        @Override
        public void onInvisible() {
        }

        @Override
        public void setResource() {
            articleManager = ArticleManager.getInstance();
            articleManager.addActivity(ArticleActivtiy.this);
            setupWebView();
        }
    };

    @OnClick(R.id.backButton_article)
    void back() {
        finish();
    }

    @OnClick(R.id.shareImageButton_article)
    void share() {
        // 2131296560: dialog style resource
        createShareDialog(this, 2131296560);
    }

    /**
     * Created on the first setupWebView call and reused after that. onResume and onDestroy dismiss
     * it if it is showing, and onDestroy also clears the reference.
     */
    Dialog loadingDialog;

    private void setupWebView() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(this, "");
        }

        // The page address ends with the article id as the aid query value; for example, id 42
        // ends the URL with aid=42.
        webView.loadUrl("http://news.sleepapp.example/articles/bsharearticle/bsharearticle.html?aid=" + articleId);
        LogUtil.log(ArticleActivtiy.class.getSimpleName(),
                "http://news.sleepapp.example/articles/bsharearticle/bsharearticle.html?aid=" + articleId);
        // Wide viewport plus overview mode fit the page to the screen width, and the single-column
        // layout reflows text. Built-in zoom is enabled with its on-screen controls hidden.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);

        // 本地存储
        settings.setDomStorageEnabled(true);

        // Installing a client hands page navigation callbacks to ArticleWebViewClient, which is
        // given this activity.
        webView.setWebViewClient(new ArticleWebViewClient(this));
    }

    /**
     * 底部分享弹出框
     */
    public Dialog createShareDialog(Context cxt, int style) {
        LinearLayout layout = null;
        LayoutInflater inflater = (LayoutInflater) cxt
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (LinearLayout) inflater
                .inflate(R.layout.dialog_share_viewpager, null);

        // Declared final so each click handler below can dismiss this same dialog.
        final Dialog dia = new Dialog(cxt, style);

        TextView tv_qzone = (TextView) layout.findViewById(R.id.tv_qzone);
        TextView tv_wx_zone = (TextView) layout.findViewById(R.id.tv_wechat_zone);
        TextView tv_wb_zone = (TextView) layout.findViewById(R.id.tv_wb_zone);
        TextView tv_renren_zone = (TextView) layout
                .findViewById(R.id.tv_renren_zone);
        TextView tv_qq_zone = (TextView) layout.findViewById(R.id.tv_qq_zone);
        TextView tv_email_zone = (TextView) layout.findViewById(R.id.tv_email_zone);
        TextView tv_msg_zone = (TextView) layout.findViewById(R.id.tv_msg_zone);
        TextView cancleTextView = (TextView) layout.findViewById(R.id.cancle_TextView);

        // 取消
        cancleTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dia.dismiss();
            }

        });

        // 邮件
        tv_email_zone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The email and message options pass no link built from articleId.
                ShareUtils.emailShare(getthis(), RequestParams.articleTitle_Share_leftViewPager,
                                      articleTitle_Share_leftViewPager);
                dia.dismiss();
            }
        });

        // 短信
        tv_msg_zone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                ShareUtils.messageShare(getthis(), articleTitle_Share_leftViewPager);
                dia.dismiss();
            }
        });

        // 微信朋友圈
        tv_wx_zone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each app share passes a link ending in aid=<articleId> and returns an AppInstall
                // value. notInstall produces a long toast, and the dialog closes whatever the
                // result.
                AppInstall appInstall = ShareUtils.wxMomentShare(
                        getthis(),
                        articleTitle_Share_leftViewPager,
                        RequestParams.articleTitle_Share_leftViewPager,
                        "http://share.sleepapp.example/bsharearticle.html?aid=" + articleId, null);
                if (appInstall == AppInstall.notInstall) {
                    showLongToast(Constants.uninstallWechat);
                }
                dia.dismiss();
            }

        });

        // 微信
        tv_qzone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                AppInstall appInstall = ShareUtils.wxShare(
                        getthis(),
                        articleTitle_Share_leftViewPager,
                        RequestParams.articleTitle_Share_leftViewPager,
                        "http://share.sleepapp.example/bsharearticle.html?aid=" + articleId, null);
                if (appInstall == AppInstall.notInstall) {
                    showLongToast(Constants.uninstallWechat);
                }
                dia.dismiss();
            }
        });

        // 微博
        tv_wb_zone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                AppInstall appInstall = ShareUtils.weibo(getthis(), articleTitle_Share_leftViewPager,
                                                         RequestParams.articleTitle_Share_leftViewPager,
                                                         "http://share.sleepapp.example/bsharearticle.html?aid=" + articleId,
                                                         null);
                if (appInstall == AppInstall.notInstall) {
                    showLongToast(Constants.uninstallWeibo);
                }
                dia.dismiss();
            }
        });

        // 人人
        tv_renren_zone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                AppInstall appInstall = ShareUtils.renren(getthis(),
                                                          articleTitle_Share_leftViewPager,
                                                          RequestParams.articleTitle_Share_leftViewPager,
                                                          "http://share.sleepapp.example/bsharearticle.html?aid=" + articleId,
                                                          null, AppInfo.id_renren,
                                                          AppInfo.name_app_renren);
                if (appInstall == AppInstall.notInstall) {
                    showLongToast("您没有安装人人客户端");
                }
                dia.dismiss();
            }
        });

        // QQ空间
        tv_qq_zone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                AppInstall appInstall = ShareUtils.qzone(
                        getthis(),
                        articleTitle_Share_leftViewPager,
                        RequestParams.articleTitle_Share_leftViewPager,
                        "http://share.sleepapp.example/bsharearticle.html?aid=" + articleId, null,
                        "qq");
                if (appInstall == AppInstall.notInstall) {
                    showLongToast("您没有安装QQ客户端");
                }
                dia.dismiss();
            }
        });

        // Gravity BOTTOM|LEFT with x and y at 0 places the sheet flush in the bottom-left corner.
        WindowManager.LayoutParams lp = dia.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        lp.x = 0;
        lp.y = 0;

        // The minimum width equals the display width, so the sheet spans the screen.
        layout.setMinimumWidth(((Activity) cxt).getWindowManager().getDefaultDisplay().getWidth());
        dia.onWindowAttributesChanged(lp);
        // The soft keyboard starts hidden, and the window resizes if a keyboard does appear.
        dia.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The last setCanceledOnTouchOutside call wins. The net effect is that back cancels the
        // sheet and a touch outside it dismisses it.
        dia.setCanceledOnTouchOutside(false);
        dia.setCancelable(true);
        dia.setCanceledOnTouchOutside(true); // 非模态对话框
        dia.setContentView(layout);
        // Showing is skipped for a finishing activity, to avoid attaching the dialog to a window
        // that is being torn down.
        if ((cxt instanceof Activity) && !((Activity) cxt).isFinishing()) {
            dia.show();
        }
        return dia;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        // articleId must be read before setupWebView below, which builds the page URL from it.
        articleId = getIntent().getIntExtra("aid", 0);
        // Binding must come before setupWebView, which uses webView.
        ButterKnife.bind(this);
        articleManager = ArticleManager.getInstance();
        articleManager.addActivity(this);
        setupWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    protected void onPause() {
        // WebView.onPause pauses the view's processing. reload then requests the current page
        // again, so the page starts over instead of keeping its state.
        webView.onPause();
        webView.reload();
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtil.log("#########","onResume");
        // A visible loading dialog is dismissed first. If the input method is active and a view
        // has focus, the keyboard for that view's window is hidden. HIDE_NOT_ALWAYS leaves a
        // keyboard the user opened explicitly.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (((InputMethodManager) this
                .getSystemService(INPUT_METHOD_SERVICE)).isActive()) {
            View currentFocus = this.getCurrentFocus();
            if (currentFocus != null) {
                ((InputMethodManager) this
                        .getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(currentFocus.getWindowToken(),
                                                 InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        super.onResume();
    }
}
