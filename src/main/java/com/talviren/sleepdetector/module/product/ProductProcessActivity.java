/*
 * Shows the product screen: a language-dependent picture and a list of menu entries, each opening
 * BaseH5Activity with the entry's name and url. getData first draws the JSON cached under
 * "extras_product", then asks DataHttpHelper for the menu and redraws only when the answer differs
 * from that cache. resovlJson parses the JSON, replaces the adapter and click handler, and writes
 * the string back to the cache. initWidget runs before both, so the RecyclerView already has its
 * layout manager.
 */
package com.talviren.sleepdetector.module.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.adapter.MenuAdapter;
import com.talviren.sleepdetector.httplib.dto.MenuBean;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.DataHttpHelper;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.httplib.utils.ConditionsUtils;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.module.BaseH5Activity;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.talviren.sleepdetector.utils.WindowUtils;
import com.talviren.sleepdetector.view.OnItemClickListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ProductProcessActivity extends ActivityBase {
	
	protected static final String TAG = ProductProcessActivity.class.getSimpleName();
	
	@BindView(R.id.titleTv)
	TextView titleView;

	@BindView(R.id.recyclerView)
	RecyclerView recyclerView;
	private MenuAdapter adapter;
	/**
	 * Starts empty so initWidget can attach an adapter before any data arrives; resovlJson
	 * replaces it with each parsed list.
	 */
	private List<MenuBean.MenusEntity> menus = new ArrayList<>();
	private ImageView iv_pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowUtils.setTranslucentWindow(this);
		setContentView(R.layout.activity_product_process);
		ButterKnife.bind(this);
		// initWidget must follow ButterKnife.bind, since it uses titleView and recyclerView, and
		// precede getData, which replaces the adapter on recyclerView.
		initWidget();
		getData();
	}
	private void getData() {
		final String helpValue=UtilSharedPreference.getStringValue(getApplicationContext(), 
				"extras_product");
		// With a cached menu, the last good list appears at once instead of waiting for the
		// network.
		if(!TextUtils.isEmpty(helpValue)){
			resovlJson(helpValue);
		}
		DataHttpHelper.getInstance().getMenu(1, new BaseHttpCallback<BaseResponse>(ProductProcessActivity.this,BaseResponse.class) {

			@Override
			public void onResultSuccess(Object str, BaseResponse t) {
				Logger.e(TAG, str.toString());
				// A response equal to the cached string means the list on screen is already
				// current, so it is not rebuilt.
				if(helpValue.equals(str.toString())){
					return;
				}
				resovlJson(str.toString());
			}

			@Override
			public void onResultFailure(Object str, BaseResponse t) {
				Logger.e(TAG, str.toString());
			}

		});
	}

	protected void resovlJson(String str) {
		try{
		menus = new Gson().fromJson(str, MenuBean.class).getMenus();
			adapter = new MenuAdapter(menus);
			recyclerView.setAdapter(adapter);
			adapter.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(Object obj, int position) {
					// Reads the menus field at click time; it is the same list the current adapter
					// was built from, so position indexes the tapped entry.
					MenuBean.MenusEntity entity=menus.get(position);
					Logger.e(TAG,entity.getName());

					Intent intent = new Intent(ProductProcessActivity.this, BaseH5Activity.class);
					intent.putExtra("name",
							entity.getName());
					intent.putExtra("url",
							entity.getUrl());
					startActivity(intent);
				}
			});
			// Saved only after parsing and adapter setup succeed, so a string that throws never
			// reaches the cache.
			UtilSharedPreference.saveString(getApplicationContext(),"extras_product",str);
	}catch(Exception e){
		Logger.e(TAG, e.toString());
		// If the cached string itself fails to parse, the cache is set to "" so the next getData
		// skips it. For example, a broken cached menu plus a failed request leaves an empty list
		// on this launch, and the next launch waits for the network.
		if(str.equals(UtilSharedPreference.getStringValue(getApplicationContext(),"extras_product"))){
			UtilSharedPreference.saveString(getApplicationContext(),"extras_product","");
		}
	}
	}

	private void initWidget() {
		iv_pic = (ImageView) findViewById(R.id.iv_process_pic);
		String lang = ConditionsUtils.getLanguages();
		// Maps the code from ConditionsUtils.getLanguages(): "CN" to icon_product_zh, "TW" or "HK"
		// to icon_product_ct, "JP" to icon_product_jp, and anything else to icon_product_en.
		if (lang.equals("CN")) {
			iv_pic.setImageResource(R.mipmap.icon_product_zh);
		} else if (lang.equals("TW") || lang.equals("HK")) {
			iv_pic.setImageResource(R.mipmap.icon_product_ct);
		} else if (lang.equals("JP")){
			iv_pic.setImageResource(R.mipmap.icon_product_jp);
		} else {
			iv_pic.setImageResource(R.mipmap.icon_product_en);
		}
		titleView.setText(R.string.product);
		titleView.setVisibility(View.VISIBLE);
		recyclerView.setHasFixedSize(false);
		recyclerView.setLongClickable(false);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new MenuAdapter(menus);
		recyclerView.setAdapter(adapter);
	}

	@OnClick(R.id.backButton)
	void backBtnClickListener() {
		finishActivity();
	}
}
