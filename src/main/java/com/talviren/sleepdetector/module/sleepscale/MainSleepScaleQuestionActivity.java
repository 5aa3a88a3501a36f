/*
 * Shows a sleep-scale questionnaire screen that swaps four fragments in one container, either when
 * the user taps a tab or when a broadcast this activity listens for arrives. The launching
 * intent's "type" extra decides the start-up path. For "me", the saved answers are fetched from
 * the server on resume and cached through BleApplication, and only then are the views built. For
 * any other type the views are built in onCreate. The static flags isComplete and isFirstComplete
 * are shared with other code, choose between the question view and the completed view, and are
 * cleared in onDestroy. The close icon, the back key and the completion broadcast all use the same
 * type-dependent exit rules.
 */
package com.talviren.sleepdetector.module.sleepscale;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.UserHttpHelper;
import com.talviren.sleepdetector.httplib.response.SubmitResponse;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.FragmentActivityBase;
import com.talviren.sleepdetector.module.home.MainActivity;
import com.talviren.sleepdetector.module.sleepscale.questionlist.ConclusionFragment;
import com.talviren.sleepdetector.module.sleepscale.questionlist.NoticeFragment;
import com.talviren.sleepdetector.module.sleepscale.questionlist.QuestionFragment;
import com.talviren.sleepdetector.module.sleepscale.questionlist.SolusionFragment;
import com.talviren.sleepdetector.utils.DpToPxUtils;
import com.google.gson.Gson;

public class MainSleepScaleQuestionActivity extends FragmentActivityBase implements View.OnClickListener{
	
