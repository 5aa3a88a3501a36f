package com.talviren.sleepdetector.module;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.utils.WindowUtils;

/**
 * Shows a web page (agreements, privacy policy, help and product articles, the start-page
 * advert) in a WebView: the page of the "url" extra under the title of the "name" extra. Links
 * open in the same view.
 */
public class BaseH5Activity extends ActivityBase {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setTranslucentWindow(this);
        setContentView(R.layout.activity_base_h5);
        String url = getIntent().getStringExtra("url");
        String name = getIntent().getStringExtra("name");

        TextView titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText(name == null ? "" : name);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        webView = (WebView) findViewById(R.id.webview);
        initWebView();
        // Without a url the page stays empty.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
