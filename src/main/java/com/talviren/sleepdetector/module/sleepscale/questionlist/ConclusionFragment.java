/*
 * Shows the questionnaire result screen: when MainSleepScaleQuestionActivity.isComplete is false
 * it shows a placeholder panel, otherwise it builds a two-page ViewPager filled from the
 * questionnaire JSON held by BleApplication. onCreateView inflates the layout, sets the
 * language-specific bottom title and calls initView, and onHiddenChanged calls initView again each
 * time the fragment is un-hidden, so the display is rebuilt from the static flags and current JSON
 * at every show. Every view lookup goes through rootView, so initView only works after
 * onCreateView has inflated it. Clicks on the tip icon, its backdrop and the page-two next button
 * all go through onClick.
 */
package com.talviren.sleepdetector.module.sleepscale.questionlist;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dto.GlanUserQuestionnaireInfo;
import com.talviren.sleepdetector.module.sleepscale.MainSleepScaleQuestionActivity;
import com.talviren.sleepdetector.module.sleepscale.ui.CreditScoreView;
import com.talviren.sleepdetector.module.sleepscale.ui.MyViewPagerAdapter;
import com.talviren.sleepdetector.utils.ToolsUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 结论页
 */
public class ConclusionFragment extends Fragment implements View.OnClickListener{
   /**
    * noactView is the not-completed panel and actView the results panel; setNoComplete and
    * setComplete each make exactly one of them visible.
    */
   private LinearLayout noactView,actView,tip_layout;
   private ImageView iv_tip,iv_bottomtitle_two,iv_bottomView;//问号,底部标题
   private ViewPager pager;
   private LayoutInflater inflater;
   /**
    * Page views for the pager; setComplete clears it before adding its two pages, so after each
    * rebuild it holds exactly two.
    */
   private List<View> viewList = new ArrayList<>();
   private PagerAdapter viewAdapter;
   View rootView;
   /**
    * True while the tip text and backdrop are shown; setView resets it to false along with hiding
    * them so the first icon tap after a rebuild opens the tip.
    */
   private boolean isShow=false;
   private TextView tv_noactshow,tv_tip; 
   /**
    * Last questionnaire parsed without error; only setComplete writes or reads it.
    */
   private GlanUserQuestionnaireInfo dataInfo;
   
