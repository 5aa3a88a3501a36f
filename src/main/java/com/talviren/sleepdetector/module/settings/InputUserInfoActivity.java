package com.talviren.sleepdetector.module.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dao.UserDao;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.UserHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.ModifyMsgResponse;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.httplib.dto.UserDto;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.module.home.MainActivity;
import com.talviren.sleepdetector.utils.DpToPxUtils;
import com.talviren.sleepdetector.utils.InputMethodUtils;
import com.talviren.sleepdetector.utils.ToolsUtils;
import com.talviren.sleepdetector.utils.WindowUtils;
import com.talviren.sleepdetector.view.AgeWheelView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

public class InputUserInfoActivity extends ActivityBase {
	private final String tag = "InputUserInfoActivity";
	private boolean isNewUser = false;
	boolean fromRegister = false;

	@BindView(R.id.genderTv) TextView genderTv;
	@BindView(R.id.nicknameEt) EditText nicknameEt;
	@BindView(R.id.upload_head_img) ImageView headImg;
	@BindView(R.id.backButton) ImageButton backButton;
	@BindView(R.id.ageTv) TextView ageTv;
	@BindView(R.id.confirmButton) Button confirmButton;
	@BindView(R.id.titleTv) TextView mTitleTv;
	@BindView(R.id.emailEt) EditText emailEt;

	UserDto user;
	// Gender values as the server keeps them: "1" male, "0" female.
	private static final String MALE = "1";
	private static final String FEMALE = "0";
	String gender;
	/**
	 * Shared state: calcAge writes it, and the birthday dialog reads it as the wheel's start
	 * value.
	 */
	int age;
	private Dialog dialog;

