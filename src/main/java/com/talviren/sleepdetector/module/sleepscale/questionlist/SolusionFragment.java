/*
 * Shows the sleep-scale result pages in a ViewPager: the first page is a circular fitness score
 * and the later pages show a solution text taken from questionnaire JSON cached in the
 * application. Each time the fragment is created or shown again, initView looks up the views and
 * picks the bottom title image by language. It then reads the static completion flag in
 * MainSleepScaleQuestionActivity and either shows a placeholder or rebuilds every page through
 * setComleteView and setCacheData. A page listener keeps a "page/total" label, a progress bar and
 * the header title in step with the pager, and the last page can broadcast a fragment-change
 * action.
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
import com.talviren.sleepdetector.module.sleepscale.ui.CircleProgressView;
import com.talviren.sleepdetector.module.sleepscale.ui.SolusionViewPagerAdapter;
import com.talviren.sleepdetector.utils.ToolsUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SolusionFragment extends Fragment {
	/**
	 * Inflated once in onCreateView; every lookup in initView and setComleteView searches it, so
	 * those methods need onCreateView to have run first.
	 */
	View rootView;
	private ViewPager pager;
	private PagerAdapter viewAdapter;
	private ProgressBar pBar;
	/**
	 * Total page count, used as the bottom label's denominator and as the progress bar maximum;
	 * the page listener reads it, and nothing resets it before a rebuild, so it keeps its last
	 * value until a non-empty solution sets it again.
	 */
	int countMax=2;
	/**
	 * Pages in pager order, handed to the adapter; it is cleared at the start of each
	 * completed-view rebuild so that pages from an earlier pass are not appended a second time.
	 */
	private List<View> viewList = new ArrayList<View>();
	private TextView tv_bottom;
	/**
	 * Assigned in setComleteView just before setCacheData, which inflates every page with it.
	 */
	private LayoutInflater inflater ;
	/**
	 * Last parsed questionnaire; set only when the cached JSON parses to a non-null object.
	 */
	private GlanUserQuestionnaireInfo datainfo;
    private View noactView,actView;
    private TextView tv_title1;
    /**
     * Refers to the next-button container of whichever page was wired last, which is the one whose
     * click sends the change broadcast.
     */
    LinearLayout layout_next;
    private ImageView iv_show,iv_bottomtitle_two;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sleepscale_three_fragment, container,
				false);
		// Runs after inflation because initView looks up children of rootView.
		initView();
		return rootView;
	}
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	// Becoming visible again re-reads the completion flag and the cache, so results finished
    	// while the fragment was hidden appear without recreating it.
    	if(!hidden){
    		initView();
    	}
    }
    /**
     * 初始化View相关
     */
    private void initView(){
    	noactView=rootView.findViewById(R.id.layout_fa_noactcontent);
        actView=rootView.findViewById(R.id.layout_fa_content);
        tv_title1=(TextView)rootView.findViewById(R.id.tv_solusion_title1);
        iv_bottomtitle_two=(ImageView)rootView.findViewById(R.id.iv_fa_bottomtitle);
        iv_show=(ImageView)rootView.findViewById(R.id.iv_fa_bottomimg);
        // The language image is set before the content branch, so it is refreshed on both the
        // complete and the incomplete path.
        setBottomViewChange();
        setContentView();
    	
    }
    /**
     * 设置显示View
     */
    private void setContentView(){
		// A static flag on the activity decides the branch, and it is read again on every initView
		// call.
		if(MainSleepScaleQuestionActivity.isComplete){
			setComleteView();
		}else{
			setNoComleteView();
		}
    }

	private void setBottomViewChange(){
		// Id 0 selects the _zh drawable, 1 the _ja drawable, and every other value the _en
		// drawable.
		int languageid = ToolsUtils.getLanguage(getActivity());
		if(languageid == 0){
			iv_bottomtitle_two.setImageResource(R.drawable.icon_sleepscale_questionbottomtile_zh);
		}else if(languageid == 1){
			iv_bottomtitle_two.setImageResource(R.drawable.icon_sleepscale_questionbottomtile_ja);
		}else {
			iv_bottomtitle_two.setImageResource(R.drawable.icon_sleepscale_questionbottomtile_en);
		}
	}
    /**
     * 未完成前，显示内容
     */
    private void setNoComleteView(){
		// Hides the pager area and shows the placeholder content and bottom image; the pager and
		// its pages are left as they were.
		actView.setVisibility(View.GONE);
		noactView.setVisibility(View.VISIBLE);
		iv_show.setVisibility(View.VISIBLE);	
    }
    /**
     * 完成后 显示内容
     */
    private void setComleteView(){
		// Clearing first makes each rebuild start from an empty page list, however many times the
		// fragment is shown.
		if(viewList.size()>0){
			viewList.clear();
		}
		actView.setVisibility(View.VISIBLE);
		noactView.setVisibility(View.GONE);
		iv_show.setVisibility(View.GONE);	
		tv_title1.setText(getResources().getString(R.string.sleepscale_fitness_title2));
		// These lookups and the inflater must be in place before setCacheData, which writes to the
		// label, the progress bar and the pager.
		pager = (ViewPager)rootView.findViewById(R.id.Solusinview_pager);
		pBar=(ProgressBar)rootView.findViewById(R.id.pb_three_progressbar);
		tv_bottom = (TextView)rootView.findViewById(R.id.tv_three_bottom);
		inflater = LayoutInflater.from(getActivity());
		setCacheData();
    }
    /**
     * set cache data
     */
    private void setCacheData(){
    	String str=BleApplication.getApplication().getSleepscaleJson();
    	// With no cached JSON nothing is built or attached, so the pager keeps any adapter from an
    	// earlier pass.
    	if(str==null){
    		return;
    	}
		Gson gson = new Gson();
		// TypeToken supplies the target type for Gson; a malformed string throws and is caught at
		// the end of the method.
		Type userListType = new TypeToken<GlanUserQuestionnaireInfo>(){}.getType();
		GlanUserQuestionnaireInfo data=null;
		try {
			data=gson.fromJson(str,userListType);
			if(data!=null){
				datainfo=data;
			      //自定义页卡 
		        View view1 =inflater.inflate(R.layout.layout_solusion_pager1, null); 		        

				// Both of these pages are built once parsing succeeds: view1 holds the fitness
				// score and view2 the opening part of the solution.
				View view2=inflater.inflate(R.layout.layout_solusion_pager2, null);
		        viewList.add(view1);  
				viewList.add(view2);
				
				// An empty solution leaves just those two pages, and the label and progress bar
				// are not updated in that case, so they keep their earlier state.
				if(datainfo.getSolution().length()>0){
					// Line breaks are removed, then '*' splits the text into segments: segment 0
					// goes on view2 and the remaining segments are laid out two per extra page.
					// String.split drops trailing empty segments, so a solution made only of
					// asterisks gives an empty array and skips all page setup.
					String str1=datainfo.getSolution().replaceAll("\r|\n", "");
					String currentStr[] = str1.split("\\*") ;
					if(currentStr.length>0){
						// A single segment (no separator) gives the fixed two-page layout with the
						// whole solution on view2; that text comes from getSolution() directly, so
						// its line breaks are kept.
						if(currentStr.length==1){
							countMax=2;
							tv_bottom.setText("1/"+countMax);
							// The bar starts at 1 of countMax because the pager opens on its first
							// page.
							pBar.setMax(countMax);
							pBar.setSecondaryProgress(0);
							pBar.setProgress(1);
							
							TextView headtext1=(TextView)view2.findViewById(R.id.tv_solusion_pager2);
							headtext1.setText(datainfo.getSolution());
							layout_next=(LinearLayout)view2.findViewById(R.id.layout_sleepscale_solusion_next1);
							// The next button is shown only when the activity's isFirstComplete
							// flag is set; the click listener is attached either way.
							if(MainSleepScaleQuestionActivity.isFirstComplete){
								layout_next.setVisibility(View.VISIBLE);
							}else{
								layout_next.setVisibility(View.GONE);
							}
							layout_next.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View arg0) {
									final Intent i = new Intent();
									i.setAction(MainSleepScaleQuestionActivity.CHANGE_FRAGMENT3_ACTION);
									// The page switch is requested by broadcasting
									// CHANGE_FRAGMENT3_ACTION on the application context; this
									// fragment does no switching itself.
									getActivity().getApplicationContext().sendBroadcast(i);
								}						
							});	
						}else{
							TextView headtext1=(TextView)view2.findViewById(R.id.tv_solusion_pager2);
							headtext1.setText(currentStr[0]);
							// count is the remaining segments divided by two, rounded up. Example:
							// 6 segments leave 5 after view2; 5/2 is 2 and 2*2 < 5, so count
							// becomes 3 and countMax 5, giving extra pages with segments [1,2],
							// [3,4] and [5].
							int count=(currentStr.length-1)/2;
							if(count*2<currentStr.length-1){
								count=count+1;
							}
							countMax=2+count;
							tv_bottom.setText("1/"+countMax);
							pBar.setMax(countMax);
							pBar.setSecondaryProgress(0);
							pBar.setProgress(1);
							 // count 1 means 2 or 3 segments; the second text is filled only when
							 // a third segment exists.
							 if(count==1){
								//自定义页卡 
						        View view3 =inflater.inflate(R.layout.layout_solusion_pager3, null); 		
						        viewList.add(view3);  
								
						        TextView textcontent1=(TextView)view3.findViewById(R.id.tv_solusion_pager3_text1);
						        textcontent1.setText(currentStr[1]);
						        if(currentStr.length==3){
							        TextView textcontent2=(TextView)view3.findViewById(R.id.tv_solusion_pager3_text2);
							        textcontent2.setText(currentStr[2]);
						        }
						        // In the multi-segment layouts only the last extra page gets its
						        // next button wired; the next button on view2 is not touched on
						        // this path.
						        layout_next=(LinearLayout)view3.findViewById(R.id.layout_sleepscale_conslusion_next2);
								if(MainSleepScaleQuestionActivity.isFirstComplete){
									layout_next.setVisibility(View.VISIBLE);
								}else{
									layout_next.setVisibility(View.GONE);
								}
								layout_next.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View arg0) {
										final Intent i = new Intent();
										i.setAction(MainSleepScaleQuestionActivity.CHANGE_FRAGMENT3_ACTION);
										getActivity().getApplicationContext().sendBroadcast(i);
									}						
								});	
					        }else if(count==2){
								//自定义页卡 
						        View view3 =inflater.inflate(R.layout.layout_solusion_pager3, null); 		
						        View view4 =inflater.inflate(R.layout.layout_solusion_pager3, null); 	
						        viewList.add(view3);  
								viewList.add(view4);
						        											        
						        // count 2 means 4 or 5 segments: view3 takes segments 1 and 2, and
						        // view4 takes segment 3 plus segment 4 when there are five.
						        TextView textcontent11=(TextView)view3.findViewById(R.id.tv_solusion_pager3_text1);
						        textcontent11.setText(currentStr[1]);
						        TextView textcontent12=(TextView)view3.findViewById(R.id.tv_solusion_pager3_text2);
						        textcontent12.setText(currentStr[2]);
						        
						        TextView textcontent21=(TextView)view4.findViewById(R.id.tv_solusion_pager3_text1);
						        textcontent21.setText(currentStr[3]);
						        if(currentStr.length==5){
							        TextView textcontent22=(TextView)view4.findViewById(R.id.tv_solusion_pager3_text2);
							        textcontent22.setText(currentStr[4]);
						        }
						        layout_next=(LinearLayout)view4.findViewById(R.id.layout_sleepscale_conslusion_next2);
								if(MainSleepScaleQuestionActivity.isFirstComplete){
									layout_next.setVisibility(View.VISIBLE);
								}else{
									layout_next.setVisibility(View.GONE);
								}
								layout_next.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View arg0) {
										final Intent i = new Intent();
										i.setAction(MainSleepScaleQuestionActivity.CHANGE_FRAGMENT3_ACTION);
										getActivity().getApplicationContext().sendBroadcast(i);
									}						
								});	
					        }else if(count==3){
								//自定义页卡 
						        View view3 =inflater.inflate(R.layout.layout_solusion_pager3, null); 		
						        View view4 =inflater.inflate(R.layout.layout_solusion_pager3, null); 	
						        View view5 =inflater.inflate(R.layout.layout_solusion_pager3, null); 	
						        viewList.add(view3);  
								viewList.add(view4);
								viewList.add(view5);
						        											        
						        // count 3 means 6 or 7 segments; each page reads two consecutive
						        // segments, and only the last page's second slot depends on the
						        // length check.
						        TextView textcontent11=(TextView)view3.findViewById(R.id.tv_solusion_pager3_text1);
						        textcontent11.setText(currentStr[1]);
						        TextView textcontent12=(TextView)view3.findViewById(R.id.tv_solusion_pager3_text2);
						        textcontent12.setText(currentStr[2]);
						        
						        TextView textcontent21=(TextView)view4.findViewById(R.id.tv_solusion_pager3_text1);
						        textcontent21.setText(currentStr[3]);
						        TextView textcontent22=(TextView)view4.findViewById(R.id.tv_solusion_pager3_text2);
						        textcontent22.setText(currentStr[4]);
						        
						        TextView textcontent31=(TextView)view5.findViewById(R.id.tv_solusion_pager3_text1);
						        textcontent31.setText(currentStr[5]);
						        if(currentStr.length==7){
							        TextView textcontent32=(TextView)view5.findViewById(R.id.tv_solusion_pager3_text2);
							        textcontent32.setText(currentStr[6]);
						        }
						        layout_next=(LinearLayout)view5.findViewById(R.id.layout_sleepscale_conslusion_next2);
								if(MainSleepScaleQuestionActivity.isFirstComplete){
									layout_next.setVisibility(View.VISIBLE);
								}else{
									layout_next.setVisibility(View.GONE);
								}
								layout_next.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View arg0) {
										final Intent i = new Intent();
										i.setAction(MainSleepScaleQuestionActivity.CHANGE_FRAGMENT3_ACTION);
										getActivity().getApplicationContext().sendBroadcast(i);
									}						
								});	
					        }else if(count==4){
								//自定义页卡 
						        View view3 =inflater.inflate(R.layout.layout_solusion_pager3, null); 		
						        View view4 =inflater.inflate(R.layout.layout_solusion_pager3, null); 	
						        View view5 =inflater.inflate(R.layout.layout_solusion_pager3, null); 	
						        View view6 =inflater.inflate(R.layout.layout_solusion_pager3, null); 	
						        viewList.add(view3);  
								viewList.add(view4);
								viewList.add(view5);
								viewList.add(view6);
						        											        
						        // count 4 means 8 or 9 segments, filled in the same pairwise
						        // order, with segment 8 shown only when nine segments exist.
						        TextView textcontent11=(TextView)view3.findViewById(R.id.tv_solusion_pager3_text1);
						        textcontent11.setText(currentStr[1]);
						        TextView textcontent12=(TextView)view3.findViewById(R.id.tv_solusion_pager3_text2);
						        textcontent12.setText(currentStr[2]);
						        
						        TextView textcontent21=(TextView)view4.findViewById(R.id.tv_solusion_pager3_text1);
						        textcontent21.setText(currentStr[3]);
						        TextView textcontent22=(TextView)view4.findViewById(R.id.tv_solusion_pager3_text2);
						        textcontent22.setText(currentStr[4]);
						        
						        TextView textcontent31=(TextView)view5.findViewById(R.id.tv_solusion_pager3_text1);
						        textcontent31.setText(currentStr[5]);
						        TextView textcontent32=(TextView)view5.findViewById(R.id.tv_solusion_pager3_text2);
						        textcontent32.setText(currentStr[6]);
						        
						        TextView textcontent41=(TextView)view6.findViewById(R.id.tv_solusion_pager3_text1);
						        textcontent41.setText(currentStr[7]);
						        if(currentStr.length==9){
							        TextView textcontent42=(TextView)view6.findViewById(R.id.tv_solusion_pager3_text2);
							        textcontent42.setText(currentStr[8]);
						        }
						        layout_next=(LinearLayout)view6.findViewById(R.id.layout_sleepscale_conslusion_next2);
								if(MainSleepScaleQuestionActivity.isFirstComplete){
									layout_next.setVisibility(View.VISIBLE);
								}else{
									layout_next.setVisibility(View.GONE);
								}
								layout_next.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View arg0) {
										final Intent i = new Intent();
										i.setAction(MainSleepScaleQuestionActivity.CHANGE_FRAGMENT3_ACTION);
										getActivity().getApplicationContext().sendBroadcast(i);
									}						
								});	
					        }else if(count>5){
								// Above five extra pages a loop builds them generically: page p
								// shows segment 1+2p and, if it exists, segment 2+2p, and lastView
								// keeps the final page for the next button. Example: 13 segments
								// give count 6, and page 5 shows segments 11 and 12.
								View lastView=null;
								for(int p=0;p<count;p++){
									View pageView=inflater.inflate(R.layout.layout_solusion_pager3, null);
									viewList.add(pageView);
									TextView pageText1=(TextView)pageView.findViewById(R.id.tv_solusion_pager3_text1);
									pageText1.setText(currentStr[1+2*p]);
									if(2+2*p<currentStr.length){
										TextView pageText2=(TextView)pageView.findViewById(R.id.tv_solusion_pager3_text2);
										pageText2.setText(currentStr[2+2*p]);
									}
									lastView=pageView;
								}
								layout_next=(LinearLayout)lastView.findViewById(R.id.layout_sleepscale_conslusion_next2);
								if(MainSleepScaleQuestionActivity.isFirstComplete){
									layout_next.setVisibility(View.VISIBLE);
								}else{
									layout_next.setVisibility(View.GONE);
								}
								layout_next.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View arg0) {
										final Intent i = new Intent();
										i.setAction(MainSleepScaleQuestionActivity.CHANGE_FRAGMENT3_ACTION);
										getActivity().getApplicationContext().sendBroadcast(i);
									}						
								});	
					        }else if(count==5){
								//自定义页卡 
						        View view3 =inflater.inflate(R.layout.layout_solusion_pager3, null); 		
						        // count 5 means 10 or 11 segments; this branch is tested after
						        // count>5, but the conditions are exclusive, so the order of the
						        // chain does not change the result.
						        View view4 =inflater.inflate(R.layout.layout_solusion_pager3, null); 	
						        View view5 =inflater.inflate(R.layout.layout_solusion_pager3, null); 	
						        View view6 =inflater.inflate(R.layout.layout_solusion_pager3, null); 	
						        View view7 =inflater.inflate(R.layout.layout_solusion_pager3, null); 	
						        viewList.add(view3);  
								viewList.add(view4);
								viewList.add(view5);
								viewList.add(view6);
								viewList.add(view7);
						        											        
						        TextView textcontent11=(TextView)view3.findViewById(R.id.tv_solusion_pager3_text1);
						        textcontent11.setText(currentStr[1]);
						        TextView textcontent12=(TextView)view3.findViewById(R.id.tv_solusion_pager3_text2);
						        textcontent12.setText(currentStr[2]);
						        
						        TextView textcontent21=(TextView)view4.findViewById(R.id.tv_solusion_pager3_text1);
						        textcontent21.setText(currentStr[3]);
						        TextView textcontent22=(TextView)view4.findViewById(R.id.tv_solusion_pager3_text2);
						        textcontent22.setText(currentStr[4]);
						        
						        TextView textcontent31=(TextView)view5.findViewById(R.id.tv_solusion_pager3_text1);
						        textcontent31.setText(currentStr[5]);
						        TextView textcontent32=(TextView)view5.findViewById(R.id.tv_solusion_pager3_text2);
						        textcontent32.setText(currentStr[6]);
						        
						        TextView textcontent41=(TextView)view6.findViewById(R.id.tv_solusion_pager3_text1);
						        textcontent41.setText(currentStr[7]);
						        TextView textcontent42=(TextView)view6.findViewById(R.id.tv_solusion_pager3_text2);
						        textcontent42.setText(currentStr[8]);
						        
						        TextView textcontent51=(TextView)view7.findViewById(R.id.tv_solusion_pager3_text1);
						        textcontent51.setText(currentStr[9]);
						        if(currentStr.length==11){
							        TextView textcontent52=(TextView)view7.findViewById(R.id.tv_solusion_pager3_text2);
							        textcontent52.setText(currentStr[10]);
						        }
						        layout_next=(LinearLayout)view7.findViewById(R.id.layout_sleepscale_conslusion_next2);
								if(MainSleepScaleQuestionActivity.isFirstComplete){
									layout_next.setVisibility(View.VISIBLE);
								}else{
									layout_next.setVisibility(View.GONE);
								}
								layout_next.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View arg0) {
										final Intent i = new Intent();
										i.setAction(MainSleepScaleQuestionActivity.CHANGE_FRAGMENT3_ACTION);
										getActivity().getApplicationContext().sendBroadcast(i);
									}						
								});	
					        }
						}
						
					}
				}
				
				    
				  //给viewpager添加adapter  
				viewAdapter=new SolusionViewPagerAdapter(viewList);
				// The adapter is built from viewList after all pages are added, so pager order
				// matches list order: fitness page, first solution page, then the paired pages.
				pager.setAdapter(viewAdapter);  
				  //给ViewPager添加页面切换监听器  
				pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {				  
			        /** 
			         * 页面状态改变 
			         */  
			        @Override  
			        public void onPageScrollStateChanged(int arg0) {  
			        }  
			  
			        /** 
			         * 页面切换中   滑动中。。。。 
			         */  
			        @Override  
			        public void onPageScrolled(int arg0, float arg1, int arg2) {  
			        }  
			  
			        /** 
			         * 页面已经被切换 
			         */  
			        @Override  
			        public void onPageSelected(int arg0) {
			        	// Positions are 0-based, so position k shows k+1 of countMax and the bar
			        	// moves one step per page; only position 0 uses the fitness title.
			        	tv_bottom.setText((arg0+1)+"/"+countMax);
			        	pBar.setProgress(arg0+1);
			        	if(arg0==0){
			        		tv_title1.setText(getResources().getString(R.string.sleepscale_fitness_title2));
			        	}else{
			        		tv_title1.setText(getResources().getString(R.string.sleepscale_solusion_title2));
			        	}
			        }
					      
					    });  
				//page 1;  
				CircleProgressView circleProgressView= (CircleProgressView) view1.findViewById(R.id.circleView_solusion);  
				TextView textcontent= (TextView) view1.findViewById(R.id.tv_solusionpager1_fitnesstext);  
				// The circle uses a 0 to 100 scale and is set to the parsed fitness value, which
				// is also placed between two string resources to form the caption.
				circleProgressView.setMaxProgress(100) ;
				circleProgressView.setProgress(data.getFitness());  
				textcontent.setText(getResources().getString(R.string.sleepscale_solusion_pager1_textcontent1)+data.getFitness()+
						getResources().getString(R.string.sleepscale_solusion_pager1_textcontent2));     
			}
				
		} catch (Exception e) {
			// Any exception in parsing or page building is only printed; steps already done, such
			// as an attached adapter, stay in place.
			e.printStackTrace();
		}	
    }
}
