package com.talviren.sleepdetector.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.attention.AttentionMeActivity;
import com.talviren.sleepdetector.attention.AttentionResultActivity;
import com.talviren.sleepdetector.base.BaseFragment;
import com.talviren.sleepdetector.httplib.dto.UserAttentionDto;
import com.talviren.sleepdetector.httplib.helper.ApiClient2;
import com.talviren.sleepdetector.httplib.helper.UserManager;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.httplib.util.ToastUtil;
import com.talviren.sleepdetector.view.PullToRefreshSwipeMenuListView;
import com.talviren.swipemenu.view.SwipeMenuListView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import java.lang.Character.UnicodeBlock;
import java.util.ArrayList;
import java.util.List;

/**
 * 关注 页
 */
public class AttentionFragment extends BaseFragment {

	/**
	 * The adapter reads attentionList on every call, so any change to the list needs
	 * adapter.notifyDataSetChanged() before the rows update.
	 */
	AttentionFragment$AttentionAdapter adapter;
	List<UserAttentionDto> attentionList = new ArrayList<UserAttentionDto>();
	final String logTag = "AttentionFragment";
	@Bind(R.id.ib_add)
	ImageButton addImageButton;// +
	@Bind(R.id.list)
	PullToRefreshSwipeMenuListView mListView;
	@Bind(R.id.empty_view)
	LinearLayout mEmptyView;
	@Bind(R.id.rl_count)
	RelativeLayout rl_count;
	@Bind(R.id.tv_count)
	TextView tv_count;
	/**
	 * loadedCount is the offset for the next load-more page. It starts at the cached list size
	 * when a cache is read.
	 */
	int currentPage, loadedCount = 0;
	private final int pageSize = 20;
	/**
	 * Both AttentionMeActivity and AttentionResultActivity are started with this code, so an OK
	 * result from either reloads the list.
	 */
	final int requestCodeAttentionMe = 6;//通用
	private final int requestCodeScan = 8;
	private final int modeRefresh = 0;
	private final int modeLoadMore = 1;
	private PopupWindow popupWindow;
	/**
	 * Mirrors whether the popup is up, so a tap on the + button can toggle it.
	 */
	private boolean popupShowing;
	SwipeMenuListView listView;
	android.support.v7.app.q dialog ;
	/**
	 * Its pending messages are dropped in onDestroy so they do not run against a destroyed
	 * fragment.
	 */
	Handler handler = new Handler(new AttentionHandlerCallback(this));

	/**
	 * 设置缓存 ：缓存 attentionList
	 */
	final void saveAttentionCache() {
		// The whole current list is written, replacing any earlier cache. initViews reads it back
		// to fill the list before the network answers.
		Gson gson = new Gson();
		String json = gson.toJson(attentionList);
		boolean b = BleApplication.getInstance().setAttentionCache(json);
		Log.w(getClass().getCanonicalName(), "保存cache是否成功：" + b);
	}

