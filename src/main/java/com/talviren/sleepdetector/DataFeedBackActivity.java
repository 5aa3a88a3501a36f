/*
 * Collects feedback for the date passed in the "date" extra. The user toggles topic tags in a tag
 * cloud and types free text, and the next action posts both to the server. initData maps the app
 * language to a one-letter code, reads the date and builds eight tag labels. initView hands those
 * labels to a TagAdapter that records selections. submitFeedback joins the selected tags with
 * commas and sends them through ApiClient, together with the date, the language code, the typed
 * text and the current user's id. Its response handlers do nothing.
 */
package com.talviren.sleepdetector;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talviren.sleepdetector.base.BaseActivity;
import com.talviren.sleepdetector.httplib.api.ApiClient;
import com.talviren.sleepdetector.httplib.api.ResponseCallback;
import com.talviren.sleepdetector.httplib.api.UserManager;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.util.ActivityCollector;
import com.talviren.sleepdetector.util.ActivityUtils;
import com.talviren.sleepdetector.util.LanguageUtils;
import com.talviren.sleepdetector.view.TagAdapter;
import com.talviren.sleepdetector.view.TagCloudLayout;

import java.util.ArrayList;
import java.util.List;

public class DataFeedBackActivity extends BaseActivity implements OnClickListener {

    static final String TAG = DataFeedBackActivity.class.getSimpleName();
    private List<String> tags;
    private TagCloudLayout tagCloudLayout;
    private String date;
    TagAdapter tagAdapter;
    private String languageCode;
    String contactInfo;
    EditText feedbackEditText;
    TextView hintTextView;

    /**
     * Language types 0, 1 and 2 map to "C", "J" and "E". Any other value leaves languageCode null,
     * and it is sent that way.
     */
    private void initData() {
        int currentLanguageType = LanguageUtils.getLanguage(getApplicationContext());
        switch (currentLanguageType) {
        case 0:
            languageCode = "C";
            break;
        case 1:
            languageCode = "J";
            break;
        case 2:
            languageCode = "E";
            break;
        default:
            break;
        }
        // date is null when the extra is missing and is passed on unchanged.
        date = getIntent().getStringExtra("date");
        // The order of this list fixes the positions that the tag cloud reports in click events.
        tags = new ArrayList<String>();
        tags.add(getString(R.string.data_feedback_health));
        tags.add(getString(R.string.data_feedback_air));
        tags.add(getString(R.string.data_feedback_wifi));
        tags.add(getString(R.string.data_feedback_weather));
        tags.add(getString(R.string.data_feedback_tub));
        tags.add(getString(R.string.data_feedback_diet));
        tags.add(getString(R.string.data_feedback_water));
        tags.add(getString(R.string.data_feedback_humidity));

    }

    private void initView() {
        findViewById(R.id.backButton).setOnClickListener(this);
        ((TextView) findViewById(R.id.titleTextView)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.titleTextView)).setText(getString(R.string.data_feedback_title));
        findViewById(R.id.next_LinearLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.next_LinearLayout).setOnClickListener(this);

        tagCloudLayout = (TagCloudLayout) this.findViewById(R.id.tagLayout);
        hintTextView = (TextView) this.findViewById(R.id.dataFeedbackHintTextView);
        feedbackEditText = (EditText) this.findViewById(R.id.dataFeedbackEditText);
        // 多行输入
        feedbackEditText.setInputType(EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
        feedbackEditText.setHorizontallyScrolling(false);
        feedbackEditText.setSingleLine(false);

        tagAdapter = new TagAdapter(this, tags);
        tagCloudLayout.setAdapter(tagAdapter);
        // =====listen event
        tagCloudLayout.setItemClickListener(new TagCloudLayout.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                // A selection is stored both in the view's selected state and in the adapter, and
                // both are flipped together so they stay in step.
                if (tagAdapter.isTagSelected(position)) {
                    v.setSelected(false);
                    tagAdapter.removeSelected(position);
                } else {
                    v.setSelected(true);
                    tagAdapter.addSelected(position);
                }
            }
        });
        feedbackEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint switches to the content hint when the field gains focus or when text is
                // typed.
                if (hasFocus) {
                    hintTextView.setText(getString(R.string.data_feedback_content_hint));
                }
            }
        });
        feedbackEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0) {
                    hintTextView.setText(getString(R.string.data_feedback_content_hint));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // contactInfo holds the whole current text after each edit. submitFeedback sends
                // it, and it is null if nothing was ever typed.
                contactInfo = s.toString();
            }
        });
    }

    private void submitFeedback() {
        if (tagAdapter != null) {
            StringBuffer tags = new StringBuffer();
            ArrayList<String> selectedTags = tagAdapter.getSelectedTags();
            // Commas go only between tags; for example, selections A and B give "A,B", and no
            // selection gives an empty string.
            for (int i = 0; i < selectedTags.size(); i++) {
                if (i == selectedTags.size() - 1) {
                    tags.append(selectedTags.get(i));
                } else {
                    tags.append(selectedTags.get(i) + ",");
                }
            }
            // Requires a logged-in user, because getUser() is dereferenced directly.
            int customerId = UserManager.getInstance(getApplicationContext()).getUser().getId();

            ApiClient.getInstance().submitDataFeedback(customerId, date, languageCode, tags.toString(), contactInfo,
                    new ResponseCallback<BaseResponse>(this, BaseResponse.class) {

                        @Override
                        protected void onSuccess(BaseResponse reponse) {
                        }

                        @Override
                        protected void onFailure(BaseResponse response) {
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setup(this);
        setContentView(R.layout.activity_data_feedback);
        initData();
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backButton:
            // The keyboard is hidden before closing so it does not stay up over the next screen.
            ActivityCollector.hideSoftKeyboard(this);
            closeActivity();
            break;
        case R.id.next_LinearLayout:
            submitFeedback();
            break;
        default:
            break;
        }
    }
}
