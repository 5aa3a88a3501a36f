/*
 * Shows the follow requests other users sent to the signed-in user and lets that user agree or
 * refuse. initViews connects a pull-to-refresh swipe list to the adapter, which reads
 * attentionList, and starts the first load. Pulling down reloads from offset 0; pulling up fetches
 * the next page of up to 20 starting at offset. Decisions come from the row buttons, or from the
 * swipe menu and its confirmation dialog, and go into handleAttention, whose success triggers a
 * full reload. LoadAttentionsCallback alone updates attentionList, offset and the refresh
 * indicator.
 */
package com.talviren.sleepdetector.attention;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.talviren.library.swipemenu.SwipeMenu;
import com.talviren.library.swipemenu.SwipeMenuCreator;
import com.talviren.library.swipemenu.SwipeMenuItem;
import com.talviren.library.swipemenu.SwipeMenuListView;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dto.UserAttentionDto;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.MYBOOL;
import com.talviren.sleepdetector.httplib.net.UserHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.AttentionListResponse;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.utils.CodeString;
import com.talviren.sleepdetector.utils.ToolsUtils;
import com.talviren.sleepdetector.utils.WindowUtils;
import com.talviren.sleepdetector.view.PullToRefreshSwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注我的请求处理
 */
public class AttentionMeActivity extends ActivityBase {

    private final String tag = "AttentionAddActivity";
    /**
     * Start index of the next page; after each successful load it is set to the list size, e.g. 40
     * after two full pages of 20.
     */
    int offset = 0;

    /**
     * Page size sent with every list request.
     */
    final private int pageSize = 20;

    PullToRefreshSwipeMenuListView mPullSwipeMenuListView;
    SwipeMenuListView listView;
    AttentionMeActivity$AttentionAdapter adapter;
    AlertDialog dialog;
    List<UserAttentionDto> attentionList = new ArrayList<>();
    ImageButton backButton;

    LinearLayout mEmptyView;

    int dpToPx(int dps) {
        // Converts dp to pixels with the screen's density and truncates: 45 dp gives 90 at density
        // 2.0 and 67 at density 1.5, where 67.5 is cut down.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getResources().getDisplayMetrics());
    }

