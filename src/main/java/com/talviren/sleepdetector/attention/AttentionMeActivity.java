package com.talviren.sleepdetector.attention;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.library.swipemenu.SwipeMenuListView;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.base.BaseActivity;
import com.talviren.sleepdetector.httplib.api.ApiClient2;
import com.talviren.sleepdetector.httplib.api.UserAttentionStatus;
import com.talviren.sleepdetector.httplib.api.UserManager;
import com.talviren.sleepdetector.httplib.dto.UserAttentionDto;
import com.talviren.sleepdetector.util.ActivityUtils;
import com.talviren.sleepdetector.view.PullToRefreshSwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注我的请求处理
 */
public class AttentionMeActivity extends BaseActivity {

    private final String tag = "AttentionAddActivity";
    int offset = 0;

    final private int pageSize = 20;

    @Bind(R.id.swipe_menu_list) PullToRefreshSwipeMenuListView mPullSwipeMenuListView;
    SwipeMenuListView listView;
    AttentionMeActivity$AttentionAdapter adapter;
    AlertDialog dialog;
    List<UserAttentionDto> attentionList = new ArrayList<>();
    @Bind(R.id.back_imageBtn) ImageButton backButton;

    @Bind(R.id.emptyView) LinearLayout mEmptyView;

    /**
     * Converts dp to pixels for this display; the float result is truncated, e.g. 45 dp at density
     * 1.5 gives 67.5, stored as 67.
     */
    int dpToPx(int dps) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getResources().getDisplayMetrics());
    }

    /**
     * ButterKnife must bind before any bound field is read below.
     */
    private void initViews() {
        ButterKnife.bind(this);
        listView= (SwipeMenuListView) mPullSwipeMenuListView.getRefreshableView();
        // BOTH lets the list be pulled from the top to refresh and from the bottom to load more.
        mPullSwipeMenuListView.setMode(PullToRefreshBase.Mode.BOTH);
        ((SwipeMenuListView)mPullSwipeMenuListView.getRefreshableView()).setEmptyView(mEmptyView);
        adapter = new AttentionMeActivity$AttentionAdapter(this);
        mPullSwipeMenuListView.setAdapter(adapter);
        mPullSwipeMenuListView.setOnRefreshListener(new RefreshListener(this));
        SwipeMenuCreator creator = new SwipeMenuCreator(this);
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new MenuItemClickListener(this));
        // set SwipeListener
        listView.setOnSwipeListener(new SwipeListener(this));
        // First load is a refresh, so it starts from offset 0.
        loadAttentions(true);
    }

    /**
     * Asks the user to confirm handling one request; the message depends on whether its status is
     * still NO.
     */
    void showHandleDialog(UserAttentionDto attentionDto) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setTitle(android.R.string.dialog_alert_title);
        final String showMessage;
        if  (UserAttentionStatus.NO.getValue().equals(attentionDto.getStatus())){
            showMessage = getResources().getString(R.string.attention_agree_or_not);
        }else {
            showMessage = getResources().getString(R.string.attention_refuse_or_not);
        }
        builder.setMessage(showMessage).setCancelable(true)
                .setPositiveButton(android.R.string.yes, new AgreeDialogClickListener(this, attentionDto))
                .setNegativeButton(android.R.string.no, new CancelDialogClickListener(this));

        // Kept in a field so onDestroy can dismiss it if it is still showing.
        dialog = builder.create();
        dialog.show();
    }

    @OnClick(R.id.back_imageBtn)
    void backButton() {
        // The result code is set before leaving so the calling activity receives it.
        setResult(9999);
        back();
    }

    /**
     * 加载关注我的请求列表
     * @param refresh whether fresh the list
     */
    void loadAttentions(boolean refresh) {
        // Nothing is requested when no user is logged in.
        if (UserManager.getInstance(this).isLogined()) {
            int userId = UserManager
                    .getInstance(getApplicationContext()).getUser().getId();
            // A refresh always asks from offset 0; otherwise the stored offset is used. Each page
            // holds up to pageSize (20) entries.
            ApiClient2.getInstance()
                    .getAttentionMeList(userId, refresh ? 0 : offset, pageSize,
                            new LoadAttentionsCallback(
                                    AttentionMeActivity.this, refresh));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.initWindow(this);
        setContentView(R.layout.me_attention_list_activity);
        initViews();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        //如果有粗提示框弹出的话移除提示框
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

    }
}