	int language;

	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Confirm is enabled only when nickname, email and age are all non-blank after
			// trimming.
			if (!TextUtils.isEmpty(nicknameEt.getText().toString().trim())
					&& !TextUtils.isEmpty(emailEt.getText().toString().trim())
					&& !TextUtils.isEmpty(ageTv.getText().toString().trim())) {
				confirmButton.setEnabled(true);
			} else {
				confirmButton.setEnabled(false);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	

	private RadioGroup.OnCheckedChangeListener genderChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup radiogroup, int id) {
			
		}
	};
	
	/**
	 * Subtracts age × 365 days from now and formats the result as yyyy-MM-dd. Returns null if
	 * anything throws.
	 */
	private String birthdayFromAge(int age) {
		// The long literal 1000l makes the whole product long. Even one year (31,536,000,000 ms)
		// overflows int. Leap days are ignored, so age 30 gives 946,080,000,000 ms, about a week
		// short of 30 calendar years.
		long years = age * 1000l * 60 * 60 * 24 * 365;
		String birthday;
		try {
			long birthdayMillis = Calendar.getInstance().getTimeInMillis() - years;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			birthday = sdf.format(new Date(birthdayMillis));
		} catch (Exception e) {
			e.printStackTrace();
			birthday = null;
		}
		return birthday;
	}

	private void initView() {
		ButterKnife.bind(this);
		// An existing user passed in the intent is shown read-only: every input is disabled and
		// confirm is hidden.
		if (!isNewUser) {
			confirmButton.setVisibility(View.GONE);
			headImg.setEnabled(false);
			genderTv.setEnabled(false);
			nicknameEt.setEnabled(false);
			emailEt.setEnabled(false);
			ageTv.setEnabled(false);
			mTitleTv.setText("用户资料");
		}
		String headImgUrl = user.getHeadImg();
		// Only URLs starting with "http" are loaded. Anything else, including null or empty, gets
		// the default head image.
		if (!TextUtils.isEmpty(headImgUrl) && headImgUrl.startsWith("http")) {
			ImageLoader.getInstance().loadImage(headImgUrl, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String s, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
					onHeadImageSet(loadedImage);
				}
				
				@Override
				public void onLoadingCancelled(String s, View view) {
					
				}
			});
		} else {
			headImg.setImageResource(R.drawable.drawer_menu_head);
		}
		nicknameEt.setText(user.getNickName());
		emailEt.setText(user.getEmail());
		// Any gender value other than Male, including null, is shown and kept as Female.
		if (MALE.equals(user.getGender())) {
			// Language 0 selects the Chinese labels; any other value selects English.
			genderTv.setText(language == 0 ? "男" : "Male");
			gender = MALE;
		} else {
			genderTv.setText(language == 0 ? "女" : "Female");
			gender = FEMALE;
		}
		// Also stores the computed age in the age field, which createBirthdayDialog then reads.
		ageTv.setText(String.valueOf(calcAge(user.getBirthday())));
		// The setText calls above run before the watchers are attached. So the prefilled values
		// leave confirm disabled until one field is edited.
		confirmButton.setEnabled(false);
		nicknameEt.addTextChangedListener(textWatcher);
		emailEt.addTextChangedListener(textWatcher);
		ageTv.addTextChangedListener(textWatcher);
	}

	private void onHeadImageSet(Bitmap bitmap) {

	}
	
	/**
	 * Besides CJK ideographs, general punctuation, CJK punctuation and full-width forms also count
	 * as double-width.
	 */
	private boolean isChineseChar(final char c) {
		Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
		return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| block == Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}

	/**
	 * Parses only a 10-character yyyy-MM-dd birthday. Otherwise, or if parsing fails, it returns
	 * the age field unchanged, which starts at 0.
	 */
	private int calcAge(String birthday) {
		if (!TextUtils.isEmpty(birthday) && birthday.length() == 10) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				long birthdayMillis = sdf.parse(birthday).getTime();
				// Integer division floors to whole 365-day spans, so the age only goes up after a
				// full span. A future birthday gives 0 or less.
				age = (int) ((Calendar.getInstance().getTimeInMillis() - birthdayMillis) / 1000 / 60 / 60 / 24 / 365);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return age;
	}

	private void showToast(int msgSourceId) {
		ToastUtil.showMessage(getApplicationContext(), msgSourceId);
	}

	/**
	 * Weighted length: double-width characters count 2, the rest 1, and it must be 4–15 inclusive.
	 * Example: "张三" = 4 passes, "abc" = 3 fails, eight CJK characters = 16 fails. Shows a toast on
	 * failure.
	 */
	private boolean checkNickname(String nickname) {
		if (!TextUtils.isEmpty(nickname)) {
			char[] chars = nickname.toCharArray();
			int nicknameLength = 0;
			for (int i = 0; i < chars.length; i++) {
				if (isChineseChar(chars[i])) {
					nicknameLength += 2;
				} else {
					nicknameLength += 1;
				}
			}
			if (nicknameLength < 4 || nicknameLength > 15) {
				showToast(R.string.nickname_length_hint);
				return false;
			} else {
				return true;
			}
		} else {
			showToast(R.string.nickname_hint);
			return false;
		}
	}
	
	private UserDto getUserFromIntent() {
		return (UserDto)getIntent().getSerializableExtra("com.talviren.sleepdetector.EXTRAS_USER_DTO");
	}

	final void showMessage(String message) {
		ToastUtil.showMessage(getApplicationContext(), message);
	}

	/**
	 * Sets RESULT_OK, finishes, and opens MainActivity. overridePendingTransition must follow
	 * startActivity/finish to apply.
	 */
	final void returnToMain() {
		setResult(RESULT_OK);
		finish();
		startActivity(new Intent(this, MainActivity.class));
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
				R.anim.umeng_fb_slide_out_from_left);
	}

	/**
	 * Builds a bottom-anchored, full-width picker with a cyclic 0–99 wheel. It already calls
	 * show() when the activity is not finishing.
	 */
	public Dialog createBirthdayDialog(Context context, int theme) {
		final View view = LayoutInflater.from(context).inflate(
				R.layout.bottom_date_dialog_content_layout, null);
		final Dialog dialog = new Dialog(context, theme);
		TextView confirmTV = (TextView) view.findViewById(R.id.dialog_confirm_tv);
		final AgeWheelView wheel_layout = (AgeWheelView) view.findViewById(R.id.date_layout);
		final TextView ageText = (TextView) view.findViewById(R.id.age_text);

		// 标注指示器的位置
		ViewTreeObserver observer = wheel_layout.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Once only: each scroll moves the wheel by age more items and lays the dialog out
				// again, which would call this listener again.
				wheel_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				wheel_layout.scroll(age, 0);
			}
		});

		ageText.setText(String.valueOf(age));
		Log.w(tag, "当前选择的年龄：" + age);
		confirmTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// Writing the wheel index into ageTv also fires the text watcher, which
				// re-evaluates confirm.
				ageTv.setText(wheel_layout.getCurrentItem() + "");
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		// Ages 0 to 99 inclusive. With cyclic on, scrolling past 99 wraps to 0.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 0, 99, "%2d");

		numericWheelAdapter.setTextSize(18);
		numericWheelAdapter.setItemPadding(10);
		numericWheelAdapter.setTextColor(0xffb7b7b7);
		wheel_layout.setViewAdapter(numericWheelAdapter);
		wheel_layout.setVisibleItems(5);
		wheel_layout.setCyclic(true);
		wheel_layout.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

			}
		});

		wheel_layout.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onStarted(AbstractWheel wheel) {
				// The floating age label is visible only while the wheel is scrolling.
				ageText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onScrolling(AbstractWheel wheel) {
				ageText.setText(wheel.getCurrentItem() + "");
			}

			@Override
			public void onFinished(AbstractWheel wheel) {
				ageText.setVisibility(View.GONE);
			}
		});

		Window window = dialog.getWindow();

		android.view.WindowManager.LayoutParams wl = window.getAttributes();

		// Bottom-left at offset 0,0. Together with a minimum width equal to the screen width, the
		// dialog spans the bottom edge.
		wl.gravity = Gravity.BOTTOM | Gravity.LEFT;
		wl.x = 0;
		wl.y = 0;

		// Requires context to be an Activity; any other Context throws ClassCastException here.
		view.setMinimumWidth(((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth() + 0);

		dialog.onWindowAttributesChanged(wl);

		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		// Of these three calls, the last one wins: outside touches and back both cancel.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		// Avoids showing into the window of an activity that is finishing.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			dialog.show();
		}

		return dialog;
	}

	public void hideKeyboard(Context context) {
		InputMethodUtils.hide(this);
	}

	/**
	 * Asks for a 1:1 crop scaled to 250×250, returned inline as the "data" extra. Request code 3
	 * is handled in onActivityResult.
	 */
	public void startCrop(Context activityContext, Uri mImageCaptureUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(mImageCaptureUri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	@OnClick(R.id.backButton) void backButton() {
		finishActivity();
	}

	@OnClick(R.id.ageTv) void chooseBir() {
		// createBirthdayDialog has already called show() unless the activity is finishing.
		createBirthdayDialog(this, R.style.MyMapDialog).show();
	}

	@OnClick(R.id.confirmButton) void confirmButton() {
		final String nickname = nicknameEt.getText().toString().trim();
		String email = emailEt.getText().toString().trim();
		if (checkNickname(nickname)) {
			// An empty email passes this check. Only a non-empty email must match the pattern.
			if (!TextUtils.isEmpty(email) && !isEmailValid(email)) {
				showToast(R.string.email_format_error);
			} else {
				// ageTv only ever gets digits here, from calcAge or the wheel index, so the parse
				// does not hit non-numeric text.
				int age = Integer.valueOf(ageTv.getText().toString().trim());
				String birthday = birthdayFromAge(age);
				Log.e(tag, "设置的生日日期：" + birthday);
				// Reduces gender to exactly one of the two server values.
				final String genderString = MALE.equals(gender) ? MALE : FEMALE;
				hideKeyboard(this);
				UserHttpHelper.getInstance().modifyMsg(String.valueOf(user.getId()), nickname, email, genderString, birthday, new BaseHttpCallback
						<ModifyMsgResponse>(this, ModifyMsgResponse.class) {

					@Override
					public void onResultSuccess(Object t, ModifyMsgResponse response) {
						// The server's copy of the user becomes the session's, keeping the session's
						// token and device.
						UserDto userDto = response.getUserInfo();
						if (userDto != null) {
							userDto.setToken(user.getToken());
							userDto.setDeviceId(user.getDeviceId());
							new UserDao(getApplicationContext()).saveOrUpdate(userDto);
							UserManager.getInstance(getApplicationContext()).login(userDto);
						}
						returnToMain();
					}

					@Override
					public void onResultFailure(Object t, ModifyMsgResponse response) {
						showToast(R.string.modify_failed);
					}
				});
			}
		}
	}

	public boolean isEmailValid(String email) {
		boolean isValid = false;
		String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		CharSequence inputStr = email;
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * Preselects the current gender. Tapping a button updates the label and the gender field, then
	 * dismisses. Context must be an Activity.
	 */
	public Dialog createGenderDialog(Context context, int theme) {
		final View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_gender, null);
		final Dialog dialog = new Dialog(context, theme);
		RadioGroup genderGroup = (RadioGroup) view.findViewById(R.id.gender_layout);
		RadioButton maleButton = (RadioButton) view.findViewById(R.id.btn_male);
		RadioButton femaleButton = (RadioButton) view.findViewById(R.id.btn_female);
		genderGroup.setOnCheckedChangeListener(genderChangeListener);
		if (MALE.equals(gender)) {
			maleButton.setChecked(true);
		} else {
			femaleButton.setChecked(true);
		}
		maleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				genderTv.setText(language == 0 ? "男" : "Male");
				gender = MALE;
				dialog.dismiss();
			}
		});
		
		femaleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				genderTv.setText(language == 0 ? "女" : "Female");
				gender = FEMALE;
				dialog.dismiss();
			}
		});

		Window window = dialog.getWindow();

		android.view.WindowManager.LayoutParams wl = window.getAttributes();

		wl.gravity = Gravity.BOTTOM | Gravity.LEFT;
		wl.x = 0;
		wl.y = 0;

		view.setMinimumWidth(((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth() + 0);

		dialog.onWindowAttributesChanged(wl);

		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			dialog.show();
		}

		return dialog;
	}

	@OnClick(R.id.genderTv) void genderTv() {
		createGenderDialog(this, R.style.MyMapDialog).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any returning result closes the photo dialog, whatever the request code.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		// Code 2 crops the picked image's Uri, and code 3 reads the cropped bitmap from "data".
		switch (requestCode) {
			case 2:
				if (intent != null) {
					startCrop(this, intent.getData());
				}
				break;
			case 3:
				if (intent != null) {
					Bitmap bitmap = intent.getParcelableExtra("data");
					if (bitmap != null) {
						// The preview shows a rounded copy of the crop.
						headImg.setImageBitmap(DpToPxUtils.toRoundBitmap(bitmap));
						new AsyncTask<Bitmap, Void, Bitmap>() {
							@Override
							protected Bitmap doInBackground(Bitmap... params) {
								return params[0];
							}

							@Override
							protected void onPostExecute(Bitmap bitmap) {
								if (bitmap != null) {
									onHeadImageSet(bitmap);
								}
							}
						}.execute(bitmap);
						onHeadImageSet(bitmap);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowUtils.setTranslucentWindow(this);
		// With an intent user, the profile is read-only. Without one, the logged-in user is
		// edited. With no login, the activity finishes.
		user = getUserFromIntent();
		if (user == null) {
			isNewUser = true;
			if (UserManager.getInstance(getApplicationContext()).isLogined()) {
				user = UserManager.getInstance(getApplicationContext()).getUserDto();
			} else {
				finish();
				// Returning here keeps initView from running with a null user.
				return;
			}
		} else {
			isNewUser = false;
		}
		fromRegister = getIntent().getBooleanExtra("com.talviren.sleepdetector.EXTRAS_IS_FROW_REGISTER", false);
		language = ToolsUtils.getLanguage(this);
		setContentView(R.layout.activity_input_userinfo);
		initView();
	}

	@OnClick(R.id.upload_head_img) void uploadHeadImgClick() {
		// The photo picker opens only in edit mode.
		if (isNewUser) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 2);
		}
	}
}
