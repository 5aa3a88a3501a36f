/*
 * Shows the users the signed-in user follows as a pull-to-refresh list, first from a JSON cache
 * and then from the server in pages of 20: pulling down reloads from offset 0, and pulling up
 * fetches from loadedCount. attentionList is shared with the adapter, and each change to it is
 * followed by notifyDataSetChanged and saveAttentionCache. Swiping a row offers a delete behind a
 * confirmation dialog; a count row opens incoming requests, and the + button toggles a popup for
 * adding by search or QR scan. Results from those screens come back through onActivityResult and
 * trigger a full reload.
 */
package com.talviren.sleepdetector.module.attention;

import android.app.Activity;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.attention.AttentionMeActivity;
import com.talviren.sleepdetector.httplib.dto.UserAttentionDto;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.UserHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.AttentionListResponse;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.FragmentBase;
import com.talviren.sleepdetector.module.home.detail.DateActivity;
import com.talviren.sleepdetector.utils.CodeString;
import com.talviren.sleepdetector.utils.ToolsUtils;
import com.talviren.sleepdetector.view.PullToRefreshSwipeMenuListView;
import com.talviren.library.swipemenu.SwipeMenu;
import com.talviren.library.swipemenu.SwipeMenuCreator;
import com.talviren.library.swipemenu.SwipeMenuItem;
import com.talviren.library.swipemenu.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import org.json.JSONException;
import org.json.JSONObject;

import lib_zxing.activity.CaptureActivity;

import java.lang.Character.UnicodeBlock;
import java.util.ArrayList;
import java.util.List;

/**
 * 关注 页
 */
public class AttentionFragment extends FragmentBase {

	AttentionFragment$AttentionAdapter adapter;
	/**
	 * Read by the adapter on every getCount and getView, so changes appear only after
	 * notifyDataSetChanged.
	 */
	List<UserAttentionDto> attentionList = new ArrayList<UserAttentionDto>();
	final String logTag = "AttentionFragment";
	@BindView(R.id.addImageButton)
	ImageButton addImageButton;// +
	@BindView(R.id.mSwipeMenuListView)
	PullToRefreshSwipeMenuListView mListView;
	@BindView(R.id.empty_view)
	RelativeLayout mEmptyView;
	@BindView(R.id.rl_count)
	RelativeLayout rl_count;
	@BindView(R.id.tv_count)
	TextView tv_count;
	/**
	 * loadedCount is reset to attentionList.size() after every change and serves as the offset for
	 * the next pulled-up page.
	 */
	int currentPage, loadedCount = 0;
	private final int pageSize = 20;
	/**
	 * Also used for AttentionResultActivity after a scan, so the results of both screens reach the
	 * same reload branch in onActivityResult.
	 */
	final int requestCodeAttentionMe = 6;//通用
	private final int requestCodeScan = 8;
	private final int modeRefresh = 0;
	private final int modeLoadMore = 1;
	private PopupWindow popupWindow;
	/**
	 * Tracks the popup's visibility for the + button toggle; showPopup, dismissPopup and the
	 * dismiss listener keep it current.
	 */
	private boolean popupShowing;
	SwipeMenuListView listView;
	AlertDialog dialog ;
	Handler handler = new Handler();

	/**
	 * 设置缓存 ：缓存 attentionList
	 */
	final void saveAttentionCache() {
		// The whole list is rewritten to the cache each time; the save result is only logged.
		Gson gson = new Gson();
		String json = gson.toJson(attentionList);
		boolean b = BleApplication.getApplication().saveFamilyJson(json);
		Log.w(getClass().getCanonicalName(), "保存cache是否成功：" + b);
	}