   @Override
   public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
   	rootView = inflater.inflate(R.layout.sleepscale_two_fragment, container, false);
   	setBottomTitleView();
   	initView();
   	return rootView;
   }

   /**
    * Language 0 picks the _zh title drawable, 1 the _ja one, and any other value the _en one.
    */
   private void setBottomTitleView() {
       iv_bottomtitle_two = rootView.findViewById(R.id.iv_jl_bottomtitle);
       int language = ToolsUtils.getLanguage(getActivity());
       if(language==0) {
       	iv_bottomtitle_two.setImageResource(R.drawable.icon_sleepscale_questionbottomtile_zh);
       }else if(language==1) {
       	iv_bottomtitle_two.setImageResource(R.drawable.icon_sleepscale_questionbottomtile_ja);
       }else {
       	iv_bottomtitle_two.setImageResource(R.drawable.icon_sleepscale_questionbottomtile_en);
       }
	}

	/**
	 * setBottomTitleView is not repeated here, so the title image keeps the language chosen when
	 * the view was created.
	 */
	@Override
   public void onHiddenChanged(boolean hidden) {
	  super.onHiddenChanged(hidden);
	  if(!hidden) {
	  	   initView();
	  }
   }

   private void initView() {
	  noactView=rootView.findViewById(R.id.layout_jl_noactcontent);
	  actView=rootView.findViewById(R.id.layout_jl_content);
	  tv_noactshow=rootView.findViewById(R.id.tv_noactshow);
	  iv_bottomView=rootView.findViewById(R.id.iv_jl_bottomimg);
	  pager=rootView.findViewById(R.id.Conclusionview_pager);
	  // Replaces the inflater field with one from the activity; setComplete uses it to inflate
	  // both pager pages.
	  inflater = LayoutInflater.from(getActivity());
	  tv_tip=rootView.findViewById(R.id.tv_conclusion_tip);
	  tip_layout=rootView.findViewById(R.id.layout_bg_tip);
	  iv_tip=rootView.findViewById(R.id.iv_conclusion_pager1_tip);
	  setView();
   }
   
   //设置显示
   private void setView() {
	  //设置tip提示语
   	  tv_tip.setVisibility(View.GONE);
   	  tip_layout.setVisibility(View.GONE);
   	  iv_tip.setVisibility(View.GONE);
   	  // Toggle state is reset together with the hidden views so it matches what is on screen.
   	  isShow=false;
   	  tip_layout.setOnClickListener(this);
   	  iv_tip.setOnClickListener(this);
   	  // isComplete is a static flag on the activity, read fresh on every rebuild, so completing
   	  // the questionnaire while hidden takes effect on the next show.
   	  if(MainSleepScaleQuestionActivity.isComplete) {
   		  setComplete();
      }else {
    	  setNoComplete();
      }
   	 	
   }
   
   //设置没有完成问卷的显示
   private void setNoComplete() {
      // The tip icon belongs to the results pages, so it is hidden while there are no results.
      iv_tip.setVisibility(View.GONE);
	  actView.setVisibility(View.GONE);
	  noactView.setVisibility(View.VISIBLE);
	  iv_bottomView.setVisibility(View.VISIBLE);
	  tv_noactshow.setVisibility(View.VISIBLE);
	   
   }
   
   //当问卷做完以后，设置结果的显示
   private void setComplete() {
	  // Pages, adapter and page listener are created anew on each call, and a new adapter replaces
	  // any earlier one.
	  iv_tip.setVisibility(View.VISIBLE);
	  if(viewList.size()>0) {
		 viewList.clear();
	  }
	  noactView.setVisibility(View.GONE);
	  iv_bottomView.setVisibility(View.GONE);
	  actView.setVisibility(View.VISIBLE);
   	  
	  View one = inflater.inflate(R.layout.layout_conclusion_pager1, null);
	  View two = inflater.inflate(R.layout.layout_conclusion_pager2, null);
	  viewList.add(one);
	  viewList.add(two);
	  viewAdapter = new MyViewPagerAdapter(viewList);
	  pager.setAdapter(viewAdapter);
	  
	  //页数
	  ProgressBar pBar=rootView .findViewById(R.id.pb_tow_progressbar);
	  TextView tv_bottom=rootView.findViewById(R.id.tv_two_bottom); 
	  // The pager opens on page 1 of 2 (max 2, progress 1); onPageSelected keeps both in step,
	  // e.g. position 1 gives text 2/2 and progress 2.
	  tv_bottom.setText("1/2");
	  pBar.setMax(2);
	  pBar.setSecondaryProgress(0);
	  pBar.setProgress(1);
	  //下一步
	  LinearLayout layout_next=(LinearLayout) two.findViewById(R.id.layout_sleepscale_conslusion_next);
	  // The next button lives on page two, so it can only be reached after swiping.
	  layout_next.setOnClickListener(this);
	  //页面切换监听
	  pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			tv_bottom.setText((position+1)+"/"+2);
			pBar.setProgress(position+1);
			// On page two the next button shows only when isFirstComplete is true and the tip icon
			// and text are hidden; back on page one only the icon is shown again.
			if(position==1) {
				if(MainSleepScaleQuestionActivity.isFirstComplete) {
					layout_next.setVisibility(View.VISIBLE);
				}else {
					layout_next.setVisibility(View.GONE);
				}
				iv_tip.setVisibility(View.GONE);
				tv_tip.setVisibility(View.GONE);
			}else {
				iv_tip.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	});
	  
	  
      //获取第一页的资源

      TextView first_id=one.findViewById(R.id.tv_conclusionpager1_id); 
	  TextView  first_name=one.findViewById(R.id.tv_conclusionpager1_name);
	  TextView  first_age=one.findViewById(R.id.tv_conclusionpager1_age); 
	  TextView  first_bmi=one.findViewById(R.id.tv_conclusionpager1_bmi);
	  TextView  first_bmitext=one.findViewById(R.id.tv_conclusionpager1_bmitext); 
	  ImageView icon_sex=one.findViewById(R.id.iv_conclusionpager1_icon); 
	  CreditScoreView credit_view=one.findViewById(R.id.creditView_conclusion_pager1);
	  
	  //获取第二页的资源
	  TextView tv_content=two.findViewById(R.id.tv_conclusion_pager2_content);
	  
      /**
       * 封装数据
       */
      String json=BleApplication.getApplication().getSleepscaleJson();
      // With no stored JSON, the page fields keep their layout defaults.
      if(json!=null) {
    	  Gson gson=new Gson();
    	  try {
			    // Any exception in this block, such as a parse error or a score string that is
			    // null or not numeric, jumps to the catch below.
			    GlanUserQuestionnaireInfo data=gson.fromJson(json, new TypeToken<GlanUserQuestionnaireInfo>() {}.getType());
    		    if(data!=null) {
    		    	//报告编号
    		    	dataInfo=data;
    		    	first_id.setText(getResources().getString(R.string.sleepscale_conclusion_baogaoid)+dataInfo.getReportNo());
    		    	//性别
    		    	if(dataInfo.getGender().equals("0")) {
    					// Gender string 0 selects the famale icon; any other value selects the
    					// male icon.
    					icon_sex.setImageResource(R.drawable.icon_famale_select);
    				}else {
    					icon_sex.setImageResource(R.drawable.icon_male_select);
    				}
    		    	//姓名
    		    	first_name.setText(dataInfo.getNickName());
    		    	//年龄
    		    	first_age.setText(dataInfo.getAge()+getResources().getString(R.string.sleepscale_age_ali));
    		    	//bmi
    		    	first_bmi.setText(dataInfo.getBmi()+"");
    		    	//bmi文本
    		    	first_bmitext.setText(dataInfo.getBmiText()+"");
    		    	//成绩
    		    	float[] scores=new float[] {Float.parseFloat(dataInfo.getSleepChaos())+1,
    		    			                    Float.parseFloat(dataInfo.getSleepContinuity())+1,
    		    			                    Float.parseFloat(dataInfo.getSleepDownTime())+1,
    		    			                    Float.parseFloat(dataInfo.getSleepEfficiency())+1,
    		    			                    Float.parseFloat(dataInfo.getSleepQuality())+1};
    		    	// Each score string is parsed and raised by one before charting, e.g. 2
    		    	// becomes 3.0, in the order chaos, continuity, down time, efficiency, quality.
    		    	credit_view.setData(scores);
    		    	//结论
    		    	tv_content.setText(dataInfo.getConclusion());
    		    }
		} catch (Exception e) {
		    // Failures are only logged, and fields set before the exception keep their new values.
		    e.printStackTrace();
		}
      }
   }

   
   /**
    * 点击事件
    */
   @Override
   public void onClick(View v) {
	   // Dispatches on view id because the tip icon, the tip backdrop and the next button share
	   // this listener.
	   int id = v.getId();
	   if (id == R.id.iv_conclusion_pager1_tip) {
	    	 // The icon toggles the tip text and backdrop together and flips isShow to match.
	    	 if(isShow==false) {
		    		isShow=true;
		    		tv_tip.setVisibility(View.VISIBLE);
		    		tip_layout.setVisibility(View.VISIBLE);
		    	}else {
		    		isShow=false;
		    		tv_tip.setVisibility(View.GONE);
		    	    tip_layout.setVisibility(View.GONE);
		    	}
	   } else if (id == R.id.layout_bg_tip) {
	    		// Tapping the backdrop always closes the tip, whatever isShow was.
	    		isShow=false;
		    	tv_tip.setVisibility(View.GONE);
		    	tip_layout.setVisibility(View.GONE);
	   } else if (id == R.id.layout_sleepscale_conslusion_next) {
	    	 //发送切换页面广播
			Intent intent1=new Intent();
    		// Sent through the application context to whatever receiver is registered for this
    		// action.
    		intent1.setAction(MainSleepScaleQuestionActivity.CHANGE_FRAGMENT2_ACTION);
    		getActivity().getApplicationContext().sendBroadcast(intent1);
	   }
   }
}