	private View view_fa,view_jl,view_jy,view_wj;
	private ImageView iv_fa,iv_jl,iv_jy,iv_wj,iv_close;
	private TextView tv_fa,tv_jl,tv_jy,tv_wj;
	private QuestionFragment questionFragment;
	private ConclusionFragment conclusionFragment;
	private SolusionFragment solusionFragment;
	private NoticeFragment noticeFragment;
	/**
	 * Static, so the value outlives this instance and can be read or set elsewhere; onDestroy
	 * resets both to false so the next launch starts from the question view unless something sets
	 * them again.
	 */
	public static  boolean isComplete,isFirstComplete;
	public boolean isQuestionSuccess = false;
	/**
	 * These four action strings are the broadcasts the receiver reacts to;
	 * makeGattUpdateIntentFilter adds each of them to the filter used at registration.
	 */
	public static String CHANGE_FRAGMENT_ACTION = "com.talviren.sleepdetector.module.sleepscale.questionlist.MainSleepScaleQuestionActivity.CHANGE_FRAGMENT_ACTION";
	public static String CHANGE_FRAGMENT2_ACTION = "com.talviren.sleepdetector.module.sleepscale.questionlist.MainSleepScaleQuestionActivity.CHANGE_FRAGMENT2_ACTION";
	public static String CHANGE_FRAGMENT3_ACTION = "com.talviren.sleepdetector.module.sleepscale.questionlist.MainSleepScaleQuestionActivity.CHANGE_FRAGMENT3_ACTION";
	public static String CHANGE_COMPLETE_ACTION = "com.talviren.sleepdetector.module.sleepscale.questionlist.MainSleepScaleQuestionActivity.CHANGE_COMPLETE_ACTION";
	public String type = "";//register:来自注册页，me:来自于我的页面,home：来自于首页
	Dialog loadDialog;
	/**
	 * Static copy of the intent's "id" extra; -1 means the extra was absent, and getSleepscaleData
	 * then gives up without a request.
	 */
	public static int userid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainsleepscale_question);
		userid = getIntent().getIntExtra("id", -1);
		type = getIntent().getStringExtra("type");
		// Registered before any view exists and unregistered in onDestroy, so the receiver lives
		// for the whole activity lifetime.
		registerReceiver(receiver, makeGattUpdateIntentFilter());
		// For "me" the views are not built yet; initView runs only after the server answer
		// arrives, through onResume and getSleepscaleData.
		if(!"me".equals(type)){
			initView();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so each return to the foreground fetches
		// again; the dialog is created once and reused while it is still non-null.
		if("me".equals(type)){
			if(loadDialog ==null){
				loadDialog = DpToPxUtils.getLoadingDialog(MainSleepScaleQuestionActivity.this, getResources().getString(R.string.sleepscale_question_updating));
			}
			loadDialog.show();
			getSleepscaleData();
		}
	}
	//从服务器获取问卷数据
	private void getSleepscaleData(){
		// Every outcome below dismisses the dialog and nulls it. Each outcome then either builds
		// the views or finishes the activity, so the spinner never stays up.
		if(userid != -1){
			UserHttpHelper.getInstance().getAnswerData(userid,new BaseHttpCallback<SubmitResponse>(this, SubmitResponse.class) {
				@Override
				public void onResultSuccess(Object responseBodyInfo,SubmitResponse responseInfo) {
					if(responseInfo.getGlanUserQuestionnaireInfo() != null){//服务器中有数据，保存在本地
						// Set before initView so that initView takes the setCompleteViewShow
						// branch instead of the question view.
						isComplete = true;
						String json = new Gson().toJson(responseInfo.getGlanUserQuestionnaireInfo());
						// The save result is only logged; the views are built whether or not
						// caching succeeded.
						boolean saveSleepscaleJson = BleApplication.getApplication().saveSleepscaleJson(json);
						Log.w(getClass().getCanonicalName(), "保存cache是否成功："+saveSleepscaleJson);		
						if(loadDialog != null){
							loadDialog.dismiss();
							loadDialog = null;
						}
						initView();
					}else{
						// An empty questionnaire on the server is handled exactly like a failed
						// request: toast, dismiss, finish.
						ToastUtil.showMessage(MainSleepScaleQuestionActivity.this, MainSleepScaleQuestionActivity.this.getResources().getString(R.string.register_failure));	
						if(loadDialog != null){
							loadDialog.dismiss();
							loadDialog = null;
						}
						MainSleepScaleQuestionActivity.this.finish();
					}		
				}
				@Override
				public void onResultFailure(Object responseBodyInfo,SubmitResponse responseInfo) {
					ToastUtil.showMessage(MainSleepScaleQuestionActivity.this, MainSleepScaleQuestionActivity.this.getResources().getString(R.string.register_failure));		
					if(loadDialog != null){
						loadDialog.dismiss();
						loadDialog = null;
					}
					MainSleepScaleQuestionActivity.this.finish();
				}		
				@Override
				public void onFailure(Throwable throwable, int errorCode, String message) {
					// The base callback's handling runs first, then this screen shows its own
					// toast and closes.
					super.onFailure(throwable, errorCode, message);
					ToastUtil.showMessage(MainSleepScaleQuestionActivity.this, MainSleepScaleQuestionActivity.this.getResources().getString(R.string.register_failure));		
					if(loadDialog != null){
						loadDialog.dismiss();
						loadDialog = null;
					}
					MainSleepScaleQuestionActivity.this.finish();
				}
			});
		}else{
			ToastUtil.showMessage(this, getResources().getString(R.string.register_failure));
			// loadDialog is non-null here because this method is only reached from onResume, right
			// after the dialog was shown.
			loadDialog.dismiss();
			loadDialog = null;
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver!=null)
			unregisterReceiver(receiver);
		isComplete = false;
		// isQuestionSuccess is an instance field, unlike the two static flags cleared beside it.
		isQuestionSuccess = false;
		isFirstComplete = false;
	}
	
	/**
	 * Must run before any of the show methods or onClick, since they all dereference these view
	 * fields.
	 */
	private void initView(){
		view_fa = findViewById(R.id.layout_tab_fa);
		view_jl = findViewById(R.id.layout_tab_jl);
		view_jy = findViewById(R.id.layout_tab_jy);
		view_wj = findViewById(R.id.layout_tab_wj);
		tv_fa = (TextView) findViewById(R.id.tv_tab_fa);
		tv_jl = (TextView) findViewById(R.id.tv_tab_jl);
		tv_jy = (TextView) findViewById(R.id.tv_tab_jy);
		tv_wj = (TextView) findViewById(R.id.tv_tab_wj);
		iv_fa = (ImageView) findViewById(R.id.iv_tab_fa);
		iv_jl = (ImageView) findViewById(R.id.iv_tab_jl);
		iv_jy = (ImageView) findViewById(R.id.iv_tab_jy);
		iv_wj = (ImageView) findViewById(R.id.iv_tab_wj);
		iv_close = (ImageView) findViewById(R.id.iv_sleepscale_main_close);
		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a null type or "me", the icon simply closes the screen. With "register" or
				// "home", the icon does nothing until isComplete is true.
				if(type == null || type.equals("me")){
					MainSleepScaleQuestionActivity.this.finish();
				}else if(type.equals("register")){
					if(isComplete){
						// The register flow goes to MainActivity with an extra action string,
						// while the home flow below starts it with a plain intent.
						MainSleepScaleQuestionActivity.this.startActivity(new Intent(MainSleepScaleQuestionActivity.this, MainActivity.class).setAction("com.talviren.sleepdetector.ACTION_REGISTER_TO_EQUIPMENT"));
						MainSleepScaleQuestionActivity.this.finish();
					}
				}else if(type.equals("home")){
					if(isComplete){
						MainSleepScaleQuestionActivity.this.startActivity(new Intent(MainSleepScaleQuestionActivity.this, MainActivity.class));
						MainSleepScaleQuestionActivity.this.finish();
					} 
				}						
			}
		});
		view_fa.setOnClickListener(this);
		view_jl.setOnClickListener(this);
		view_jy.setOnClickListener(this);
		view_wj.setOnClickListener(this);
		
		// Picks the start view. For "me", isComplete was just set by the server callback, so that
		// path always lands on the completed view.
		if(isComplete){
			setCompleteViewShow();
		}else{
			setMainFragment();
		}
	}
	
	private void setMainFragment(){
		// Hidden so the questionnaire cannot be left through the close icon; setCompleteViewShow
		// is what brings the icon back.
		iv_close.setVisibility(View.GONE);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		hideAllFragment(fragmentTransaction);
		selected();
		setTextViewGone();
		tv_wj.setVisibility(View.VISIBLE);
		view_wj.setSelected(true);
		iv_wj.setSelected(true);
		tv_wj.setSelected(true);
		// Each fragment is created and added at most once and afterwards only shown or hidden, so
		// the container never holds two copies of the same fragment.
		if(questionFragment == null){
			fragmentTransaction.add(R.id.fragment_container, questionFragment = new QuestionFragment());
		}else{
			fragmentTransaction.show(questionFragment);
		}	
		fragmentTransaction.commit();
	}
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The first three actions each switch to one view. CHANGE_COMPLETE_ACTION applies the
			// same exit rules as the close icon, except that a "me" type matches no branch and
			// nothing happens.
			if(action.equals(CHANGE_FRAGMENT_ACTION)){
				setCompleteViewShow();
			}else if(action.equals(CHANGE_FRAGMENT2_ACTION)){
				setSolusionViewShow();
			}else if(action.equals(CHANGE_FRAGMENT3_ACTION)){
				setNoticeViewShow();
			}else if(action.equals(CHANGE_COMPLETE_ACTION)){
				if(type == null){
					MainSleepScaleQuestionActivity.this.finish();
				}else if(type.equals("register")){
					if(isComplete){
						MainSleepScaleQuestionActivity.this.startActivity(new Intent(MainSleepScaleQuestionActivity.this, MainActivity.class).setAction("com.talviren.sleepdetector.ACTION_REGISTER_TO_EQUIPMENT"));
						MainSleepScaleQuestionActivity.this.finish();
					}
				}else if(type.equals("home")){
					if(isComplete){
						MainSleepScaleQuestionActivity.this.startActivity(new Intent(MainSleepScaleQuestionActivity.this, MainActivity.class));
						MainSleepScaleQuestionActivity.this.finish();
					} 
				}	
			}else if(intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)){
				//语言切换
				MainSleepScaleQuestionActivity.this.finish();
			}
		}
	};
	
	/**
	 * The actions listed here must match the branches in onReceive; an action missing here would
	 * never reach the receiver.
	 */
	public static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CHANGE_FRAGMENT_ACTION);
		intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		intentFilter.addAction(CHANGE_FRAGMENT2_ACTION);
		intentFilter.addAction(CHANGE_FRAGMENT3_ACTION);
		intentFilter.addAction(CHANGE_COMPLETE_ACTION);
		return intentFilter;
	}
	
	
	/**
	 * Besides switching to the SolusionFragment, this makes the fa tab clickable.
	 */
	protected void setSolusionViewShow() {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		hideAllFragment(fragmentTransaction);	
		selected();
		setTextViewGone();
		tv_fa.setVisibility(View.VISIBLE);
		view_fa.setSelected(true);
		iv_fa.setSelected(true);
		tv_fa.setSelected(true);
		// Only this method touches view_fa's clickability.
		view_fa.setClickable(true);
		if (solusionFragment == null) {
			fragmentTransaction.add(R.id.fragment_container,
					solusionFragment = new SolusionFragment());
		} else {
			fragmentTransaction.show(solusionFragment);
		}
		fragmentTransaction.commit();
	}
	//建议界面
	protected void setNoticeViewShow() {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		hideAllFragment(fragmentTransaction);		
		selected();
		setTextViewGone();
		tv_jy.setVisibility(View.VISIBLE);
		view_jy.setSelected(true);
		iv_jy.setSelected(true);
		tv_jy.setSelected(true);
		// Makes the jy tab clickable at the same time as the notice view is shown.
		view_jy.setClickable(true);
		if (noticeFragment == null) {
			fragmentTransaction.add(R.id.fragment_container,
					noticeFragment = new NoticeFragment());
		} else {
			fragmentTransaction.show(noticeFragment);
		}
		fragmentTransaction.commit();
	}
	//完成界面
	protected void setCompleteViewShow() {
		// Sets the shared flag, which the close icon, back key and completion broadcast check
		// before leaving for MainActivity.
		isComplete = true;
		// When isFirstComplete is true the close icon stays hidden; otherwise it gets the close
		// drawable and is shown.
		if(isFirstComplete){
			iv_close.setVisibility(View.GONE);
		}else{
			iv_close.setImageResource(R.drawable.icon_sleepscale_close);
			iv_close.setVisibility(View.VISIBLE);			
		}
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		hideAllFragment(fragmentTransaction);		
		selected();
		setTextViewGone();
		tv_jl.setVisibility(View.VISIBLE);
		view_jl.setSelected(true);
		iv_jl.setSelected(true);
		tv_jl.setSelected(true);
		// The clickable tab here is view_wj, not the jl tab being selected.
		view_wj.setClickable(true);
		if (conclusionFragment == null) {
			fragmentTransaction.add(R.id.fragment_container,
					conclusionFragment = new ConclusionFragment());
		} else {
			fragmentTransaction.show(conclusionFragment);
		}
		fragmentTransaction.commit();
		
	}
	
	/**
	 * Queues a hide for every fragment created so far and skips those still null. The caller then
	 * adds or shows exactly one fragment before committing.
	 */
	public void hideAllFragment(FragmentTransaction transition) {
		if (questionFragment != null)
			transition.hide(questionFragment);
		if (conclusionFragment != null)
			transition.hide(conclusionFragment);
		if (solusionFragment != null)
			transition.hide(solusionFragment);
		if (noticeFragment != null)
			transition.hide(noticeFragment);
	}
	
	@Override
	public void onClick(View v) {
		// All four cases follow the same pattern: clear every tab's selection and label, mark the
		// tapped tab, then show or lazily add its fragment, all in one transaction committed at
		// the end.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		hideAllFragment(fragmentTransaction);	
		switch (v.getId()) {
		case R.id.layout_tab_fa:
			selected();
			setTextViewGone();
			tv_fa.setVisibility(View.VISIBLE);
			view_fa.setSelected(true);
			iv_fa.setSelected(true);
			tv_fa.setSelected(true);
			if (solusionFragment == null) {
				fragmentTransaction.add(R.id.fragment_container,
						solusionFragment = new SolusionFragment());
			} else {
				fragmentTransaction.show(solusionFragment);
			}
			break;
		case R.id.layout_tab_jl:
			selected();
			setTextViewGone();
			tv_jl.setVisibility(View.VISIBLE);
			view_jl.setSelected(true);
			iv_jl.setSelected(true);
			tv_jl.setSelected(true);
			if (conclusionFragment == null) {
				fragmentTransaction.add(R.id.fragment_container,
						conclusionFragment = new ConclusionFragment());
			} else {
				fragmentTransaction.show(conclusionFragment);
			}
			break;
		case R.id.layout_tab_jy:
			// Here the labels are cleared before selected() runs rather than after; the two touch
			// different properties, so the order makes no difference.
			setTextViewGone();
			tv_jy.setVisibility(View.VISIBLE);
			selected();
			view_jy.setSelected(true);
			iv_jy.setSelected(true);
			tv_jy.setSelected(true);
			if (noticeFragment == null) {
				fragmentTransaction.add(R.id.fragment_container,
						noticeFragment = new NoticeFragment());
			} else {
				fragmentTransaction.show(noticeFragment);
			}
			break;
		case R.id.layout_tab_wj:
			selected();
			setTextViewGone();
			tv_wj.setVisibility(View.VISIBLE);
			view_wj.setSelected(true);
			iv_wj.setSelected(true);
			tv_wj.setSelected(true);
			if (questionFragment == null) {
				fragmentTransaction.add(R.id.fragment_container,
						questionFragment = new QuestionFragment());
			} else {
				fragmentTransaction.show(questionFragment);
			}
			break;
		}
		fragmentTransaction.commit();
	}
	
	/**
	 * Only the selected tab's label is visible; every show path calls this and then makes one
	 * label visible again.
	 */
	private void setTextViewGone(){
		tv_fa.setVisibility(View.GONE);
		tv_jl.setVisibility(View.GONE);
		tv_wj.setVisibility(View.GONE);
		tv_jy.setVisibility(View.GONE);
	}
	
	/**
	 * Clears the selected state of all twelve tab views; callers then select the three views of
	 * one tab.
	 */
	public void selected(){
		view_fa.setSelected(false);
		view_wj.setSelected(false);
		view_jl.setSelected(false);
		view_jy.setSelected(false);
		tv_fa.setSelected(false);
		tv_jl.setSelected(false);
		tv_jy.setSelected(false);
		tv_wj.setSelected(false);
		iv_fa.setSelected(false);
		iv_jl.setSelected(false);
		iv_wj.setSelected(false);
		iv_jy.setSelected(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is intercepted, and only for "register" and "home". A completed flow
		// opens MainActivity and consumes the key. An incomplete one returns false without calling
		// super.onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(type != null){
				if(type.equals("register")){
					if(isComplete){
					startActivity(new Intent(this, MainActivity.class).setAction("com.talviren.sleepdetector.ACTION_REGISTER_TO_EQUIPMENT"));
					this.finish();
					return true;
					}else
						return false;
				}else if(type.equals("home")){
					if(isComplete){
					startActivity(new Intent(this, MainActivity.class));
					this.finish();
					return true;
					}else
						return false;
				}
			}
		}
		// Other keys and the back key with a null or "me" type get the default Activity handling.
		return super.onKeyDown(keyCode, event);
	}
}
