/*
 * Collects feedback for the date passed in the launching Intent: the user may pick any of eight
 * preset tags and type free text, while a counter shows how many of 300 characters remain.
 * onCreate must run initData before initView, because initView builds the tag adapter from the
 * list that initData fills. Tapping the title's right-hand text sends the request through
 * DataHttpHelper. It carries the comma-joined tags, the typed text, the date, a language code and
 * the current user's id. When the request finishes, the loading dialog is dismissed and the screen
 * closes.
 */
package com.talviren.sleepdetector.module.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.DataHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.utils.CodeString;
import com.talviren.sleepdetector.utils.DpToPxUtils;
import com.talviren.sleepdetector.utils.InputMethodUtils;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.utils.ToolsUtils;
import com.talviren.sleepdetector.utils.WindowUtils;
import com.talviren.sleepdetector.view.TagBaseAdapter;
import com.talviren.sleepdetector.view.TagCloudLayout;

import java.util.ArrayList;
import java.util.List;

public class DataFeedBackActivity extends ActivityBase implements
        View.OnClickListener {

    /**
     * Log tag shared by submitFeedBack and its request callback.
     */
    private static final String TAG = "DataFeedBackActivity";

    /**
     * Shows the count of characters left, rewritten by afterTextChanged on each edit.
     */
    private TextView feedLength;

    /**
     * Tag labels in display order, handed to TagBaseAdapter, so a tag's position in the cloud is
     * its index here.
     */
    private List<String> strings;

    private TagCloudLayout tagCloudLayout;
    private TagBaseAdapter tagBaseAdapter;


    private EditText etFeedBack;
    /**
     * Language code sent with the feedback, set in initData; it stays null when the language index
     * is not 0 to 3.
     */
    private String languageCode;
    /**
     * Value of the "date" extra, or null when the Intent lacks it; passed unchanged to
     * saveFeedBack.
     */
    private String dateString;
    /**
     * Latest text of the input field; it starts empty so the empty-feedback check in
     * submitFeedBack works before any typing.
     */
    private String afterString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setTranslucentWindow(this);
        setContentView(R.layout.activity_data_feedback);
        // initData must come first, since initView passes strings to the adapter.
        initData();
        initView();
    }

    private void initData() {

        // Maps the app language index to the code sent with the feedback: 0 gives "C", 1 "CT", 2
        // "J" and 3 "E"; any other value matches no case and leaves languageCode null.
        switch (ToolsUtils.getLanguagesInt(getApplicationContext())) {
            case 0:
                languageCode = "C";
                break;
            case 1:
                languageCode = "CT";
                break;
            case 2:
                languageCode = "J";
                break;
            case 3:
                languageCode = "E";
                break;

        }
        Intent intent = getIntent();
        dateString = intent.getStringExtra("date");
        // Labels come from string resources, so the tags follow the current locale.
        strings = new ArrayList<>();
        strings.add(getString(R.string.early_badtime));
        strings.add(getString(R.string.late_badtime));
        strings.add(getString(R.string.early_get_up_time));
        strings.add(getString(R.string.late_get_up_time));
        strings.add(getString(R.string.high_sleep_score));
        strings.add(getString(R.string.short_sleep_latency));
        strings.add(getString(R.string.long_sleep_latency));
        strings.add(getString(R.string.more_time_of_sleep_turning));
    }

    private void initView() {
        findViewById(R.id.backButton).setOnClickListener(this);
        ((TextView) findViewById(R.id.titleTv)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.titleTv)).setText(getString(R.string.feed_back));
        // The right-hand title text is the submit button; onClick routes its taps to
        // submitFeedBack.
        findViewById(R.id.tv_title_right).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_title_right).setOnClickListener(this);
        tagCloudLayout = (TagCloudLayout) findViewById(R.id.container);
        feedLength = (TextView) findViewById(R.id.feed_length);
        etFeedBack = (EditText) findViewById(R.id.et_input_feedback);
        // 设置多行
        etFeedBack.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Together with the multi-line input type, turning off horizontal scrolling and
        // single-line mode lets long text wrap onto new lines.
        etFeedBack.setHorizontallyScrolling(false);
        etFeedBack.setSingleLine(false);


        // The adapter keeps the selection state: a tap toggles it through selectTag, and
        // submitFeedBack later reads getSeleteList.
        tagBaseAdapter = new TagBaseAdapter(this, strings);
        tagCloudLayout.setAdapter(tagBaseAdapter);
        tagCloudLayout.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                tagBaseAdapter.selectTag(position);
            }
        });

        // Swaps the border drawable so the field looks different while it has focus.
        etFeedBack.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etFeedBack.setBackgroundResource(R.drawable.selete_feed);
                } else {
                    etFeedBack.setBackgroundResource(R.drawable.normal_feed);
                }
            }
        });
        etFeedBack.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Caches the whole field text so submitFeedBack can use it without reading the
                // view again.
                afterString = etFeedBack.getText().toString();
                int length = afterString.length();

                // Remaining characters are 300 minus the length, e.g. 120 typed shows "180"; past
                // 300 the counter stays at "0" rather than going negative.
                if (length <= 300) {
                    feedLength.setText(300 - length + "");
                } else {
                    feedLength.setText("0");
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                // Hides the soft keyboard before the screen closes.
                InputMethodUtils.hide(this);
                finishActivity();
                break;
            case R.id.tv_title_right:
                submitFeedBack();
                break;
        }
    }


    private void submitFeedBack() {
        if (tagBaseAdapter != null) {
            StringBuffer stringBuffer = new StringBuffer();
            ArrayList seleteList = tagBaseAdapter.getSeleteList();

            // Joins the selected labels with a comma between them and none after the last, e.g.
            // ["A","B","C"] becomes "A,B,C"; an empty selection gives "".
            for (int i = 0; i < seleteList.size(); i++) {
                if (i == seleteList.size() - 1) {
                    stringBuffer.append((String) seleteList.get(i));
                } else {
                    stringBuffer.append((String) seleteList.get(i) + ",");
                }
            }

            Logger.d(TAG, "submitFeedBack: " + stringBuffer.toString() + "  " + afterString);
            // With no tag selected and no text typed, only a toast is shown and no request is
            // sent.
            if (seleteList.size() <= 0 && afterString.length() <= 0) {

                ToastUtil.showMessage(getApplicationContext(), R.string.nullfeedback_text);
            } else {
                UserManager instance = UserManager.getInstance(getApplicationContext());


                // Reads the id of the user held by UserManager, so a logged-in user is required
                // here.
                int userId = instance.getUserDto().getId();
                DataHttpHelper.getInstance().saveFeedBack(userId, dateString, languageCode, stringBuffer.toString(), afterString, new
                        BaseHttpCallback<BaseResponse>(DataFeedBackActivity.this, BaseResponse.class) {

                            // Dialog created in onStart for this request only and cleared again in
                            // onHttpFinish.
                            private Dialog loadingDialog;

                            @Override
                            public void onStart() {
                                super.onStart();
                                loadingDialog = DpToPxUtils.getLoadingDialog(DataFeedBackActivity.this, "");
                                loadingDialog.show();
                            }

                            @Override
                            public void onHttpFinish() {
                                super.onHttpFinish();
                                // The screen closes in the finish hook rather than in either
                                // result handler.
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                finishActivity();
                            }

                            @Override
                            public void onResultSuccess(Object http, BaseResponse response) {
                                Logger.e(TAG, http.toString());
                                ToastUtil.showMessage(getApplicationContext(), R.string.set_success);
                            }

                            @Override
                            public void onResultFailure(Object http, BaseResponse response) {
                                // The server's message code is turned into display text for the
                                // current language through CodeString.
                                ToastUtil.showMessage(getApplicationContext(), CodeString.getString(ToolsUtils.getLanguage(DataFeedBackActivity.this), response.getReMsg()));
                                Logger.e(TAG, http.toString());
                            }
                        });

            }
        }
    }
}
