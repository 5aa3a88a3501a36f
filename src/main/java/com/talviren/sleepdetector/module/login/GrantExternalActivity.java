/*
 * Shows a consent screen whose sentence is built from five text tags, two of which open web pages
 * in BaseH5Activity. Which page opens depends on the value from ConditionsUtils.getSysLanguage: 0,
 * 1 and 2 each select a specific article, and any other value falls back to a default one.
 * Agreeing stores FLAG_FIRSTUSE as true, opens ProductToActivity and finishes this screen.
 * Disagreeing only shows a modal dialog and keeps the user here.
 */
package com.talviren.sleepdetector.module.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.utils.ConditionsUtils;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.module.BaseH5Activity;
import com.talviren.sleepdetector.module.product.ProductToActivity;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

public class GrantExternalActivity extends ActivityBase {
    /**
     * Most recent disagree dialog; each disagree click replaces it.
     */
    Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grantexternal);
        initView();
    }

    public void initView() {
        // Read once and captured by the tag click lambda, so the URLs chosen while this screen is
        // open use the value from creation time.
        final int sysLan = ConditionsUtils.getSysLanguage();
        final TagFlowLayout flowLayout = (TagFlowLayout) findViewById(R.id.id_grant_flowlayout);
        // Order matters: positions 1 and 3 are the bracketed titles, and both the colouring in
        // getView and the click handler rely on those indices. For example, position 2 is the
        // "and" connector, which is grey and not clickable.
        final String[] flwoString = new String[]{getString(R.string.text_grant_tip1), "《" + getString(R.string.text_grant_tips2) + "》",
                getResources().getString(R.string.text_and), "《" + getString(R.string.text_grant_tips3) + "》", getString(R.string.text_grant_tips4)};
        flowLayout.setAdapter(new TagAdapter<String>(flwoString) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                // attachToRoot is false, so the TextView is returned unattached and the flow
                // layout adds it itself.
                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.grant_flow_layout, flowLayout, false);

                if (position == 1 || position == 3) {
                    tv.setTextColor(getResources().getColor(R.color.color_flowpurple));
                } else {
                    tv.setTextColor(getResources().getColor(R.color.color_flowgrey));
                }
                tv.setText(o);
                return tv;
            }
        });
        // Returning true marks every tag click as consumed, including positions 0, 2 and 4, which
        // do nothing.
        flowLayout.setOnTagClickListener((view, position, parent) -> {
            if (position == 1) {
                String url;
                // Any value other than 0, 1 or 2 takes the final else branch.
                if (sysLan == 0) {
                    url = "https://news.sleepvendor.example/app/bsharearticle/bsharearticle.html?aid=646";
                } else if (sysLan == 1) {
                    url = "https://news.sleepvendor.example/app/bsharearticle/bsharearticle.html?aid=648";
                } else if (sysLan == 2) {
                    url = "https://news.sleepvendor.example/app/bsharearticle/bsharearticle.html?aid=649";
                } else {
                    url = "https://news.sleepvendor.example/app/bsharearticle/bsharearticle.html?aid=647";
                }
                jumpToH5(getString(R.string.text_grant_tips2), url);
            } else if (position == 3) {
                String url;
                if (sysLan == 0) {
                    url = "https://news.sleepvendor.example/app/bsharearticle/bsharearticle.html?aid=490";
                } else if (sysLan == 1) {
                    url = "https://news.sleepvendor.example/app/bsharearticle/bsharearticle.html?aid=524";
                } else if (sysLan == 2) {
                    url = "https://news.sleepvendor.example/app/bsharearticle/bsharearticle.html?aid=494";
                } else {
                    url = "https://news.sleepvendor.example/app/bsharearticle/bsharearticle.html?aid=493";
                }
                jumpToH5(getString(R.string.text_grant_tips3), url);
            }
            return true;
        });


        findViewById(R.id.btn_grant_agree).setOnClickListener(v -> {
            // The flag is written before the next screen starts; readers must use the same key
            // string.
            UtilSharedPreference.saveBoolean(getApplicationContext(), "FLAG_FIRSTUSE", true);
            startActivity(new Intent(this, ProductToActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            // finish takes this screen off the back stack, so Back from ProductToActivity does not
            // return here.
            finish();
        });

        findViewById(R.id.btn_grant_diaagree).setOnClickListener(v -> {
            // Cancels a dialog that is still showing before creating a new one, so at most one
            // disagree dialog is visible.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.cancel();
            }
            showDialog();
        });
    }

    private void showDialog() {
        mDialog = new Dialog(this, R.style.no_title);
        RelativeLayout view = new RelativeLayout(this);
        // With attachToRoot true, inflate returns the RelativeLayout itself, and that layout
        // becomes the dialog's content.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_grantexternal, view, true);
        dialogView.findViewById(R.id.btn_grant_cancel).setOnClickListener(v -> {
            // The cancel button is the only way to close this dialog, because outside touches and
            // Back are both disabled below.
            if (mDialog.isShowing()) {
                mDialog.cancel();
            }
        });
        // 设置成不取消
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(dialogView);
        // 设置成不可返回
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * Used for both links: the first argument is passed as the "name" extra and the URL as the
     * "url" extra.
     */
    private void jumpToH5(String grant_tips2, String url) {
        Intent intent = new Intent(GrantExternalActivity.this, BaseH5Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", grant_tips2);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
