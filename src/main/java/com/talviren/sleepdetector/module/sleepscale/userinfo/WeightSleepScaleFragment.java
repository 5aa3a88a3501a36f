/*
 * Lets the user pick a body weight on a scrolling HeightView ruler and hands it back to
 * UpUserInfoActivity through broadcasts. onCreateView reads the shared sexFlag and calls initView,
 * which sets the sex icon, puts the ruler and label at mSelect and wires up the ruler and buttons.
 * onHiddenChanged repeats this each time the fragment is shown again, so a sex change made on
 * another page shows up here.
 */
package com.talviren.sleepdetector.module.sleepscale.userinfo;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.module.sleepscale.UpUserInfoActivity;
import com.talviren.sleepdetector.module.sleepscale.ui.HeightView;
import com.talviren.sleepdetector.utils.DpToPxUtils;

public class WeightSleepScaleFragment  extends Fragment{
	private Handler mHandler = new Handler();
	private Dialog loadingDailog;
	/**
	 * Parsed from UpUserInfoActivity.sexFlag; 0 picks the female icon and any other value picks
	 * the male icon.
	 */
	private int SEX_SELECT = 0;
	private ImageView iv_sex;
	private int AGE_SELECT = 0;
	private TextView tv_weight_show;
	/**
	 * Starts at 38 and then holds the last value the ruler reported, so re-running initView keeps
	 * the user's pick instead of going back to 38.
	 */
	private int mSelect = 38;
	private HeightView weightView;
	private boolean	isRunning = false;
	
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_sleepscale_weight,null);
		
		// A sexFlag that is not a decimal integer makes parseInt throw NumberFormatException here,
		// before any view is set up.
		SEX_SELECT = Integer.parseInt(UpUserInfoActivity.sexFlag);
		
		initView(view);
		return view;
	}

	private void initView(View view) {
		weightView = (HeightView) view.findViewById(R.id.sleepscale_weightview);
		tv_weight_show = (TextView) view.findViewById(R.id.tv_weight_number);
		iv_sex = (ImageView) view.findViewById( R.id.iv_weight_sex);
		
		if(SEX_SELECT == 0){
			iv_sex.setImageResource( R.drawable.icon_famale_select);
		}else{
			iv_sex.setImageResource( R.drawable.icon_male_select);
		}
		
		tv_weight_show.setText(mSelect+""+getResources().getString(R.string.sleepscale_weight_ali));
		weightView.setCurrentLine(mSelect);
		
		// Each ruler move rewrites both the label and mSelect, and startFragment later sends
		// mSelect.
		weightView.setOnItemChangedListener(new HeightView.OnItemChangedListener() {
			
			@Override
			public void onItemChanged(int currentLine, int height) {
				tv_weight_show.setText(""+height+getResources().getString(R.string.sleepscale_weight_ali));
				mSelect = height;
			}
		});
		view.findViewById( R.id.btn_weight_next ).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View clickedView ) {
				startFragment();
			}
		} );
		
		view.findViewById( R.id.imgbtn_weight_back ).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick( View clickedView ) {
				Intent intent = new Intent();
				intent.setAction(UpUserInfoActivity.OPEN_6);
				getActivity().getApplicationContext().sendBroadcast( intent );
			}
		} );
	}
	
	@Override
	public void onActivityCreated( Bundle bundle ) {
		super.onActivityCreated( bundle );
	}
	
	/**
	 * The weight travels as a string extra on an OPEN_3 broadcast sent through the application
	 * context, for example "38" when the ruler was never moved.
	 */
	protected void startFragment() {
		Intent intent = new Intent();
		intent.putExtra("weight", mSelect+"");
		intent.setAction(UpUserInfoActivity.OPEN_3);
		getActivity().getApplicationContext().sendBroadcast(intent);
	}
	
	/**
	 * The loading dialog is built on the first call and reused on later ones.
	 */
	protected void showDialog() {
		if (loadingDailog == null) {
			loadingDailog = DpToPxUtils.getLoadingDialog(getActivity(), "");
		}
		loadingDailog.setCanceledOnTouchOutside(false);
		loadingDailog.show();
	}

	@Override
	public void onHiddenChanged( boolean hidden ) {
		super.onHiddenChanged( hidden);
		if(hidden){
			isRunning = false;
		}else{
			isRunning = false;
			// Sex is read again before initView rebinds the icon, label, ruler position and
			// listeners on the same view.
			SEX_SELECT = Integer.parseInt(UpUserInfoActivity.sexFlag);
			initView(view);
		}
	}

}
