/*
 * Shows one article in a WebView and lets the user share its link. onCreate reads the article id
 * from the intent extra "aid", binds the views through ButterKnife and then runs init, which loads
 * the article page for that id and configures the WebView. The share button opens a bottom sheet
 * built by createDialog, where each platform entry closes the sheet and hands the same article URL
 * to ShareTypeManager. The lifecycle callbacks keep the WebView and the loading dialog in step
 * with the activity: the dialog is dismissed on resume and the WebView is paused and destroyed
 * with the activity.
 */
package com.talviren.sleepdetector.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.ssdk.ShareTypeManager;
import com.talviren.sleepdetector.utils.DpToPxUtils;
import com.talviren.sleepdetector.utils.Logger;

public class ArticleActivtiy extends ActivityBase {
	/**
	 * These three fields are filled by ArticleActivtiy_ViewBinding when ButterKnife.bind runs.
	 * They are null before that call and again after unbind.
	 */
	@BindView(R.id.webview)
	WebView webView;
	@BindView(R.id.backButton_article)
	ImageButton backButton_article;
	@BindView(R.id.shareImageButton_article)
	ImageButton shareImageButton_article;
	/**
	 * Article id taken from the launching intent. It is 0 when the extra is absent, so the page is
	 * then requested with aid=0. The same value is appended to every URL this class builds.
	 */
	private int aid;
	/**
	 * Created in init. onResume dismisses it if it is showing, and onDestroy dismisses it and
	 * drops the reference.
	 */
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		aid = this.getIntent().getIntExtra("aid", 0);
		// Binding must come after setContentView, because the binding class looks up required
		// views and throws if they are not yet in the hierarchy. init must come after binding
		// because it uses webView.
		ButterKnife.bind(this);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		// The dialog is only created when none exists yet.
		if (loadingDialog == null) {
			loadingDialog = DpToPxUtils.getLoadingDialog(this, "");
		}
		webView.loadUrl("https://news.sleepapp.example/share/bsharearticle/bsharearticle.html?aid="
				+ aid);

