/*
 * Collects the user's age for the sleep-scale profile: a picker of ages 1 to 99 drives mSelected
 * and the label beside it, and the sex chosen earlier is read from UpUserInfoActivity.sexFlag to
 * choose the icon. Moving between steps goes through broadcasts on the application context: Next
 * sends the age under OPEN_2 and Back sends OPEN_5. Each time the fragment is shown again after
 * being hidden, the view is rebound and the picker rebuilt, so the sex icon follows any change and
 * the picker returns to the last chosen age.
 */
package com.talviren.sleepdetector.module.sleepscale.userinfo;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.module.sleepscale.UpUserInfoActivity;
import com.talviren.sleepdetector.module.sleepscale.ui.PickerScrollView;
import com.talviren.sleepdetector.module.sleepscale.ui.Pickers;

import java.util.ArrayList;
import java.util.List;

public class AgeSleepScaleFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Age in years, kept across hide/show; 25 is the starting value, and the picker index is
	 * always this minus one.
	 */
	private int mSelected = 25;
	private PickerScrollView pickerscrlllview;
	private List<Pickers> list;
	private TextView tv_ageshow;
	private int SEX_SELECT = 0;
	private ImageView iv_sex;
	Button btn_next;
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_sleepscale_age, null);
		// sexFlag is a string in which "0" means female and any other number means male; a
		// non-numeric or null value makes parseInt throw here.
		SEX_SELECT=Integer.parseInt(UpUserInfoActivity.sexFlag);//初始化性别选择(0为女性)
		initView(view);
		initData();
		return view;
	}

	private void initData() {
		list = new ArrayList<Pickers>();
		// Builds 99 entries whose shown and stored text are both "1" to "99", so index i holds age
		// i+1; for example, mSelected 25 selects index 24, which is labelled "25".
		for (int i = 0; i < 99; i++) {
			list.add(new Pickers((i + 1) + "", (i + 1) + ""));
		}
		pickerscrlllview.setData(list);
		pickerscrlllview.setSelected(mSelected - 1);
	}

	private void initView(View view) {
		btn_next=(Button)view.findViewById(R.id.btn_age_next);
		btn_next.setOnClickListener(this);
		view.findViewById(R.id.imgbtn_age_back).setOnClickListener(this);
		tv_ageshow=(TextView)view.findViewById(R.id.tv_age_number);
		tv_ageshow.setText(mSelected+getResources().getString(R.string.sleepscale_age_ali));
		iv_sex=(ImageView)view.findViewById(R.id.iv_age_sex);
		if(SEX_SELECT==0){
			iv_sex.setImageResource(R.drawable.icon_famale_select);
		}else{
			iv_sex.setImageResource(R.drawable.icon_male_select);
		}
		pickerscrlllview=(PickerScrollView)view.findViewById(R.id.pickerscrlllview);
		pickerscrlllview.setOnSelectListener(pickerListener);
	}
	// 选中回调
		PickerScrollView.onSelectListener pickerListener = new PickerScrollView.onSelectListener() {

			@Override
			public void onSelect(Pickers pickers) {
				try {
					// A label that does not parse leaves mSelected at its previous value, while
					// the text below still shows the label.
					mSelected = Integer.parseInt(pickers.getShowConetnt());

				} catch (Exception e) {
					e.printStackTrace();
				}
				tv_ageshow.setText(pickers.getShowConetnt()+getResources().getString(R.string.sleepscale_age_ali));
			}
		};
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	protected void startFragment(){
    	Intent intent = new Intent();
    	// The age is sent as a decimal string under the key "age".
    	intent.putExtra("age", mSelected+"");
    	intent.setAction(UpUserInfoActivity.OPEN_2);
    	getActivity().getApplicationContext().sendBroadcast(intent);
    }
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			SEX_SELECT=Integer.parseInt(UpUserInfoActivity.sexFlag);//初始化性别选择(0为女性)
			initView(view);
			initData();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_age_next:
			startFragment();
			break;
		case R.id.imgbtn_age_back:
			Intent k=new Intent();
			k.setAction(UpUserInfoActivity.OPEN_5);
			getActivity().getApplicationContext().sendBroadcast(k);
			break;
		}
	}
}
