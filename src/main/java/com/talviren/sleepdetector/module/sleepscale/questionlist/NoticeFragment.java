/*
 * Shows the last questionnaire screen: content text when MainSleepScaleQuestionActivity.isComplete
 * is true, otherwise a placeholder text with a different bottom image. onCreateView and every
 * un-hide call initView, which re-reads the language and both static flags, so each show reflects
 * their current values. The complete button broadcasts CHANGE_COMPLETE_ACTION through the
 * application context.
 */
package com.talviren.sleepdetector.module.sleepscale.questionlist;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.module.sleepscale.MainSleepScaleQuestionActivity;
import com.talviren.sleepdetector.utils.ToolsUtils;

public class NoticeFragment extends Fragment{
    private TextView tv_content,tv_noact;
    private ImageView img_show,iv_bottomtitle_two;
	View rootView;
	
	  @Override
      public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
      	rootView = inflater.inflate(R.layout.sleepscale_four_fragment, container, false);
      	initView();
      	return rootView;
      }

	  @Override
      public void onHiddenChanged(boolean hidden) {
		  super.onHiddenChanged(hidden);
		  if(!hidden) {
		  	  initView();
		  }
      }
       
	  /**
	   * Runs on every show, so the title is reset by language each time: 0 picks _zh, 1 _ja,
	   * anything else _en.
	   */
	  private void initView() {
		     iv_bottomtitle_two = rootView.findViewById(R.id.iv_jy_bottomtitle);
		     int language = ToolsUtils.getLanguage(getActivity());
		     if(language==0) {
		    	 iv_bottomtitle_two.setImageResource(R.drawable.icon_sleepscale_questionbottomtile_zh);
		     }else if(language==1) {
		     	 iv_bottomtitle_two.setImageResource(R.drawable.icon_sleepscale_questionbottomtile_ja);
		     }else {
		     	 iv_bottomtitle_two.setImageResource(R.drawable.icon_sleepscale_questionbottomtile_en);
		     }
		     tv_content=(TextView) rootView.findViewById(R.id.tv_notive_content);
		     tv_noact=(TextView)rootView.findViewById(R.id.tv_noact_content);
		     img_show=(ImageView)rootView.findViewById(R.id.iv_jy_bottomimg);
		     Button button=(Button) rootView.findViewById(R.id.btn_notice_complete);
		     // Each rebuild sets a new listener that replaces the previous one, so one tap sends
		     // one broadcast.
		     button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//发送完成广播
		    		Intent intent=new Intent();
		    		intent.setAction(MainSleepScaleQuestionActivity.CHANGE_COMPLETE_ACTION);
		    		getActivity().getApplicationContext().sendBroadcast(intent);
				}
			});
		    if(MainSleepScaleQuestionActivity.isComplete) {
		        // The button appears only when both isComplete and isFirstComplete are true; every
		        // other combination hides it.
		        if(MainSleepScaleQuestionActivity.isFirstComplete) {
		        	button.setVisibility(View.VISIBLE);
		        }else {
		        	button.setVisibility(View.GONE);
		        }
		    	tv_content.setVisibility(View.VISIBLE);
		    	tv_noact.setVisibility(View.GONE);
		    	((ImageView)(rootView.findViewById(R.id.iv_jy_bottomimg))).setImageResource(R.drawable.icon_sleepscale_jyselect);
		    	ProgressBar pBar=rootView .findViewById(R.id.pb_four_progressbar);  
		    	// Max 1 with progress 1 fills the bar for this single page, matching the 1/1 text.
		    	pBar.setMax(1);
		    	pBar.setProgress(1);
		    	TextView tv_bottom=rootView .findViewById(R.id.tv_four_bottom); 
		    	tv_bottom.setText("1/1");
		    }else {
		    	tv_content.setVisibility(View.GONE);	
		    	button.setVisibility(View.GONE);
		    	tv_noact.setVisibility(View.VISIBLE);
		    	((ImageView)(rootView.findViewById(R.id.iv_jy_bottomimg))).setImageResource(R.drawable.icon_sleepscale_jynoselect);
		    }
	  }
}
