/*
 * Asks for the user's sex with two icons. Tapping one sets SEX_SELECT (0 female, 1 male), switches
 * both icons to their select or noselect drawables, and colours the chosen label blue and the
 * other label title black. Next broadcasts the choice as the string "sex" under OPEN_1 through the
 * application context; this step wires no Back action.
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

public class SexSleepScaleFragment extends Fragment implements View.OnClickListener {

	private TextView tv_famale, tv_male;
	private ImageView iv_famale, iv_male;
	/**
	 * 0 is female and 1 is male, the same convention the age and height steps use when reading
	 * sexFlag; it starts at 0, so Next without a tap sends "0".
	 */
	private int SEX_SELECT = 0;
	private Button btn_next;
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_sleepscale_sex, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		btn_next = (Button) view.findViewById(R.id.btn_sex_next);
		btn_next.setOnClickListener(this);
		iv_famale = (ImageView) view.findViewById(R.id.iv_sex_famale);
		iv_male = (ImageView) view.findViewById(R.id.iv_sex_male);
		tv_famale = (TextView) view.findViewById(R.id.tv_sexfamale);
		tv_male = (TextView) view.findViewById(R.id.tv_sexmale);
		iv_famale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both icons and both labels are set on each tap, so the pair always shows one
				// selection whatever was displayed before.
				SEX_SELECT = 0;
				iv_famale.setImageResource(R.drawable.icon_famale_select);
				iv_male.setImageResource(R.drawable.icon_male_noselect);
				tv_famale.setTextColor(getResources().getColor(
						R.color.sleepscale_color_blue));
				tv_male.setTextColor(getResources().getColor(
						R.color.sleepscale_color_titleblack));
			}
		});
		iv_male.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SEX_SELECT = 1;
				iv_famale.setImageResource(R.drawable.icon_famale_noselect);
				iv_male.setImageResource(R.drawable.icon_male_select);
				tv_male.setTextColor(getResources().getColor(
						R.color.sleepscale_color_blue));
				tv_famale.setTextColor(getResources().getColor(
						R.color.sleepscale_color_titleblack));
			}
		});
	}

	protected void startFragment() {
		// The action is passed to the Intent constructor here, which has the same effect as the
		// setAction call used in the other steps.
		Intent intent = new Intent(UpUserInfoActivity.OPEN_1);
		intent.putExtra("sex", SEX_SELECT+"");
		getActivity().getApplicationContext().sendBroadcast(intent);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Nothing is refreshed when the fragment is shown again; SEX_SELECT and the icons keep
		// their last state.
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sex_next:
			startFragment();
			break;

		default:
			break;
		}
	}
}