	/**
	 * intial view event
	 *
	 * @param view
	 */
	private void initViews(View view) {
		// Binding must come first, because every later line uses the bound fields.
		ButterKnife.bind(this, view);
		listView = (SwipeMenuListView) mListView.getRefreshableView();

		// BOTH enables pull-down and pull-up, which the listener below maps to loadData(true) and
		// loadData(false).
		mListView.setMode(Mode.BOTH);
		((SwipeMenuListView) mListView.getRefreshableView()).setEmptyView(
				mEmptyView);

		// The adapter exists before the cache is read below, so cached rows can be shown at once.
		adapter = new AttentionFragment$AttentionAdapter(this);
		mListView.setAdapter(adapter);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				loadData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				loadData(false);
			}
		});
		((SwipeMenuListView) mListView.getRefreshableView())
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						// A followed user's row opens that user's day data.
						startActivity(new Intent(getActivity(), DateActivity.class)
								.setAction("com.talviren.sleepdetector.EXTRAS_USER_ATTENTION_DTO")
								.putExtra("com.talviren.sleepdetector.EXTRAS_USER_ATTENTION_DTO", (UserAttentionDto) parent.getItemAtPosition(position)));
					}
				});

		// Each row's swipe menu holds one red delete item, 90 dp wide.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(new ColorDrawable(0xffff3b30));
				deleteItem.setWidth(dpToPx(90));
				deleteItem.setTitle(getString(R.string.delete));
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(android.graphics.Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);

		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// index is ignored because the menu has a single item; position indexes
				// attentionList directly.
				showDeleteDialog(attentionList.get(position));
				return false;
			}
		});
		rl_count.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jump2NextPage();
			}
		});

		//读取Cache
		String cacheJson = BleApplication.getApplication().getFamilyJson();
		if (cacheJson != null) {
			Gson gson = new Gson();
			try {
				List<UserAttentionDto> attentions = gson.fromJson(cacheJson, new TypeToken<List<UserAttentionDto>>() {}.getType());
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

		// A refresh whose success replaces the cached rows with the server's first page.
		loadData(true);
	}

	/**
	 * The dialog is kept in a field so onDestroy can close it; only the positive button sends the
	 * removal.
	 */
	private void showDeleteDialog(final UserAttentionDto userAttention) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog);
		builder.setTitle(android.R.string.dialog_alert_title);
		String message = getResources().getString(R.string.delete_attention_warning);
		builder.setMessage(message)

				.setCancelable(true)

				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								deleteAttention(userAttention);
							}
						})

				.setNegativeButton(android.R.string.no, null);
		dialog = builder.create();
		dialog.show();
	}

	private void deleteAttention(final UserAttentionDto userAttention) {
		// The local row is removed only after the server confirms. On failure, the server's
		// message is passed with the language from ToolsUtils to CodeString and shown as a toast,
		// and the list stays unchanged.
		UserHttpHelper.getInstance().removeAttention(userAttention.getId(), new BaseHttpCallback<BaseResponse>(getActivity(), BaseResponse.class) {
			@Override
			public void onResultSuccess(Object t, BaseResponse bean) {
				// remove(Object) finds the entry because the dialog was handed the very instance
				// taken from attentionList.
				attentionList.remove(userAttention);
				loadedCount = attentionList.size();
				adapter.notifyDataSetChanged();
				saveAttentionCache();
			}

			@Override
			public void onResultFailure(Object t, BaseResponse bean) {
				ToastUtil.showMessage(getActivity().getApplicationContext(), CodeString.getString(ToolsUtils.getLanguage(getActivity()), bean.getReMsg()));
			}
		});
	}

	/**
	 * Static forwarders that let code outside this class reach the private methods called in their
	 * bodies.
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
		// When signed out, nothing is requested, but the pull indicator still has to be stopped.
		if (UserManager.getInstance(getActivity()).isLogined()) {
			Log.e(logTag, "loadData");
			int uid = UserManager.getInstance(getActivity().getApplicationContext()).getUserDto().getId();
			// A refresh starts at 0; a pull-up after 40 loaded rows asks for rows from offset 40,
			// 20 at a time.
			int offset = isRefresh ? 0 : loadedCount;
			UserHttpHelper.getInstance().listAttention(uid, offset, pageSize,
					new AttentionListResponseHandler(isRefresh));
			// The pending-request count is fetched again alongside every list load.
			UserHttpHelper.getInstance().getNewCount(uid, new AttentionMeResponseHandler());
		} else {
			mListView.onRefreshComplete();
		}

	}

	/**
	 * Each request gets its own handler, so the success path knows whether it answered a refresh
	 * or a page load.
	 */
	private class AttentionListResponseHandler extends BaseHttpCallback<AttentionListResponse> {
		private final boolean isRefresh;

		AttentionListResponseHandler(boolean isRefresh) {
			super(getActivity(), AttentionListResponse.class);
			this.isRefresh = isRefresh;
		}

		@Override
		public void onResultSuccess(Object t, AttentionListResponse data) {
			// The list is cleared only on success, so a failed refresh keeps the old rows. With 40
			// rows loaded, a refresh returning 20 leaves 20 rows and a loadedCount of 20.
			if (isRefresh) {
				attentionList.clear();
			}
			if (data.getAttentionList() != null) {
				attentionList.addAll(data.getAttentionList());
			}
			loadedCount = attentionList.size();
			adapter.notifyDataSetChanged();
			saveAttentionCache();
		}

		@Override
		public void onHttpFinish() {
			super.onHttpFinish();
			// Stops the pull-to-refresh indicator once the list request ends.
			mListView.onRefreshComplete();
		}
	}

	/**
	 * The count of requests waiting for my answer: shown on rl_count, which opens
	 * AttentionMeActivity; hidden when there are none.
	 */
	private class AttentionMeResponseHandler extends BaseHttpCallback<BaseResponse> {
		AttentionMeResponseHandler() {
			super(getActivity(), BaseResponse.class);
		}

		@Override
		public void onResultSuccess(Object t, BaseResponse bean) {
			try {
				// The raw response text is parsed here. optInt gives 0 when count is absent, which
				// hides the row; text that fails to parse leaves both views unchanged.
				int count = new JSONObject(t.toString()).optInt("count");
				rl_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
				tv_count.setText(String.valueOf(count));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tests a single UTF-16 unit, so each half of a surrogate pair falls outside these blocks and
	 * counts as one.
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
	 * Returns true only for a weighted length of 4 to 15 and shows a toast otherwise. "ab中" weighs
	 * 1+1+2 = 4 and passes; "abc" weighs 3 and fails; eight CJK characters weigh 16 and fail.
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
			if (length >= 4 && length <= 15) {
				valid = true;
			} else {
				ToastUtil.showMessage(
						getActivity().getApplicationContext(),
						R.string.nickname_length_toast);
			}
		} else {
			ToastUtil.showMessage(
					getActivity().getApplicationContext(),
					R.string.empty_nickname_toast);
		}

		return valid;
	}

	static int access$3000(AttentionFragment fragment, int dp) {
		return fragment.dpToPx(dp);
	}

	/**
	 * Requires initPopup to have run; addImageButton and the popup's own buttons are its callers.
	 */
	final void dismissPopup() {
		popupWindow.dismiss();
		popupShowing = false;
	}

	/**
	 * The flag is read back from the window rather than assumed true.
	 */
	private void showPopup(View anchor) {
		popupWindow.showAsDropDown(anchor);
		popupShowing = popupWindow.isShowing();
	}

	private void initPopup() {
		popupWindow = new PopupWindow();
		popupWindow.setContentView(createPopupView());
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// Outside touches dismiss the popup without going through dismissPopup, so this listener
		// resets the flag; otherwise the next + tap would try to dismiss a closed popup.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popupShowing = false;
			}
		});
	}

	/**
	 * At density 2.0, 90 dp gives 180 px; the cast truncates any fraction.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Every option closes the popup first. Search opens AttentionAddActivity2 without expecting a
	 * result, scan waits for CaptureActivity's result, and recommend only closes the popup.
	 */
	private View createPopupView() {
		View contentView = getActivity().getLayoutInflater().inflate(
				R.layout.popwin_add2_menu, null);
		contentView.findViewById(R.id.lv_search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissPopup();
						startActivity(new Intent(getActivity(), AttentionAddActivity2.class));
					}
				});
		contentView.findViewById(R.id.lv_scan).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissPopup();
						startActivityForResult(new Intent(getActivity(), CaptureActivity.class), requestCodeScan);
					}
				});
		contentView.findViewById(R.id.lv_recommend).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissPopup();
					}
				});
		return contentView;
	}

	/**
	 * The popup is built on the first tap; later taps toggle it according to popupShowing.
	 */
	@OnClick(R.id.addImageButton)
	void addImageButton() {
		if (popupWindow == null) {
			initPopup();
		}
		if (popupShowing) {
			dismissPopup();
		} else {
			showPopup(addImageButton);
		}
	}


	/**
	 * Launched for a result, so an OK return reloads the list.
	 */
	void jump2NextPage() {
		startActivityForResult(new Intent(getActivity(), AttentionMeActivity.class), requestCodeAttentionMe);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-empty scanned string is passed on to AttentionResultActivity under the same extra
		// key, with requestCodeAttentionMe, so its OK result reloads the list.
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
		// initViews binds the fields, so it must run on the freshly inflated view before that view
		// is returned.
		initViews(view);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes a delete dialog still on screen and drops every pending Handler post, since null
		// matches all of them.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		handler.removeCallbacksAndMessages(null);
	}

}