	/**
	 * intial view event
	 *
	 * @param view
	 */
	private void initViews(View view) {
		ButterKnife.bind(this, view);
		listView = (SwipeMenuListView) mListView.getRefreshableView();

		// BOTH allows pull-down to refresh and pull-up to load the next page.
		mListView.setMode(Mode.BOTH);
		((SwipeMenuListView) mListView.getRefreshableView()).setEmptyView(
				mEmptyView);

		adapter = new AttentionFragment$AttentionAdapter(this);
		mListView.setAdapter(adapter);

		mListView.setOnRefreshListener(new AttentionRefreshListener(this));
		((SwipeMenuListView) mListView.getRefreshableView())
				.setOnItemClickListener(new AttentionItemClickListener(this));

		AttentionMenuCreator creator = new AttentionMenuCreator(this);
		listView.setMenuCreator(creator);

		listView.setOnMenuItemClickListener(new AttentionMenuItemClickListener(this));
		listView.setOnSwipeListener(new AttentionSwipeListener(this));

		//读取Cache
		String cacheJson = BleApplication.getInstance().getAttentionCache();
		// The cached list is shown at once. If the JSON does not parse, the exception is caught
		// and the list stays empty until loadData answers.
		if (cacheJson != null) {
			Gson gson = new Gson();
			try {
				List<UserAttentionDto> attentions = gson.fromJson(cacheJson, new AttentionListTypeToken(this).getType());
				if (attentions != null) {
					attentionList.addAll(attentions);
					loadedCount = attentionList.size();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// The first page is always requested, even when the cache filled the list.
		loadData(true);
	}

	/**
	 * The dialog is kept in a field so onDestroy can dismiss it if it is still showing.
	 */
	private void showDeleteDialog(final UserAttentionDto userAttention) {
		android.support.v7.app.r builder = new android.support.v7.app.r(
				getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog);
		builder.a(android.R.string.dialog_alert_title);
		String message = getResources().getString(R.string.delete_attention_warning);
		builder.b(message)

				.a(true)

				.a(android.R.string.yes,
						new DeleteAttentionClickListener(this, userAttention))

				.b(android.R.string.no,
						new CancelDeleteClickListener(this));
		dialog = builder.b();
		dialog.show();
	}

	/**
	 * These static access$ methods let the listener classes reach private members of this
	 * fragment.
	 */
	static void access$2700(AttentionFragment fragment, UserAttentionDto userAttention) {
		fragment.showDeleteDialog(userAttention);
	}

	static void access$2800(AttentionFragment fragment, boolean isRefresh) {
		fragment.loadData(isRefresh);
	}

	/**
	 * 数据请求
	 */
	private void loadData(final boolean isRefresh) {
		// When no user is logged in, nothing is requested and the list keeps whatever it already
		// holds.
		if (UserManager.getInstance(getActivity()).isLoggedIn()) {
			Log.e(logTag, "loadData");
			int uid = UserManager.getInstance(getActivity().getApplicationContext()).getUser().getId();
			// A refresh starts from 0. Load-more continues after the loaded rows: with 40 loaded,
			// it asks for offset 40, count 20.
			int offset = isRefresh ? 0 : loadedCount;
			ApiClient2.getInstance().getAttentionList(uid, offset, pageSize,
					new AttentionListResponseHandler(this, isRefresh));
			// The attention-me request is also sent on every load, including load-more.
			ApiClient2.getInstance().getAttentionMe(uid, new AttentionMeResponseHandler(this, getActivity(),
					BaseResponse.class));
		}

	}

	/**
	 * A character in one of these blocks counts as two toward the nickname length, and this
	 * includes general punctuation.
	 */
	private boolean isCjkChar(char ch) {
		UnicodeBlock ub = UnicodeBlock.of(ch);
		if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == UnicodeBlock.GENERAL_PUNCTUATION
				|| ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
			return true;
		}
		return false;
	}

	static boolean access$2900(AttentionFragment fragment, String nickName) {
		return fragment.isValidNickname(nickName);
	}

	/**
	 * Shows a toast and returns false when the nickname is null or empty, or when its weighted
	 * length is outside 4..15.
	 */
	private boolean isValidNickname(String nickName) {
		boolean valid = false;
		if (!TextUtils.isEmpty(nickName)) {
			char[] chars = nickName.toCharArray();
			// CJK characters and punctuation count as two
			int length = 0;
			for (int i = 0; i < chars.length; i++) {
				if (isCjkChar(chars[i])) {
					length += 2;
				} else {
					length++;
				}
			}
			// For example, "abc" weighs 3 and is rejected. Two CJK characters weigh 4 and pass.
			// Eight CJK characters weigh 16 and are rejected.
			if (length >= 4 && length <= 15) {
				valid = true;
			} else {
				ToastUtil.show(
						getActivity().getApplicationContext(),
						R.string.nickname_length_toast);
			}
		} else {
			ToastUtil.show(
					getActivity().getApplicationContext(),
					R.string.empty_nickname_toast);
		}

		return valid;
	}

	static int access$3000(AttentionFragment fragment, int dp) {
		return fragment.dpToPx(dp);
	}

	final void dismissPopup() {
		popupWindow.dismiss();
		popupShowing = false;
	}

	private void showPopup(View anchor) {
		popupWindow.showAsDropDown(anchor);
		// The flag is read back from the window, so it stays false if the popup did not actually
		// show.
		popupShowing = popupWindow.isShowing();
	}

	private void initPopup() {
		popupWindow = new PopupWindow();
		popupWindow.setContentView(createPopupView());
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Together with the background drawable below, this lets a touch outside the popup close
		// it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
	}

	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private View createPopupView() {
		View contentView = getActivity().getLayoutInflater().inflate(
				R.layout.popwin_add2_menu, null);
		contentView.findViewById(R.id.lv_search).setOnClickListener(
				new SearchMenuClickListener(this));
		contentView.findViewById(R.id.lv_scan).setOnClickListener(
				new ScanMenuClickListener(this));
		contentView.findViewById(R.id.lv_recommend).setOnClickListener(
				new RecommendMenuClickListener(this));
		return contentView;
	}

	@OnClick(R.id.ib_add)
	void addImageButton() {
		// The popup is built lazily on the first tap and reused afterwards.
		if (popupWindow == null) {
			initPopup();
		}
		if (popupShowing) {
			dismissPopup();
		} else {
			showPopup(addImageButton);
		}
	}


	@OnClick(R.id.rl_count)
	void jump2NextPage() {
		startActivityForResult(new Intent(getActivity(), AttentionMeActivity.class), requestCodeAttentionMe);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestCodeScan && resultCode == Activity.RESULT_OK && data != null) {
			String result = data.getStringExtra("com.talviren.sleepdetector.EXTRAS_QRCODE_STRING");
			if (!TextUtils.isEmpty(result)) {
				startActivityForResult(new Intent(getActivity(),
						AttentionResultActivity.class).putExtra(
						"com.talviren.sleepdetector.EXTRAS_QRCODE_STRING", result), requestCodeAttentionMe);
				getActivity().overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
			}
		} else if (requestCode == requestCodeAttentionMe && resultCode == Activity.RESULT_OK || resultCode == 9999){
			loadData(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_attention2, container,
				false);
		initViews(view);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Passing null removes every pending callback and message.
		handler.removeCallbacksAndMessages(null);
	}

}
