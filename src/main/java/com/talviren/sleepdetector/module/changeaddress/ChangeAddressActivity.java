/*
 * Lets the user pick a city from a sorted, searchable list, then saves the choice under
 * LOCATION_CITY and closes. City names and their pinyin come from two parallel string arrays.
 * filledData pairs them by index, gives each entry an index letter and passes the distinct letters
 * to the SideBar, and the list is then sorted with PinyinComparator. A header view holding
 * hot-city shortcuts and a location entry sits at row 0 of the ListView, so list clicks and
 * sidebar jumps shift positions by one. Each change in the search box filters the list again
 * through the adapter.
 */
package com.talviren.sleepdetector.module.changeaddress;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.utils.DpToPxUtils;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.utils.UtilSharedPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChangeAddressActivity extends ActivityBase implements View.OnClickListener {


	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private EditTextWithDel mEtCityName;

	/**
	 * Full sorted list of every city; filterData always filters from it and hands it back as is
	 * for empty input.
	 */
	private List<CitySortModel> SourceDateList;

	/**
	 * Parallel to pinyin_cityArr: entry i of one is a name and entry i of the other its pinyin, so
	 * pinyin_cityArr needs at least as many entries as this array.
	 */
	private String [] name_cityArr;
	private String [] pinyin_cityArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeaddress);
		initViews();
	}

	private void initViews() {

		mEtCityName = (EditTextWithDel) findViewById(R.id.et_search);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);

		findViewById(R.id.ibtn_changeaddress_back).
				setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// initEvents can run before setAdapter because its listeners only read adapter when a
		// touch, click or text change happens.
		initDatas();
		initEvents();
		setAdapter();
	}

	/**
	 * 数据初始化
	 */
	private void setAdapter() {
		name_cityArr = getResources().getStringArray(R.array.provinces);
		pinyin_cityArr = getResources().getStringArray(R.array.pinyin_city);

		// filledData must run after both arrays are loaded, since it reads pinyin_cityArr at each
		// index of the name array.
		SourceDateList = filledData(name_cityArr);

		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, new PinyinComparator());
		adapter = new SortAdapter(this, SourceDateList);
		// The header is added before setAdapter, which older Android versions require for
		// addHeaderView.
		sortListView.addHeaderView(initHeadView());
		sortListView.setAdapter(adapter);
	}

	/**
	 * 事件监听
	 */
	private void initEvents() {
		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no city has that letter; otherwise +1 skips the header, so a letter
				// whose first city is adapter item 0 selects list row 1.
				if (position != -1) {
					sortListView.setSelection(position + 1);
				}
			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the header, so list row n maps to adapter item n-1.
				if(position != 0){
					String name = ((CitySortModel) adapter.getItem(position - 1)).getName();
					getWeatherFromName(name);
				}
			}
		});
		//根据输入框输入值的改变来过滤搜索
		mEtCityName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * 切换到指定城市
	 */
	public void getWeatherFromName(String name) {

		// A leading lowercase "c" is dropped before saving, so "cAbc" is stored as "Abc"; any
		// other name is stored unchanged.
		if (name.startsWith("c"))
		{name = name.substring(1);}

		// The chosen city is kept for the weather and the picker closes; there is nothing to wait for.
		UtilSharedPreference.saveString(getApplicationContext(), "LOCATION_CITY", name);
		finish();
	}

	private void getWeatherFromLocation() {

		DpToPxUtils.getLoadingDialog(ChangeAddressActivity.this, "正在切换城市...").show();
		// Reads the coordinates saved under LOCATION_LAT and LOCATION_LON; the isEmpty checks need
		// both reads to return non-null strings.
		String latitude = UtilSharedPreference.getStringValue(getApplicationContext(), "LOCATION_LAT");
        String longitude = UtilSharedPreference.getStringValue(getApplicationContext(), "LOCATION_LON");
        if (!latitude.isEmpty() && !longitude.isEmpty()) {
        }
	}

	private void initDatas() {
		sideBar.setTextView(dialog);
	}

	private View initHeadView() {

		// Inflated with no parent, so the header root's layout parameters are not applied from a
		// parent.
		View view = getLayoutInflater().inflate(R.layout.headview, null);
		View demoView = view.findViewById(R.id.tv_demo);
		demoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d("20170922", "onItemClick: headView" );
			}
		});
		// The thirteen hot-city views and the location row all go to this activity's onClick.
		view.findViewById(R.id.tv_changeaddress_hot_1).setOnClickListener(this);
		view.findViewById(R.id.tv_changeaddress_hot_2).setOnClickListener(this);
		view.findViewById(R.id.tv_changeaddress_hot_3).setOnClickListener(this);
		view.findViewById(R.id.tv_changeaddress_hot_4).setOnClickListener(this);
		view.findViewById(R.id.tv_changeaddress_hot_5).setOnClickListener(this);
		view.findViewById(R.id.tv_changeaddress_hot_6).setOnClickListener(this);
		view.findViewById(R.id.tv_changeaddress_hot_7).setOnClickListener(this);
		view.findViewById(R.id.tv_changeaddress_hot_8).setOnClickListener(this);
		view.findViewById(R.id.tv_changeaddress_hot_9).setOnClickListener(this);
		view.findViewById(R.id.tv_changeaddress_hot_10).setOnClickListener(this);
		view.findViewById(R.id.tv_changeaddress_hot_11).setOnClickListener(this);
		view.findViewById(R.id.tv_changeaddress_hot_12).setOnClickListener(this);
		view.findViewById(R.id.tv_changeaddress_hot_13).setOnClickListener(this);
		view.findViewById(R.id.layout_changeaddress_location).setOnClickListener(this);

		return view;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr){
		List<CitySortModel> filterDateList = new ArrayList<CitySortModel>();

		if(TextUtils.isEmpty(filterStr)){
			// Empty input uses the source list itself rather than a copy, so the sort below
			// reorders SourceDateList in place.
			filterDateList = SourceDateList;
		}else{
			filterDateList.clear();
			for(CitySortModel sortModel : SourceDateList){
				String name = sortModel.getName();
				// A city matches when its name contains the input anywhere or its pinyin starts
				// with it, ignoring case; for example "bei" matches pinyin "beijing" but "jing"
				// does not.
				if((name.toUpperCase()).indexOf(filterStr.toString().toUpperCase()) != -1
						||(sortModel.getPinyin().toUpperCase()).startsWith(filterStr.toString().toUpperCase())){
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, new PinyinComparator());
		adapter.updateListView(filterDateList);
	}

	/**
	 * 为ListView填充数据
	 */
	private List<CitySortModel> filledData(String[] date){
		List<CitySortModel> mSortList = new ArrayList<CitySortModel>();
		List<String> copyList = new ArrayList<String>();

		for(int i=0; i<date.length; i++){
			CitySortModel sortModel = new CitySortModel();
			sortModel.setPinyin(pinyin_cityArr[i]);
			sortModel.setName(date[i]);

			//获取拼音的首字母作为ABCDE
			String sortString = pinyin_cityArr[i].substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase());

				// copyList keeps each letter once, so after sorting the sidebar shows every letter
				// once, from A to Z.
				if (!copyList.contains(sortString)){
					copyList.add(sortString);
				}
			}
			mSortList.add(sortModel);
		}

		// 根据a-z进行排序
		Collections.sort(copyList);
		sideBar.setIndexText(copyList);

		return mSortList;
	}


	@Override
	public void onClick(View v) {
		String name;
		// Each hot-city id maps to its string resource and takes the same save-and-close path as a
		// list pick; any other id is ignored.
		switch (v.getId()) {
			case R.id.layout_changeaddress_location:
				getWeatherFromLocation();
				break;
			case R.id.tv_changeaddress_hot_1:
				name = getResources().getString(R.string.text_change_beijing);
				getWeatherFromName(name);
				break;
			case R.id.tv_changeaddress_hot_2:
				name = getResources().getString(R.string.text_change_shanghai);
				getWeatherFromName(name);
				break;
			case R.id.tv_changeaddress_hot_3:
				name = getResources().getString(R.string.text_change_shenzhen);
				getWeatherFromName(name);
				break;
			case R.id.tv_changeaddress_hot_4:
				name = getResources().getString(R.string.text_change_guanzhou);
				getWeatherFromName(name);
				break;
			case R.id.tv_changeaddress_hot_5:
				name =getResources().getString(R.string.text_change_chongqing);
				getWeatherFromName(name);
				break;
			case R.id.tv_changeaddress_hot_6:
				name = getResources().getString(R.string.text_change_xiamen);
				getWeatherFromName(name);
				break;
			case R.id.tv_changeaddress_hot_7:
				name = getResources().getString(R.string.text_change_xian);
				getWeatherFromName(name);
				break;
			case R.id.tv_changeaddress_hot_8:
				name = getResources().getString(R.string.text_change_hanzhou);
				getWeatherFromName(name);
				break;
			case R.id.tv_changeaddress_hot_9:
				name = getResources().getString(R.string.text_change_shangsha);
				getWeatherFromName(name);
				break;
			case R.id.tv_changeaddress_hot_10:
				name = getResources().getString(R.string.text_change_shenyang);
				getWeatherFromName(name);
				break;
			case R.id.tv_changeaddress_hot_11:
				name = getResources().getString(R.string.text_change_tianjin);
				getWeatherFromName(name);
				break;
			case R.id.tv_changeaddress_hot_12:
				name = getResources().getString(R.string.text_change_zhuhai);
				getWeatherFromName(name);
				break;
			case R.id.tv_changeaddress_hot_13:
				name = getResources().getString(R.string.text_change_zhenzhou);
				getWeatherFromName(name);
				break;
		}
	}
}
