/*
 * Collects the user's height on a HeightView ruler that starts at 146, shows the chosen value with
 * its unit text, and shows the female or male icon from UpUserInfoActivity.sexFlag. The ruler's
 * change callback keeps mSelect current. Next broadcasts it as "hight" under OPEN_4 and Back
 * broadcasts OPEN_7, both through the application context. Showing the fragment again after it was
 * hidden rebinds the whole view and puts the ruler back on the last chosen height.
 */
package com.talviren.sleepdetector.module.sleepscale.userinfo;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.module.sleepscale.UpUserInfoActivity;
import com.talviren.sleepdetector.module.sleepscale.ui.HeightView;
import com.talviren.sleepdetector.utils.DpToPxUtils;

public class HightSleepScaleFragment extends Fragment {
	private HeightView hightView;
	private ImageView iv_sex;
	private Dialog loadingDailog;
	private int SEX_SELECT = 0;//性别选择
	/**
	 * Last height picked on the ruler; it survives hide/show because initView positions the ruler
	 * from it.
	 */
	private int mSelect=146;
	private TextView tv_hight_show;
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_sleepscale_high, null);
		SEX_SELECT=Integer.parseInt(UpUserInfoActivity.sexFlag);//初始化性别选择(0为女性)
		initView(view);
		return view;
	}

	private void initView(View view) {
		hightView=(HeightView)view.findViewById(R.id.sleepscale_hightview);
		hightView.setCurrentLine(mSelect);
		iv_sex=(ImageView)view.findViewById(R.id.iv_hight_sex);
		if(SEX_SELECT==0){
			iv_sex.setImageResource(R.drawable.icon_famale_select);
		}else{
			iv_sex.setImageResource(R.drawable.icon_male_select);
		}
		tv_hight_show=(TextView)view.findViewById(R.id.tv_hight_number);
		// The label is set from mSelect directly, so after a re-show it matches the restored ruler
		// position before any scroll happens.
		tv_hight_show.setText(mSelect+getResources().getString(R.string.sleepscale_hight_ali));
		hightView.setOnItemChangedListener(new HeightView.OnItemChangedListener() {
			
			@Override
			public void onItemChanged(int index, int maxValue) {
				tv_hight_show.setText(maxValue+getResources().getString(R.string.sleepscale_hight_ali));
				// Only maxValue is stored and index is ignored, so the ruler's reported value is
				// taken as the height itself.
				mSelect=maxValue;
			}
		});
		view.findViewById(R.id.btn_high_next).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startFragment();
			}
		});
		view.findViewById(R.id.imgbtn_high_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent k=new Intent();
				k.setAction(UpUserInfoActivity.OPEN_7);
				getActivity().getApplicationContext().sendBroadcast(k);
			}
		});
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	protected void startFragment(){
    	Intent intent = new Intent();
    	// The height is sent as a decimal string under the key "hight".
    	intent.putExtra("hight", mSelect+"");
    	intent.setAction(UpUserInfoActivity.OPEN_4);
    	getActivity().getApplicationContext().sendBroadcast(intent);
    }
	protected void showDialog() {
		// The loading dialog is built once and reused on later calls.
		if (loadingDailog == null) {
			loadingDailog = DpToPxUtils.getLoadingDialog(getActivity(), "");
		}
		loadingDailog.setCanceledOnTouchOutside(false);
		loadingDailog.show();
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// Rereads sexFlag so the icon follows a sex choice changed while this page was hidden
			// (0 is female).
			SEX_SELECT=Integer.parseInt(UpUserInfoActivity.sexFlag);//初始化性别选择(0为女性)
			initView(view);
		}
	}
}