    /**
     * The views must be looked up before any of these fields is read below.
     */
    private void initViews() {
        mPullSwipeMenuListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.swipe_menu_list);
        backButton = (ImageButton) findViewById(R.id.back_imageBtn);
        mEmptyView = (LinearLayout) findViewById(R.id.emptyView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton();
            }
        });
        listView= (SwipeMenuListView) mPullSwipeMenuListView.getRefreshableView();
        // BOTH enables the pull-down and pull-up gestures, which the listener below maps to a
        // reload and to the next page.
        mPullSwipeMenuListView.setMode(PullToRefreshBase.Mode.BOTH);
        ((SwipeMenuListView)mPullSwipeMenuListView.getRefreshableView()).setEmptyView(mEmptyView);
        adapter = new AttentionMeActivity$AttentionAdapter(this);
        mPullSwipeMenuListView.setAdapter(adapter);
        mPullSwipeMenuListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                loadAttentions(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                loadAttentions(false);
            }
        });
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem handleItem = new SwipeMenuItem(getApplicationContext());
                handleItem.setBackground(new ColorDrawable(0xffc7c7cc));
                // The swipe-revealed item is 90 dp wide, converted through dpToPx.
                handleItem.setWidth(dpToPx(90));
                handleItem.setTitle(getString(R.string.attention_handle));
                handleItem.setTitleSize(16);
                handleItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(handleItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes attentionList directly, the same list the adapter draws from.
                showHandleDialog(attentionList.get(position));
                return false;
            }
        });
        // The first load runs as a refresh, so it asks from index 0 and replaces the list.
        loadAttentions(true);
    }

    void showHandleDialog(final UserAttentionDto attentionDto) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setTitle(android.R.string.dialog_alert_title);
        final String showMessage;
        // The "0".equals form also tolerates a null status, which then gets the refuse question.
        if  ("0".equals(attentionDto.getStatus())){
            showMessage = getResources().getString(R.string.attention_agree_or_not);
        }else {
            showMessage = getResources().getString(R.string.attention_refuse_or_not);
        }
        builder.setMessage(showMessage).setCancelable(true)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // A pending request is agreed to; any other is refused.
                        handleAttention(attentionDto, "0".equals(attentionDto.getStatus()) ? MYBOOL.YES : MYBOOL.NO);
                    }
                })
                .setNegativeButton(android.R.string.no, null);

        // Kept in a field so onDestroy can dismiss it if it is still showing.
        dialog = builder.create();
        dialog.show();
    }

    void backButton() {
        // The result code is set before finishing so the calling activity receives it.
        setResult(9999);
        finishActivity();
    }

    /**
     * Agrees to (YES) or refuses (NO) one request, then reloads the list.
     */
    void handleAttention(UserAttentionDto attentionDto, MYBOOL type) {
        // On success the whole list is reloaded from index 0, so the changed row picks up its new
        // status; on failure the server's message is mapped through CodeString for the current
        // language and shown as a toast, and the list stays unchanged.
        UserHttpHelper.getInstance().modifyAttention(attentionDto.getId(), type,
                new BaseHttpCallback<BaseResponse>(this, BaseResponse.class) {
                    @Override
                    public void onResultSuccess(Object t, BaseResponse bean) {
                        loadAttentions(true);
                    }

                    @Override
                    public void onResultFailure(Object t, BaseResponse bean) {
                        ToastUtil.showMessage(getApplicationContext(), CodeString.getString(ToolsUtils.getLanguage(AttentionMeActivity.this), bean.getReMsg()));
                    }
                });
    }

    /**
     * 加载关注我的请求列表
     * @param refresh whether fresh the list
     */
    void loadAttentions(boolean refresh) {
        // When logged out no request is sent, but onRefreshComplete still runs so a pull gesture
        // does not keep its indicator spinning.
        if (UserManager.getInstance(this).isLogined()) {
            int userId = UserManager
                    .getInstance(getApplicationContext()).getUserDto().getId();
            // A refresh asks from 0; otherwise from offset, e.g. with 40 rows held a pull-up asks
            // for up to 20 rows starting at 40.
            UserHttpHelper.getInstance()
                    .listAttentionConfirm(userId, refresh ? 0 : offset, pageSize,
                            new LoadAttentionsCallback(refresh));
        } else {
            mPullSwipeMenuListView.onRefreshComplete();
        }
    }

    /**
     * Callback for one list request; it remembers whether the request was a refresh so the result
     * either replaces or extends attentionList.
     */
    private class LoadAttentionsCallback extends BaseHttpCallback<AttentionListResponse> {
        private final boolean refresh;

        LoadAttentionsCallback(boolean refresh) {
            super(AttentionMeActivity.this, AttentionListResponse.class);
            this.refresh = refresh;
        }

        @Override
        public void onResultSuccess(Object t, AttentionListResponse data) {
            if (refresh) {
                // The list is cleared only once a refresh succeeds, so a failed refresh keeps the
                // old rows.
                attentionList.clear();
            }
            if (data.getAttentionList() != null) {
                attentionList.addAll(data.getAttentionList());
            }
            // offset follows what is actually held: a refresh returning 20 rows sets it to 20, and
            // a null list leaves it at the current size.
            offset = attentionList.size();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onHttpFinish() {
            super.onHttpFinish();
            // Stopping the indicator here, not in onResultSuccess, ties it to the end of the
            // request rather than to a successful result.
            mPullSwipeMenuListView.onRefreshComplete();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setTranslucentWindow(this);
        setContentView(R.layout.me_attention_list_activity);
        // initViews must come after setContentView because it looks up views in that layout, and
        // it also starts the first load.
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
