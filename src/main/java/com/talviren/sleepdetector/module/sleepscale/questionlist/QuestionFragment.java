/*
 * Runs a paged sleep-scale questionnaire, with one pre-inflated page per entry of the
 * sleepscale_question and sleepscale_answer string arrays, and has two modes chosen from
 * MainSleepScaleQuestionActivity.isComplete. In answering mode, setNoCompleteView builds the pages
 * and MainAdapter wires option taps into the static answerArr; pages 18 to 20 instead keep four
 * static toggle flags each, which listener and getAnswerDataArr fold into strings such as "0-2".
 * On the last page the submit button checks every slot, asks for confirmation and posts the
 * comma-joined answers; SubmitCallback caches the returned questionnaire JSON and broadcasts the
 * mode change. In completed mode, setCompleteView redraws that cached JSON read-only, and
 * onDestroy resets the static answer state.
 */
package com.talviren.sleepdetector.module.sleepscale.questionlist;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dto.GlanUserQuestionnaireInfo;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.UserHttpHelper;
import com.talviren.sleepdetector.httplib.response.SubmitResponse;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.sleepscale.MainSleepScaleQuestionActivity;
import com.talviren.sleepdetector.module.sleepscale.ui.MyViewPager;
import com.talviren.sleepdetector.utils.DpToPxUtils;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.utils.ToolsUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class QuestionFragment extends Fragment implements OnClickListener {
	private View rootView;
	private LayoutInflater mInflater;
	MyViewPager viewPager;
	/**
	 * Index of the page the pager last selected; listener sets it. MainAdapter's click handlers
	 * and the edit dialogs store answers at this index, so a tap is always recorded for the
	 * current page. It is static so that it outlives the view, and onDestroy puts it back to 0.
	 */
	public static int mPosition;
	TextView tv_bottom;
	private ImageView iv_bottomtitle;
	private ImageView iv_bottomtitle_two;
	Dialog submitDialog;
	Dialog editDialog;
	Dialog edit2Dialog;
	private ProgressBar pBar;
	/**
	 * One slot per page index. A slot stays null until answered. Single-choice pages hold "0" to
	 * "3" for options A to D. Pages 18 to 20 hold "-"-joined indices such as "0-2". Pages 22 and
	 * 23 may hold free text, or a single space. Because mPosition indexes this array, the pager
	 * must have at most 24 pages.
	 */
	public static String[] answerArr=new String[24];
	Button btn_submit;
	/**
	 * Toggle flags for options A to D on page 18 ("one"); the "two" and "three" groups below serve
	 * pages 19 and 20. getAnswerDataArr and listener turn them into answer strings; onDestroy
	 * clears them.
	 */
	public static boolean oneAanswer;
	public static boolean oneBanswer;
	public static boolean oneCanswer;
	public static boolean oneDanswer;
	public static boolean twoAanswer;
	public static boolean twoBanswer;
	public static boolean twoCanswer;
	public static boolean twoDanswer;
	public static boolean threeAanswer;
	public static boolean threeBanswer;
	public static boolean threeCanswer;
	public static boolean threeDanswer;
	public static String data1="";
	public static String data2="";
    /**
     * Loading dialog shown while a submission is in flight. Every outcome of SubmitCallback, and
     * the userid check in submitAnswer, dismisses it and sets it to null, so the next submission
     * builds a new one.
     */
    private Dialog loadDialog;
    /**
     * Page index to reopen when the pages are rebuilt. It starts at 0, giving progress 1 and the
     * label "1/N", and onPageSelected in either mode keeps it equal to mPosition.
     */
    int temp=0;
    /**
     * Set from the activity's static userid each time the view is created; submitAnswer refuses to
     * send when it is -1.
     */
    int userid=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		rootView = mInflater.inflate(R.layout.sleepscale_one_fragment, container,
				false);
		// Read only here, so a later change to the activity's userid is not seen until the view is
		// created again.
		userid=MainSleepScaleQuestionActivity.userid;
		iv_bottomtitle=(ImageView) rootView.findViewById(R.id.iv_question_imgbottomtitle);
		iv_bottomtitle_two=(ImageView) rootView.findViewById(R.id.iv_question_bottomtitle);
		// The bottom title image starts visible. It is hidden when tapped (see onClick) or once a
		// page past index 3 is selected, and nothing in this class shows it again.
		iv_bottomtitle.setVisibility(View.VISIBLE);
		iv_bottomtitle.setOnClickListener(this);
		// A language code of 0 picks the images with the zh suffix, 1 picks the jp/ja images, and
		// any other value falls back to the en images.
		int languageType= ToolsUtils.getLanguage(getActivity());
		if(languageType==0){
			iv_bottomtitle.setImageResource(R.drawable.bg_question_bottomtitle);
			iv_bottomtitle_two.setImageResource(R.drawable.icon_sleepscale_questionbottomtile_zh);

		}else if(languageType==1){
			iv_bottomtitle.setImageResource(R.drawable.bg_question_bottomtitle_jp);
			iv_bottomtitle_two.setImageResource(R.drawable.icon_sleepscale_questionbottomtile_ja);

		}else{
			iv_bottomtitle.setImageResource(R.drawable.bg_question_bottomtitle_en);
			iv_bottomtitle_two.setImageResource(R.drawable.icon_sleepscale_questionbottomtile_en);

		}
		// init must run after rootView is inflated, because it looks up the pager, labels and
		// buttons inside it.
		init(rootView);
		return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Acts only when the fragment becomes visible again. If the activity now reports
		// completion (set by sendBradcast after a successful submit), the intro overlay is hidden
		// and the pages are rebuilt read-only from the cache.
		if(!hidden){
			if(MainSleepScaleQuestionActivity.isComplete){
				layout.setVisibility(View.GONE);
				setCompleteView ();	
			}	
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// These fields are static and so outlive this instance. Resetting them here means a
		// fragment created later starts on page 0 with no answers. answerArr gets a fresh array,
		// so arrays handed out earlier by getAnswerDataArr keep their contents.
		mPosition=0;
		oneAanswer=false;
		oneBanswer=false;
		oneCanswer=false;
		oneDanswer=false;
		twoAanswer=false;
		twoBanswer=false;
		twoCanswer=false;
		twoDanswer=false;
		threeAanswer=false;
		threeBanswer=false;
		threeCanswer=false;
		threeDanswer=false;
		answerArr= new String[24];
		data1="";
		data2="";
	}
	
	/**
	 * Receives the server reply to submitAnswer. Every success or failure path closes the loading
	 * dialog. Only a reply that carries questionnaire info switches the app to completed mode.
	 */
	public class SubmitCallback extends BaseHttpCallback<SubmitResponse>{
		public SubmitCallback(){
			super(QuestionFragment.this.getActivity(),SubmitResponse.class);
		}
		@Override
		public void onResultSuccess(Object obj, SubmitResponse data) {
            // The returned info is serialised back to JSON and stored through BleApplication.
            // setCompleteView later reads this same JSON to redraw the answers.
            if(data.getGlanUserQuestionnaireInfo()!=null){
                		
                String glanUserQuestionnaireInfoita = new Gson().toJson(data.getGlanUserQuestionnaireInfo());
                boolean saveSuccess = BleApplication.getApplication().saveSleepscaleJson(glanUserQuestionnaireInfoita);
                Log.w(getClass().getCanonicalName(), "保存cache是否成功："+saveSuccess);
                if(loadDialog!=null){
                	loadDialog.dismiss();
                    loadDialog=null;
                } 			
                // isFirstComplete is set before sendBradcast, which in turn sets isComplete and
                // notifies the activity.
                MainSleepScaleQuestionActivity.isFirstComplete=true;
    		sendBradcast();
            }else{
                // A reply without questionnaire info is treated like a failure: same toast, the
                // loading dialog is closed, and the completion flags and broadcast are skipped.
                ToastUtil.showMessage(getActivity(), getResources().getString(R.string.get_file_error));
                if(loadDialog!=null){
                	loadDialog.dismiss();
                    loadDialog=null;
                }
            }		
		}		
		@Override
		public void onResultFailure(Object obj, SubmitResponse data) {
            ToastUtil.showMessage(getActivity(), getResources().getString(R.string.get_file_error));
            if(loadDialog!=null){
            	loadDialog.dismiss();
                loadDialog=null;
            }
		}

		@Override
		public void onFailure(Throwable error, int statusCode, String desc) {
			// The base handling runs first, then the same error toast and dialog cleanup as
			// onResultFailure.
			super.onFailure(error, statusCode, desc);
            ToastUtil.showMessage(getActivity(), getResources().getString(R.string.get_file_error));
            if(loadDialog!=null){
            	loadDialog.dismiss();
                loadDialog=null;
            }
		}
	};
	/**
	 * Intro overlay covering the questions. Its next button hides it, and in completed mode it is
	 * hidden at once.
	 */
	View layout;
	private void init(View view) {
		layout = view.findViewById(R.id.layout_onecontent);
		LinearLayout btn = (LinearLayout) view.findViewById(R.id.layout_question_one_next);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				layout.setVisibility(View.GONE);
			}
		});
		viewPager = (MyViewPager) view.findViewById(R.id.viewpager);
		tv_bottom=(TextView) view.findViewById(R.id.tv_bottom);
		btn_submit=(Button) view.findViewById(R.id.btn_question_submit);	
		btn_submit.setOnClickListener(this);
		// Chooses the mode. Completed mode shows the cached answers read-only; otherwise the empty
		// questionnaire is built and the overlay stays visible.
		if(MainSleepScaleQuestionActivity.isComplete){
			layout.setVisibility(View.GONE);
			setCompleteView ();	
		}
		else{
			layout.setVisibility(View.VISIBLE);
			setNoCompleteView ();
		}
	}
	/**
	 * Scratch reference reused by the build loops for each newly inflated page view.
	 */
	View viewItem;
	/**
	 * viewItems and dataItems run in parallel: index i holds the view and the labels for question
	 * i. Both setXView methods clear and refill them, and MainAdapter keeps these same list
	 * objects.
	 */
	List<View> viewItems = new ArrayList<View>();
	ArrayList<SubmitItem> dataItems = new ArrayList<SubmitItem>();
	/**
	 * Pager adapter over views that are already inflated. instantiateItem binds the question and
	 * option labels and, in answering mode, the tap handlers each time a page is attached. The
	 * pager position is the index into viewItems and dataItems.
	 */
	class MainAdapter extends PagerAdapter {
		private static final String TAG = "cese";
		Activity mContext;
		public List<View> viewItems;

		ArrayList<SubmitItem> dataItems;
		ViewHolder holder;
		String[] answerData;
		public MainAdapter(Activity context, List<View> viewItems,
				ArrayList<SubmitItem> dataItems,String[] answerData) {
			mContext = context;
			this.answerData=answerData;
			this.viewItems = viewItems;
			this.dataItems=dataItems;
		}
		@Override
		public int getCount() {
			// One page per pre-inflated view, so the count matches the number of questions loaded
			// from resources.
			return viewItems.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view == (object);
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the same object is reused and its listeners are set again
			// when the page is instantiated next time.
			container.removeView(viewItems.get(position));
		}
		/**
		 * Position from the most recent instantiateItem call. The single-choice branches of the
		 * click handlers read btnStr4 through it.
		 */
		int postion = 0;
		@Override
		public Object instantiateItem(ViewGroup container, final int postion) {
			this.postion = postion;
			holder = new ViewHolder();
			final View view = viewItems.get(postion);
			holder.title = (TextView) view.findViewById(R.id.item_question);
			// Question text for this page, from the resource array entry with the same index.
			holder.title.setText(dataItems.get(postion).getQuestion());
			final View aLayout = view.findViewById(R.id.Checklayout_a);
			final View bLayout = view.findViewById(R.id.Checklayout_b);
			final View cLayout = view.findViewById(R.id.Checklayout_c);
			final View dLayout = view.findViewById(R.id.Checklayout_d);

			final ImageView btn1 = (ImageView) view.findViewById(R.id.imgButton1);
			final ImageView btn2 = (ImageView) view.findViewById(R.id.imgButton2);
			final ImageView btn3 = (ImageView) view.findViewById(R.id.imgButton3);
			final ImageView btn4 = (ImageView) view.findViewById(R.id.imgButton4);
			final TextView tv_a=(TextView) view.findViewById(R.id.tvButton1);
			final TextView tv_b=(TextView) view.findViewById(R.id.tvButton2);
			final TextView tv_c=(TextView) view.findViewById(R.id.tvButton3);
			final TextView tv_d=(TextView) view.findViewById(R.id.tvButton4);
			tv_a.setText(dataItems.get(postion).btnStr1);
			tv_b.setText(dataItems.get(postion).btnStr2);
			tv_c.setText(dataItems.get(postion).btnStr3);
			// The D row appears only when the page has a fourth label. For three-label answers
			// setNoCompleteView stores the "" literal, which this comparison matches, so their D
			// row stays hidden.
			if(dataItems.get(postion).btnStr4!=null&&dataItems.get(postion).btnStr4!=""){
				dLayout.setVisibility(View.VISIBLE);
				tv_d.setText(dataItems.get(postion).btnStr4);
			}else{
				dLayout.setVisibility(View.GONE);
			}
		
			// Tap handlers are attached only in answering mode. In completed mode the rows are
			// also set unclickable while the pages are built, so the redrawn answers cannot
			// change.
			if(!MainSleepScaleQuestionActivity.isComplete){
				aLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {	
						// Pages 18 to 20 allow several answers. Each tap toggles the page's own
						// flag instead of writing answerArr. Choosing A, B or C clears D, and
						// choosing D clears A to C, so D never combines with the others.
						if(mPosition==18||mPosition==19||mPosition==20){
							if(mPosition==18){
								// Unticking A turns paging off when B, C and D are also unset. For
								// example, with only A ticked, tapping A again leaves no answer,
								// so the page cannot be left.
								if(oneAanswer){
									oneAanswer=false;
									if(!oneBanswer&&!oneCanswer&&!oneDanswer){
										viewPager.setPagingEnabled(false);
									}else{
										viewPager.setPagingEnabled(true);
									}
									btn1.setImageResource(R.drawable.radio_noselected);
									tv_a.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

								}else{
									// Any newly ticked option turns paging on, because the page
									// now has at least one answer.
									viewPager.setPagingEnabled(true);
									oneAanswer=true;
									btn1.setImageResource(R.drawable.radio_selected);
									tv_a.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_blue));

									// Ticking A clears D, so D cannot be stored together with A.
									if(oneDanswer){
										oneDanswer=false;
										btn4.setImageResource(R.drawable.radio_noselected);
										tv_d.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

									}

								}
							}else if(mPosition==19){
								// Same toggle rules as page 18, but using the flags for page 19.
								if(twoAanswer){
									twoAanswer=false;
									if(!twoBanswer&&!twoCanswer&&!twoDanswer){
										viewPager.setPagingEnabled(false);
									}else{
										viewPager.setPagingEnabled(true);
									}
									btn1.setImageResource(R.drawable.radio_noselected);
									tv_a.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

								}else{
									viewPager.setPagingEnabled(true);
									twoAanswer=true;
									btn1.setImageResource(R.drawable.radio_selected);
									tv_a.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_blue));

									if(twoDanswer){
										twoDanswer=false;
										btn4.setImageResource(R.drawable.radio_noselected);
										tv_d.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

									}

								}

							}else if(mPosition==20){
								// Same toggle rules again, using the flags for page 20.
								if(threeAanswer){
									threeAanswer=false;
									if(!threeBanswer&&!threeCanswer&&!threeDanswer){
										viewPager.setPagingEnabled(false);
									}else{
										viewPager.setPagingEnabled(true);
									}
									btn1.setImageResource(R.drawable.radio_noselected);
									tv_a.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

								}else{
									viewPager.setPagingEnabled(true);
									threeAanswer=true;
									btn1.setImageResource(R.drawable.radio_selected);
									tv_a.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_blue));

									if(threeDanswer){
										threeDanswer=false;
										btn4.setImageResource(R.drawable.radio_noselected);
										tv_d.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

									}

								}
							}
						}else{
							// Single-choice page: option A is stored as "0" at the current page
							// index, paging is turned on, and B and C are restyled as unselected.
							viewPager.setPagingEnabled(true);
							answerArr[mPosition] = "0";
							btn1.setImageResource(R.drawable.radio_selected);
							tv_a.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_blue));

							btn2.setImageResource(R.drawable.radio_noselected);
							tv_b.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

							btn3.setImageResource(R.drawable.radio_noselected);
							tv_c.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

							// This condition holds for any btnStr4 value, null included, so D is
							// always restyled as unselected. On three-option pages the row is
							// hidden anyway.
							if(dataItems.get(MainAdapter.this.postion).btnStr4!=null||dataItems.get(MainAdapter.this.postion).btnStr4!=""){
								btn4.setImageResource(R.drawable.radio_noselected);
								tv_d.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

							}
						}

					}
				});
				bLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mPosition==18||mPosition==19||mPosition==20){
							if(mPosition==18){
								// Unticking B turns paging off only when A, C and D are also unset
								// for this page.
								if(oneBanswer){
									oneBanswer=false;
									if(!oneAanswer&&!oneCanswer&&!oneDanswer){
										viewPager.setPagingEnabled(false);
									}else{
										viewPager.setPagingEnabled(true);
									}
									btn2.setImageResource(R.drawable.radio_noselected);
									tv_b.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

								}else{
									// Ticking B turns paging on and clears D.
									viewPager.setPagingEnabled(true);
									oneBanswer=true;
									btn2.setImageResource(R.drawable.radio_selected);
									tv_b.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_blue));

									if(oneDanswer){
										oneDanswer=false;
										btn4.setImageResource(R.drawable.radio_noselected);
										tv_d.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

									}

								}
							}else if(mPosition==19){
								// Page 19 version of the B toggle.
								if(twoBanswer){
									twoBanswer=false;
									if(!twoAanswer&&!twoCanswer&&!twoDanswer){
										viewPager.setPagingEnabled(false);
									}else{
										viewPager.setPagingEnabled(true);
									}
									btn2.setImageResource(R.drawable.radio_noselected);
									tv_b.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

								}else{
									viewPager.setPagingEnabled(true);
									twoBanswer=true;
									btn2.setImageResource(R.drawable.radio_selected);
									tv_b.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_blue));

									if(twoDanswer){
										twoDanswer=false;
										btn4.setImageResource(R.drawable.radio_noselected);
										tv_d.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

									}

								}
							}else if(mPosition==20){
								// Page 20 version of the B toggle; the flag is set before paging
								// is turned on, which has the same effect.
								if(threeBanswer){
									threeBanswer=false;
									if(!threeAanswer&&!threeCanswer&&!threeDanswer){
										viewPager.setPagingEnabled(false);
									}else{
										viewPager.setPagingEnabled(true);
									}
									btn2.setImageResource(R.drawable.radio_noselected);
									tv_b.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

								}else{
									threeBanswer=true;
									viewPager.setPagingEnabled(true);
									btn2.setImageResource(R.drawable.radio_selected);
									tv_b.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_blue));

									if(threeDanswer){
										threeDanswer=false;
										btn4.setImageResource(R.drawable.radio_noselected);
										tv_d.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

									}

								}
							}

						}else{
							// Option B is stored as "1" at the current page index, and A, C and D
							// are restyled as unselected.
							viewPager.setPagingEnabled(true);
							answerArr[mPosition] = "1";
							btn2.setImageResource(R.drawable.radio_selected);
							tv_b.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_blue));

							btn1.setImageResource(R.drawable.radio_noselected);
							tv_a.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

							btn3.setImageResource(R.drawable.radio_noselected);
							tv_c.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

							if(dataItems.get(MainAdapter.this.postion).btnStr4!=null||dataItems.get(MainAdapter.this.postion).btnStr4!=""){
								btn4.setImageResource(R.drawable.radio_noselected);
								tv_d.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

							}

							// Choosing B on page 22 also opens the free-text dialog. It is built
							// once and then reshown, so any earlier text stays in the field. The
							// dialog remembers the tv_b it was built with, and when it completes
							// it replaces the "1" stored here.
							if(mPosition==22){  //启动选填框
								if(editDialog==null){
									editDialog=showEditDialog1(tv_b);
									editDialog.show();

								}else if(editDialog !=null&&!editDialog.isShowing()){
									editDialog.show();
								}

							}
						}
					}
				});

				cLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mPosition==18||mPosition==19||mPosition==20){
							if(mPosition==18){
								// Unticking C turns paging off only when A, B and D are also unset
								// for this page.
								if(oneCanswer){
									oneCanswer=false;
									if(!oneAanswer&&!oneBanswer&&!oneDanswer){
										viewPager.setPagingEnabled(false);
									}else{
										viewPager.setPagingEnabled(true);
									}

									btn3.setImageResource(R.drawable.radio_noselected);
									tv_c.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

								}else{
									// Ticking C turns paging on and clears D.
									oneCanswer=true;
									viewPager.setPagingEnabled(true);
									btn3.setImageResource(R.drawable.radio_selected);
									tv_c.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_blue));
									if(oneDanswer){
										oneDanswer=false;
										btn4.setImageResource(R.drawable.radio_noselected);
										tv_d.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

									}

								}
							}else if(mPosition==19){
								// Page 19 version of the C toggle.
								if(twoCanswer){
									twoCanswer=false;
									if(!twoAanswer&&!twoBanswer&&!twoDanswer){
										viewPager.setPagingEnabled(false);
									}else{
										viewPager.setPagingEnabled(true);
									}

									btn3.setImageResource(R.drawable.radio_noselected);
									tv_c.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

								}else{
									twoCanswer=true;
									viewPager.setPagingEnabled(true);
									btn3.setImageResource(R.drawable.radio_selected);
									tv_c.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_blue));
									if(twoDanswer){
										twoDanswer=false;
										btn4.setImageResource(R.drawable.radio_noselected);
										tv_d.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

									}

								}
							}else if(mPosition==20){
								// Page 20 version of the C toggle.
								if(threeCanswer){
									threeCanswer=false;
									if(!threeAanswer&&!threeBanswer&&!threeDanswer){
										viewPager.setPagingEnabled(false);
									}else{
										viewPager.setPagingEnabled(true);
									}

									btn3.setImageResource(R.drawable.radio_noselected);
									tv_c.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

								}else{
									threeCanswer=true;
									viewPager.setPagingEnabled(true);
									btn3.setImageResource(R.drawable.radio_selected);
									tv_c.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_blue));
									if(threeDanswer){
										threeDanswer=false;
										btn4.setImageResource(R.drawable.radio_noselected);
										tv_d.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

									}

								}
							}

						}else{
							// Option C is stored as "2" at the current page index, and A, B and D
							// are restyled as unselected.
							viewPager.setPagingEnabled(true);
							answerArr[mPosition] = "2";
							btn3.setImageResource(R.drawable.radio_selected);
							tv_c.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_blue));

							btn2.setImageResource(R.drawable.radio_noselected);
							tv_b.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

							btn1.setImageResource(R.drawable.radio_noselected);
							tv_a.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

							if(dataItems.get(MainAdapter.this.postion).btnStr4!=null||dataItems.get(MainAdapter.this.postion).btnStr4!=""){
								btn4.setImageResource(R.drawable.radio_noselected);
								tv_d.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

							}

							// Choosing C on page 23 opens the second free-text dialog, which is
							// built once and reused. When it completes it overwrites the "2" with
							// the typed text or a single space.
							if(mPosition==23){  //启动选填框
								if(edit2Dialog==null){
									edit2Dialog=showEditDialog2(tv_c);
									edit2Dialog.show();
								}else if(edit2Dialog !=null&&!edit2Dialog.isShowing()){
									edit2Dialog.show();
								}

							}
						}


					}
				});

				dLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mPosition==18||mPosition==19||mPosition==20){
							if(mPosition==18){
								// Unticking D turns paging off only when A, B and C are also unset
								// for this page.
								if(oneDanswer){
									oneDanswer=false;
									if(!oneAanswer&&!oneBanswer&&!oneCanswer){
										viewPager.setPagingEnabled(false);
									}else{
										viewPager.setPagingEnabled(true);
									}

									btn4.setImageResource(R.drawable.radio_noselected);
									tv_d.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

								}else{
									// Ticking D clears A to C, both flags and styling, so D is
									// always the only choice on the page.
									oneDanswer=true;
									oneAanswer=false;
									oneBanswer=false;
									oneCanswer=false;
									viewPager.setPagingEnabled(true);
									btn4.setImageResource(R.drawable.radio_selected);
									tv_d.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_blue));
									btn1.setImageResource(R.drawable.radio_noselected);
									tv_a.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

									btn2.setImageResource(R.drawable.radio_noselected);
									tv_b.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

									btn3.setImageResource(R.drawable.radio_noselected);
									tv_c.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

								}
							}else if(mPosition==19){
								// Page 19 version of the exclusive D toggle.
								if(twoDanswer){
									twoDanswer=false;
									if(!twoAanswer&&!twoBanswer&&!twoCanswer){
										viewPager.setPagingEnabled(false);
									}else{
										viewPager.setPagingEnabled(true);
									}

									btn4.setImageResource(R.drawable.radio_noselected);
									tv_d.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

								}else{
									twoDanswer=true;
									twoAanswer=false;
									twoBanswer=false;
									twoCanswer=false;
									viewPager.setPagingEnabled(true);
									btn4.setImageResource(R.drawable.radio_selected);
									tv_d.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_blue));
									btn1.setImageResource(R.drawable.radio_noselected);
									tv_a.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

									btn2.setImageResource(R.drawable.radio_noselected);
									tv_b.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

									btn3.setImageResource(R.drawable.radio_noselected);
									tv_c.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

								}
							}else if(mPosition==20){
								// Page 20 version of the exclusive D toggle.
								if(threeDanswer){
									threeDanswer=false;
									if(!threeAanswer&&!threeBanswer&&!threeCanswer){
										viewPager.setPagingEnabled(false);
									}else{
										viewPager.setPagingEnabled(true);
									}

									btn4.setImageResource(R.drawable.radio_noselected);
									tv_d.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

								}else{
									threeDanswer=true;
									threeAanswer=false;
									threeBanswer=false;
									threeCanswer=false;
									viewPager.setPagingEnabled(true);
									btn4.setImageResource(R.drawable.radio_selected);
									tv_d.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_blue));
									btn1.setImageResource(R.drawable.radio_noselected);
									tv_a.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

									btn2.setImageResource(R.drawable.radio_noselected);
									tv_b.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

									btn3.setImageResource(R.drawable.radio_noselected);
									tv_c.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

								}
							}

						}else {
							// Option D is stored as "3" at the current page index, and the other
							// three rows are restyled as unselected.
							viewPager.setPagingEnabled(true);
							answerArr[mPosition] = "3";
							btn4.setImageResource(R.drawable.radio_selected);
							tv_d.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_blue));

							btn2.setImageResource(R.drawable.radio_noselected);
							tv_b.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

							btn3.setImageResource(R.drawable.radio_noselected);
							tv_c.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));

							btn1.setImageResource(R.drawable.radio_noselected);
							tv_a.setTextColor(mContext.getResources().getColor(R.color.sleepscale_color_titleblack));
						}


					}
				});
			}
			// Attaches the pre-inflated page view and returns it as the key object that
			// isViewFromObject compares against.
			container.addView(view, 0);
			return view;
		}

		class ViewHolder {
			TextView title;
			RadioGroup mGroup;
			View aLayout;
			View bLayout;
			View cLayout;
			View dLayout;
			ImageView btn1;
			ImageView btn2;
			ImageView btn3;
			ImageView btn4;
			TextView tv_a;
			TextView tv_b;
			TextView tv_c;
			TextView tv_d;

		}
	}
	private void setNoCompleteView(){
		// The two arrays must line up by index. Each answer entry holds three or four labels
		// separated by "|"; an entry with fewer than three throws here. For example, "x|y|z" gives
		// btnStr4 "", which hides the D row.
		String[] array = getResources().getStringArray(R.array.sleepscale_question);
		String[] answerArray=getResources().getStringArray(R.array.sleepscale_answer);
		// Clearing lets this method rebuild the lists when it runs again, instead of appending a
		// second set of pages.
		if (viewItems.size() > 0) {
			viewItems.clear();
		}
		if (dataItems.size() > 0) {
			dataItems.clear();
		}

		SubmitItem sub;
		for (int i = 0; i < array.length; i++) {
			// Inflated with no parent, because MainAdapter adds each view to the pager container
			// itself.
			viewItem = (View) getActivity().getLayoutInflater().inflate(R.layout.item_main, null);
			sub = new SubmitItem();

            String[] label = answerArray[i].split("\\|");
			sub.setBtnStr1(label[0]);
			sub.setBtnStr2(label[1]);
			sub.setBtnStr3(label[2]);
		    viewItem.findViewById(R.id.Checklayout_a).setClickable(true);
			viewItem.findViewById(R.id.Checklayout_b).setClickable(true);
			viewItem.findViewById(R.id.Checklayout_c).setClickable(true);
			// Only four-label pages make the D row clickable; three-label pages keep it as the
			// layout defines it.
			if(label.length==3){
				 sub.setBtnStr4("");
			}else{
				 sub.setBtnStr4(label[3]);
				 viewItem.findViewById(R.id.Checklayout_d).setClickable(true);

			}
			sub.setQuestion(array[i]);
			viewItems.add(viewItem);
			dataItems.add(sub);		
		}
		pBar = (ProgressBar) rootView.findViewById(R.id.pb_progressbar);
		// Progress counts pages, not answers: the maximum is the number of questions and the value
		// is the shown page plus one. For example, temp 0 of 24 shows 1 of 24.
		pBar.setMax(dataItems.size());
		pBar.setSecondaryProgress(0);
		pBar.setProgress(temp+1);
		MainAdapter adapter = new MainAdapter(getActivity(), viewItems,
				dataItems,null);
		viewPager.setAdapter(adapter);
		// Paging starts off, so the first page must be answered before moving on. Tap handlers and
		// listener turn it on once the current page has an answer.
		viewPager.setPagingEnabled(false);
		viewPager.setCurrentItem(temp);
		tv_bottom.setText((temp+1)+"/"+viewItems.size());
		// The shared listener keeps mPosition in step and controls paging and the submit button
		// while answering.
		viewPager.setOnPageChangeListener(listener);

	}
	private void setCompleteView(){
		String[] array = getResources().getStringArray(R.array.sleepscale_question);
		String[] answerArray=getResources().getStringArray(R.array.sleepscale_answer);
		// Reads the JSON that SubmitCallback stored. A null value leaves the pager unchanged.
		String answerString=BleApplication.getApplication().getSleepscaleJson();
		if(answerString!=null){
            Gson gson = new Gson();
            GlanUserQuestionnaireInfo answerBean ;
            try{
                // Any parse or later failure inside this block is only printed, and the pager
                // keeps whatever it had before.
                answerBean = gson.fromJson(answerString,new TypeToken<GlanUserQuestionnaireInfo>() {}.getType());
                if(answerBean==null) return;

                String answers = answerBean.getAnswers();
                // Stored answers are comma-separated, in page order. If there are fewer parts than
                // questions, the method returns before clearing anything.
                String[] getAnswers = answers.split(",");
                if(getAnswers.length<array.length) return;
                if (viewItems.size() > 0) {
                    viewItems.clear();
                }
                if (dataItems.size() > 0) {
                    dataItems.clear();
                }

                SubmitItem sub;
                for (int i = 0; i < array.length; i++) {
                    viewItem = (View) getActivity().getLayoutInflater().inflate(R.layout.item_main, null);
                    sub = new SubmitItem();
                    // Unlike answering mode, labels are trimmed here and every row, D included, is
                    // made unclickable.
                    String[] label = answerArray[i].split("\\|");
                    sub.setBtnStr1(label[0].trim());
                    sub.setBtnStr2(label[1].trim());
                    sub.setBtnStr3(label[2].trim());
                    viewItem.findViewById(R.id.Checklayout_a).setClickable(false);
                    viewItem.findViewById(R.id.Checklayout_b).setClickable(false);
                    viewItem.findViewById(R.id.Checklayout_c).setClickable(false);
                    ImageView btn1 = (ImageView) viewItem.findViewById(R.id.imgButton1);
                    ImageView btn2 = (ImageView) viewItem.findViewById(R.id.imgButton2);
                    ImageView btn3 = (ImageView) viewItem.findViewById(R.id.imgButton3);
                    TextView tv_a = (TextView) viewItem.findViewById(R.id.tvButton1);
                    TextView tv_b = (TextView) viewItem.findViewById(R.id.tvButton2);
                    TextView tv_c = (TextView) viewItem.findViewById(R.id.tvButton3);
                    viewItem.findViewById(R.id.Checklayout_d).setClickable(false);
                    ImageView btn4 = (ImageView) viewItem.findViewById(R.id.imgButton4);
                    TextView tv_d = (TextView) viewItem.findViewById(R.id.tvButton4);

                    if(label.length==3){
                        sub.setBtnStr4("");
                    }else{
                        sub.setBtnStr4(label[3].trim());

                    }
                    // Pages 18 to 20 store "-"-joined option indices. All fifteen non-empty
                    // ascending combinations of 0 to 3 are mapped; for example, "0-2" marks A and
                    // C. Any other string leaves the page unmarked.
                    if(i==18||i==19||i==20){
                        if(getAnswers[i].equals("0")){
                            btn1.setImageResource(R.drawable.radio_selected);
                            tv_a.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                        }else if(getAnswers[i].equals("1")){
                            btn2.setImageResource(R.drawable.radio_selected);
                            tv_b.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                        }else if(getAnswers[i].equals("2")){
                            btn3.setImageResource(R.drawable.radio_selected);
                            tv_c.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                        }else if(getAnswers[i].equals("3")){
                            btn4.setImageResource(R.drawable.radio_selected);
                            tv_d.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                        }else if(getAnswers[i].equals("0-1")){
                            btn1.setImageResource(R.drawable.radio_selected);
                            tv_a.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                            btn2.setImageResource(R.drawable.radio_selected);
                            tv_b.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                        }else if(getAnswers[i].equals("0-2")){
                            btn1.setImageResource(R.drawable.radio_selected);
                            tv_a.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                            btn3.setImageResource(R.drawable.radio_selected);
                            tv_c.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                        }else if(getAnswers[i].equals("0-3")){
                            btn1.setImageResource(R.drawable.radio_selected);
                            tv_a.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                            btn4.setImageResource(R.drawable.radio_selected);
                            tv_d.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                        }else if(getAnswers[i].equals("1-2")){
                            btn2.setImageResource(R.drawable.radio_selected);
                            tv_b.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                            btn3.setImageResource(R.drawable.radio_selected);
                            tv_c.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                        }else if(getAnswers[i].equals("1-3")){
                            btn2.setImageResource(R.drawable.radio_selected);
                            tv_b.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                            btn4.setImageResource(R.drawable.radio_selected);
                            tv_d.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                        }else if(getAnswers[i].equals("2-3")){
                            btn4.setImageResource(R.drawable.radio_selected);
                            tv_d.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                            btn3.setImageResource(R.drawable.radio_selected);
                            tv_c.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                        }else if(getAnswers[i].equals("0-1-2")){
                            btn1.setImageResource(R.drawable.radio_selected);
                            tv_a.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                            btn3.setImageResource(R.drawable.radio_selected);
                            tv_c.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                            btn2.setImageResource(R.drawable.radio_selected);
                            tv_b.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                        }else if(getAnswers[i].equals("0-1-2-3")){
                            btn1.setImageResource(R.drawable.radio_selected);
                            tv_a.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                            btn3.setImageResource(R.drawable.radio_selected);
                            tv_c.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                            btn2.setImageResource(R.drawable.radio_selected);
                            tv_b.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                            btn4.setImageResource(R.drawable.radio_selected);
                            tv_d.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                        }else if(getAnswers[i].equals("0-1-3")){
                            btn1.setImageResource(R.drawable.radio_selected);
                            tv_a.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                            btn4.setImageResource(R.drawable.radio_selected);
                            tv_d.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                            btn2.setImageResource(R.drawable.radio_selected);
                            tv_b.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                        }else if(getAnswers[i].equals("0-2-3")){
                            btn1.setImageResource(R.drawable.radio_selected);
                            tv_a.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                            btn3.setImageResource(R.drawable.radio_selected);
                            tv_c.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                            btn4.setImageResource(R.drawable.radio_selected);
                            tv_d.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                        }else if(getAnswers[i].equals("1-2-3")){
                            btn4.setImageResource(R.drawable.radio_selected);
                            tv_d.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                            btn3.setImageResource(R.drawable.radio_selected);
                            tv_c.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                            btn2.setImageResource(R.drawable.radio_selected);
                            tv_b.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                        }

                    }else{
                        // Single-choice pages mark the one stored index. Pages 22 and 23 store
                        // free text instead, which is matched only when it is not one of "0" to
                        // "3".
                        if(getAnswers[i].equals("0")){
                            btn1.setImageResource(R.drawable.radio_selected);
                            tv_a.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                        }else if(getAnswers[i].equals("1")){
                            btn2.setImageResource(R.drawable.radio_selected);
                            tv_b.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                        }else if(getAnswers[i].equals("2")){
                            btn3.setImageResource(R.drawable.radio_selected);
                            tv_c.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                        }else if(getAnswers[i].equals("3")){
                            btn4.setImageResource(R.drawable.radio_selected);
                            tv_d.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                        }else if(i==22){
                            btn2.setImageResource(R.drawable.radio_selected);
                            tv_b.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                            tv_b.setText(getResources().getString(R.string.sleepscale_question_others_text1)+getAnswers[i].trim()
                                    +getResources().getString(R.string.sleepscale_question_others_text2));
                            sub.setBtnStr2(getResources().getString(R.string.sleepscale_question_others_text1)+getAnswers[i].trim()
                                    +getResources().getString(R.string.sleepscale_question_others_text2));
                        }else if(i==23){
                            btn3.setImageResource(R.drawable.radio_selected);
                            tv_c.setTextColor(getActivity().getResources().getColor(R.color.sleepscale_color_blue));

                            tv_c.setText(getResources().getString(R.string.sleepscale_question_others_text3)+getAnswers[i].trim()
                                    +getResources().getString(R.string.sleepscale_question_others_text2));
                            sub.setBtnStr3(getResources().getString(R.string.sleepscale_question_others_text3)+getAnswers[i].trim()
                                    +getResources().getString(R.string.sleepscale_question_others_text2));
                        }
                    }

                    sub.setQuestion(array[i]);
                    viewItems.add(viewItem);
                    dataItems.add(sub);
                }
                pBar = (ProgressBar) rootView.findViewById(R.id.pb_progressbar);
                pBar.setMax(dataItems.size());
                pBar.setSecondaryProgress(0);
                pBar.setProgress(temp+1);
                // The answers array is passed to the adapter. The adapter's labels come from
                // dataItems, which were filled in above.
                MainAdapter adapter = new MainAdapter(getActivity(), viewItems,dataItems,getAnswers);
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(temp);
                // Every page is already answered and read-only, so paging is on from the start.
                viewPager.setPagingEnabled(true);
                tv_bottom.setText((temp+1)+"/"+viewItems.size());
                // Read-only listener: it tracks position, progress and the bottom title like the
                // answering listener, but does no answer bookkeeping and never turns paging off.
                viewPager.setOnPageChangeListener(new OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }
                    @Override
                    public void onPageSelected(int position) {
                        if(position>3){
                            iv_bottomtitle.setVisibility(View.INVISIBLE);
                        }
                        tv_bottom.setText((position+1)+"/"+viewItems.size());
                        mPosition = position;
                        temp=mPosition;
                        pBar.setProgress(position+1);
                        // The submit button is never shown in completed mode, even on the last
                        // page.
                        if(position==23){
                            if(MainSleepScaleQuestionActivity.isComplete){
                                btn_submit.setVisibility(View.INVISIBLE);
                            }else{
                                btn_submit.setVisibility(View.VISIBLE);

                            }

                        }
                        else{
                            btn_submit.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }catch(Exception e){
                e.printStackTrace();
            }

		}
	}
	/**
	 * Joins the answers with commas in page order. For example {"0","2","0-1"} becomes "0,2,0-1".
	 * setCompleteView splits the cached answers on "," and maps element i to question i, so the
	 * free-text answers of pages 22 and 23 are stored with full-width commas.
	 */
	protected void submitAnswer(String[] data){
		// With an empty array the loop never runs and the result stays "".
		String postData="";
		for(int i=0;i<data.length;i++){
			if(i==0){
				postData=data[i];
			}else{
				postData+=","+data[i];
			}
		}
		// A userid of -1 skips the request; the error toast is shown and the loading dialog opened
		// by the confirm dialog is closed.
		if(userid!=-1){
            // Each submission gets a new SubmitCallback, which holds the fragment's activity at
            // construction.
            UserHttpHelper.getInstance().submitAnswerData(userid, postData, new SubmitCallback());
		}else{
            ToastUtil.showMessage(getActivity(), getResources().getString(R.string.get_file_error));
            if(loadDialog!=null){
                loadDialog.dismiss();
                loadDialog=null;
            }
		}
	}
	/**
	 * Rebuilds the multi-choice slots 18 to 20 from their flags in A, B, C, D order, so indices
	 * always come out ascending: A and C give "0-2". A page with no flags keeps the "" literal,
	 * which the submit check rejects.
	 */
	protected String[] getAnswerDataArr(){
        answerArr[18]="";
        answerArr[19]="";
        answerArr[20]="";
        if(oneAanswer){
            answerArr[18]+="0";
        }
        if(oneBanswer){
            if(answerArr[18].length()>0){
                answerArr[18]+="-1";
            }else{
                answerArr[18]+="1";
            }
        }
        if(oneCanswer){
            if(answerArr[18].length()>0){
                answerArr[18]+="-2";
            }else{
                answerArr[18]+="2";
            }

        }
        if(oneDanswer){
            if(answerArr[18].length()>0){
                answerArr[18]+="-3";
            }else{
                answerArr[18]+="3";
            }

        }

        if(twoAanswer){
            // Plain assignment is the same as appending here, because the slot was reset to empty
            // just above.
            answerArr[19]="0";
        }
        if(twoBanswer){
            if(answerArr[19].length()>0){
                answerArr[19]+="-1";
            }else{
                answerArr[19]+="1";
            }
        }
        if(twoCanswer){
            if(answerArr[19].length()>0){
                answerArr[19]+="-2";
            }else{
                answerArr[19]+="2";
            }
        }
        if(twoDanswer){
            if(answerArr[19].length()>0){
                answerArr[19]+="-3";
            }else{
                answerArr[19]+="3";
            }

        }

        if(threeAanswer){
            answerArr[20]="0";
        }
        if(threeBanswer){
            if(answerArr[20].length()>0){
                answerArr[20]+="-1";
            }else{
                answerArr[20]+="1";
            }
        }
        if(threeCanswer){
            if(answerArr[20].length()>0){
                answerArr[20]+="-2";
            }else{
                answerArr[20]+="2";
            }
        }
        if(threeDanswer){
            if(answerArr[20].length()>0){
                answerArr[20]+="-3";
            }else{
                answerArr[20]+="3";
            }
        }
			// Returns the shared static array itself, so a submit dialog built earlier with it
			// still sees edits made later, until onDestroy replaces the array.
			return answerArr;

	}

	public void sendBradcast() {//发广播切换为片段二
		// isComplete is set before the broadcast is sent, so anything reacting to
		// CHANGE_FRAGMENT_ACTION already sees the completed state. getActivity() must not be null
		// at this point.
		MainSleepScaleQuestionActivity.isComplete = true;//已完成量表
		Intent intent = new Intent();
		intent.setAction(MainSleepScaleQuestionActivity.CHANGE_FRAGMENT_ACTION);
		getActivity().getApplicationContext().sendBroadcast(intent);
	}	

	/**
	 * Builds the confirmation dialog. onClick keeps it in submitDialog and reshows it later, and
	 * answerData is captured only when it is built.
	 */
	private Dialog showSubmitDialog(final String[] answerData){
		submitDialog = new Dialog(getActivity(), R.style.no_title);
		RelativeLayout root = new RelativeLayout(getActivity());
		View view = mInflater.inflate(R.layout.dialog_sleepscale_massge, root, true);
		View btn=view.findViewById(R.id.btn_dialogmessage_cancel);//取消
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (submitDialog.isShowing()) {
					submitDialog.dismiss();
				}
			}
		});
		View btn2=view.findViewById(R.id.btn_dialogmessage_submit);//提交
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading dialog is created only when none is open. It stays up until
				// SubmitCallback, or the userid check, dismisses it and sets it to null.
				submitDialog.dismiss();
                if(loadDialog==null){
                    loadDialog= DpToPxUtils.getLoadingDialog(getActivity(),getResources().getString(R.string.sleepscale_question_updating));
                }
                loadDialog.show();
                submitAnswer(answerData);//提交数据
			}
		});

		// Touching outside does not close it; only the two buttons do.
		submitDialog.setCanceledOnTouchOutside(false);
		submitDialog.setContentView(view);
		return submitDialog;
	}

	/**
	 * Free-text dialog for page 22. Because the layout is inflated with attachToRoot true, view is
	 * the RelativeLayout root that becomes the content view.
	 */
	private Dialog showEditDialog1(final TextView tv_b){
		editDialog = new Dialog(getActivity(), R.style.no_title);
		RelativeLayout root = new RelativeLayout(getActivity());
		View view = mInflater.inflate(R.layout.dialog_editother, root, true);
		EditText edit=(EditText) view.findViewById(R.id.edit_submit_message);
		View btn=view.findViewById(R.id.btn_editdialog_cancel);//取消
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editDialog.isShowing()) {
					editDialog.dismiss();
				}
				// Cancelling with an empty field stores a single space. That passes both the
				// submit check and the paging check, so the page counts as answered. Cancelling
				// with text leaves the slot as it was.
				if(edit.getText().toString().equals("")){
					answerArr[mPosition]=" ";
				}
			}
		});
		View btn2=view.findViewById(R.id.btn_editdialog_complete);//完成
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editDialog.dismiss();
				if(edit.getText().toString().isEmpty()){
					answerArr[mPosition]=" ";
				}else{
					// Commas in the text become full-width commas, so the comma-joined submission
					// still splits into exactly one part per page.
					answerArr[mPosition]=edit.getText().toString().replace(",", "，");
				}
				// The label keeps the raw typed text. It is written both to dataItems index 22, so
				// a re-instantiated page shows it, and to the current TextView.
				dataItems.get(22).btnStr2=getResources().getString(R.string.sleepscale_question_others_text1)+edit.getText().toString()
						+getResources().getString(R.string.sleepscale_question_others_text2);
				tv_b.setText(getResources().getString(R.string.sleepscale_question_others_text1)+edit.getText().toString()
						+getResources().getString(R.string.sleepscale_question_others_text2));
			}
		});

		editDialog.setCanceledOnTouchOutside(false);
		editDialog.setContentView(view);
		return editDialog;
	}

	/**
	 * Second free-text dialog, for page 23; it works like the page 22 dialog but writes option C's
	 * label with the others_text3 prefix.
	 */
	private Dialog showEditDialog2(final TextView tv_c){
		edit2Dialog = new Dialog(getActivity(), R.style.no_title);
		RelativeLayout root2 = new RelativeLayout(getActivity());
		View view2 = mInflater.inflate(R.layout.dialog_editother, root2, true);
		final EditText edit=(EditText) view2.findViewById(R.id.edit_submit_message);
		View btn2_=view2.findViewById(R.id.btn_editdialog_cancel);
		btn2_.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edit2Dialog.isShowing()) {
					edit2Dialog.dismiss();
				}
				// Same empty-cancel rule: a single space is stored as the answer for the current
				// page.
				if(edit.getText().toString().equals("")){
					answerArr[mPosition]=" ";
				}
			}
		});
		View btn2_1=view2.findViewById(R.id.btn_editdialog_complete);//完成
		btn2_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit2Dialog.dismiss();
				if(edit.getText().toString().isEmpty()){
					answerArr[mPosition]=" ";
				}else{
					// Commas are replaced with full-width commas for the same reason as in the
					// page 22 dialog.
					answerArr[mPosition]=edit.getText().toString().replace(",", "，");
				}
				// Keeps the page 23 C label in dataItems and on screen in step with the entered
				// text.
				dataItems.get(23).btnStr3=getResources().getString(R.string.sleepscale_question_others_text3)+edit.getText().toString()
						+getResources().getString(R.string.sleepscale_question_others_text2);
				tv_c.setText(getResources().getString(R.string.sleepscale_question_others_text3)+edit.getText().toString()
						+getResources().getString(R.string.sleepscale_question_others_text2));
			}
		});
		edit2Dialog.setCanceledOnTouchOutside(false);
		edit2Dialog.setContentView(view2);
		return edit2Dialog;
	}
	/**
	 * Answering-mode page listener. It updates the page label, progress and the shared mPosition,
	 * then decides from the stored answer whether the newly shown page may be left.
	 */
	OnPageChangeListener listener =new OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			tv_bottom.setText((position+1)+"/"+viewItems.size());
			// Click handlers and edit dialogs store answers at mPosition, so it must change before
			// the user taps on the new page.
			mPosition = position;
			temp=mPosition;
			pBar.setProgress(position+1);
			// Once a page past index 3 is selected the bottom title is hidden, and going back does
			// not show it again.
			if(position>3){
				iv_bottomtitle.setVisibility(View.INVISIBLE);
			}
			// The submit button shows only on page 23, which is taken as the last page, and only
			// while answering.
			if(position==23){
				if(MainSleepScaleQuestionActivity.isComplete){
					btn_submit.setVisibility(View.INVISIBLE);
				}else{
					btn_submit.setVisibility(View.VISIBLE);

				}

			}
			else{
				btn_submit.setVisibility(View.INVISIBLE);
			}
			// questions 18-20 allow several answers, joined with "-"
			if(position==18){
                answerArr[18]="";
                if(oneAanswer){
                    answerArr[18]+="0";
                }
                if(oneBanswer){
                    if(answerArr[18].length()>0){
                        answerArr[18]+="-1";
                    }else{
                        answerArr[18]+="1";
                    }
                }
                if(oneCanswer){
                    if(answerArr[18].length()>0){
                        answerArr[18]+="-2";
                    }else{
                   	 answerArr[18]+="2";
                    }

                }
                if(oneDanswer){
                    if(answerArr[18].length()>0){
                   	 answerArr[18]+="-3";
                    }else{
                   	 answerArr[18]+="3";
                    }

                }
                if(answerArr[18].equals("")){
           	 viewPager.setPagingEnabled(false);
                }else{
           	 viewPager.setPagingEnabled(true);;
                }

			}else if(position==19){
                answerArr[19]="";

                if(twoAanswer){
                    answerArr[19]="0";
                }
                if(twoBanswer){
                    if(answerArr[19].length()>0){
                        answerArr[19]+="-1";
                    }else{
                   	 answerArr[19]+="1";
                    }
                }
                if(twoCanswer){
                    if(answerArr[19].length()>0){
                   	 answerArr[19]+="-2";
                    }else{
                   	 answerArr[19]+="2";
                    }
                }
                if(twoDanswer){
                    if(answerArr[19].length()>0){
                        answerArr[19]+="-3";
                    }else{
                        answerArr[19]+="3";
                    }

                }
                if(answerArr[19].equals("")){
                    viewPager.setPagingEnabled(false);
                }else{
                    viewPager.setPagingEnabled(true);;
                }

			}else if(position==20){
                answerArr[20]="";

                if(threeAanswer){
                    answerArr[20]="0";
                }
                if(threeBanswer){
                    if(answerArr[20].length()>0){
                   	 answerArr[20]+="-1";
                    }else{
                   	 answerArr[20]+="1";
                    }
                }
                if(threeCanswer){
                    if(answerArr[20].length()>0){
                   	 answerArr[20]+="-2";
                    }else{
                   	 answerArr[20]+="2";
                    }
                }
                if(threeDanswer){
                    if(answerArr[20].length()>0){
                   	 answerArr[20]+="-3";
                    }else{
                   	 answerArr[20]+="3";
                    }
                }
                if(answerArr[20].equals("")){
                    viewPager.setPagingEnabled(false);
                }else{
                    viewPager.setPagingEnabled(true);;
                }

			}else{
                // Single-choice pages: a slot that is null or equal to "" means unanswered, so
                // paging is off. For example, reaching page 5 for the first time finds null, and
                // tapping A stores "0" and turns paging on.
                if(answerArr[position]==null||answerArr[position].equals("")){
                    viewPager.setPagingEnabled(false);
                }else{
                    viewPager.setPagingEnabled(true);
                }
			}

		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_question_submit:
			
			// Refreshes slots 18 to 20 from the flags first, so the check below sees current
			// multi-choice answers.
			String[] arr=getAnswerDataArr();
			boolean isCompleted=true;
			// Each slot must be non-null and not the "" literal; the first gap stops the scan and
			// a toast asks for the missing answers. Every slot checked is logged before it is
			// tested.
			for(int i=0;i<arr.length;i++){
				Logger.d("答案"+i, arr[i]);
				if(arr[i]==null||arr[i]==""){
					isCompleted=false;
					break;
				}
			}
			if(isCompleted){
				// The confirm dialog is built once, with the shared array, and only reshown if it
				// is not already showing.
				if(submitDialog==null){
					submitDialog=showSubmitDialog(arr);
					submitDialog.show();
				}else if(submitDialog !=null&&!submitDialog.isShowing()){
					submitDialog.show();
				}
			}else{
                ToastUtil.showMessage(getActivity(),
                        getResources().getString(R.string.sleepscale_question_uncomplete));
			}
			break;
		// Tapping the bottom title image hides it.
		case R.id.iv_question_imgbottomtitle: 
			iv_bottomtitle.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
}