		Logger.e(ArticleActivtiy.class.getSimpleName(),
				"https://news.sleepapp.example/share/bsharearticle/bsharearticle.html?aid="
						+ aid);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Wide viewport together with overview mode fits the page to the screen width. Pinch zoom
		// is allowed while the on-screen zoom buttons stay hidden.
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// Every link the page follows is loaded into this same WebView instead of being handed
			// to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 使用WebView加载显示url
				view.loadUrl(url);
				// 返回true
				return true;
			}
		});
	}

	@OnClick(R.id.backButton_article)
	void back() {
		finish();
	}

	@OnClick(R.id.shareImageButton_article)
	void share() {
		// createDialog shows the dialog itself, unless the activity is finishing.
		createDialog(this, R.style.custom_dialog2);
	}

	private void showShare(String title, String url) {
	}

	private void showShare2(String title, String url) {
	}

	@Override
	protected void onResume() {
		Logger.e("#########", "onResume");
		// The loading dialog is dismissed whenever the activity comes back to the foreground.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Hides the soft keyboard for whichever view currently has focus. Nothing happens when no
		// view is focused.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive()) {
			View localView = getCurrentFocus();
			if (null != localView) {
				inputMethodManager.hideSoftInputFromWindow(
						localView.getWindowToken(), 2);
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		webView.onPause();
		webView.reload();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// webView is destroyed and set to null here, so no code may touch it after onDestroy.
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
		webView.destroy();
		webView = null;
	}

	/**
	 * <p>
	 * 类似ActionSheet的弹出框
	 * </p>
	 *
	 * @param context 上下文
	 * @param themes  主题
	 */
	public Dialog createDialog(Context context, int themes) {
		// The layout is inflated without a parent, so the dialog window decides its size and the
		// minimum width set below widens it.
		LinearLayout llayout = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_share_platform, null);
		// The look of the sheet comes from the theme argument; share passes
		// R.style.custom_dialog2.
		final Dialog customDialog = new Dialog(context, themes);

		TextView weixinView = (TextView) llayout
				.findViewById(R.id.share_weixin_iv);
		TextView haoyouView = (TextView) llayout
				.findViewById(R.id.share_haoyou_iv);
		TextView qqView = (TextView) llayout.findViewById(R.id.share_qq_iv);
		TextView kongjianView = (TextView) llayout
				.findViewById(R.id.share_kongjian_iv);
		TextView weiboView = (TextView) llayout
				.findViewById(R.id.share_weibo_iv);
		TextView facebookView = (TextView) llayout
				.findViewById(R.id.share_facebook_iv);
		TextView twitterView = (TextView) llayout
				.findViewById(R.id.share_twitter_iv);
		TextView cancelView = (TextView) llayout
				.findViewById(R.id.share_cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.e("#######", "cancle share");
				customDialog.dismiss();
			}
		});

		// Every platform entry follows the same order. It dismisses the sheet first, then creates
		// a fresh ShareTypeManager bound to this activity, then passes it the same label string
		// and the article URL for the current aid.
		weixinView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				new ShareTypeManager(ArticleActivtiy.this).shareFavorite("Elrorel",
						"https://news.sleepapp.example/share/bsharearticle/bsharearticle.html?aid="
								+ aid);
			}
		});
		haoyouView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				new ShareTypeManager(ArticleActivtiy.this).shareMoments("Elrorel",
						"https://news.sleepapp.example/share/bsharearticle/bsharearticle.html?aid="
								+ aid);
			}
		});
		qqView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				// This entry passes only the URL, with no label.
				new ShareTypeManager(ArticleActivtiy.this).shareHaoyou(
						"https://news.sleepapp.example/share/bsharearticle/bsharearticle.html?aid="
								+ aid);
			}
		});
		kongjianView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				new ShareTypeManager(ArticleActivtiy.this).shareQzone("Elrorel",
						"https://news.sleepapp.example/share/bsharearticle/bsharearticle.html?aid="
								+ aid);
			}
		});
		weiboView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				new ShareTypeManager(ArticleActivtiy.this)
						.shareSinaWB(
								"Elrorel",
                                "https://news.sleepapp.example/share/bsharearticle/bsharearticle.html?aid="
                                        + aid);
			}
		});
		facebookView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				new ShareTypeManager(ArticleActivtiy.this).shareFB("Elrorel",
						"https://news.sleepapp.example/share/bsharearticle/bsharearticle.html?aid="
								+ aid);
			}
		});
		twitterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				new ShareTypeManager(ArticleActivtiy.this).shareTwitter("Elrorel",
						"https://news.sleepapp.example/share/bsharearticle/bsharearticle.html?aid="
								+ aid);
			}
		});

		// These edits take effect only once they are passed to onWindowAttributesChanged below.
		// LEFT|BOTTOM gravity with x and y at 0 anchors the sheet to the bottom-left corner.
		WindowManager.LayoutParams wl = customDialog.getWindow()
				.getAttributes();
		wl.gravity = Gravity.LEFT | Gravity.BOTTOM;
		wl.x = 0;
		wl.y = 0;
		// Setting the minimum width to the full display width makes the sheet span the screen.
		// This cast requires context to be an Activity; any other context throws
		// ClassCastException here, before the instanceof check further down is reached.
		llayout.setMinimumWidth(((Activity) context).getWindowManager().getDefaultDisplay().getWidth()
				- 0);

		customDialog.onWindowAttributesChanged(wl);
		// Keeps the keyboard hidden when the sheet opens, and lets the window resize if the
		// keyboard does appear.
		customDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		customDialog.setCanceledOnTouchOutside(false);

		// The back key cancels the sheet. Because the later call sets it to true, a touch outside
		// the sheet also cancels it.
		customDialog.setCancelable(true);
		customDialog.setCanceledOnTouchOutside(true);
		customDialog.setContentView(llayout);

		if (context instanceof Activity) {
			if (!((Activity) context).isFinishing()) {
				customDialog.show();
			}
		}
		// The dialog is returned whether or not it was shown; share ignores the return value.
		return customDialog;
	}

}
