/*
 * Shows a list of help topics and opens each one as a web page. After the views are bound,
 * initWidget gives the RecyclerView a layout manager and an empty MenuAdapter. getData then
 * renders any menu JSON cached under the preference key extras_help and asks the server for menu
 * 2. resovlJson parses the JSON with Gson, replaces the list and the adapter, sets the tap handler
 * and saves the JSON to the cache. A tap starts BaseH5Activity with the topic's name and url as
 * extras.
 */
package com.talviren.sleepdetector.module.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.module.BaseH5Activity;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.talviren.sleepdetector.utils.WindowUtils;
import com.talviren.sleepdetector.view.OnItemClickListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends ActivityBase {

    protected final String TAG = HelpActivity.class.getSimpleName();
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.titleTv)
    TextView titleView;
    private MenuAdapter adapter;
    /**
     * Starts empty so the first adapter has a list to show; resovlJson replaces it with a new list
     * on each successful parse.
     */
    private List<MenuBean.MenusEntity> menus = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setTranslucentWindow(HelpActivity.this);
        setContentView(R.layout.activity_help);
        // Binding must follow setContentView so the ids resolve; initWidget then uses the bound
        // recyclerView and titleView.
        ButterKnife.bind(this);
        initWidget();
        getData();
    }

    private void getData() {
       final String helpValue = UtilSharedPreference.getStringValue(getApplicationContext(), "extras_help");
       // Cached text is shown at once, so the list appears before the network answers.
       if (!TextUtils.isEmpty(helpValue)) {
            resovlJson(helpValue);
        }

        DataHttpHelper.getInstance().getMenu(2, new BaseHttpCallback<BaseResponse>(HelpActivity.this, BaseResponse.class) {
            @Override
            public void onResultSuccess(Object data, BaseResponse baseResponse) {
                Logger.e(TAG, data.toString());
                // A reply equal to the cached JSON is skipped, so the list is not rebuilt when
                // nothing changed.
                if (!helpValue.equals(data.toString())){
                    resovlJson(data.toString());
                }
            }

            @Override
            public void onResultFailure(Object data, BaseResponse baseResponse) {
                // On failure it only logs; whatever the cache rendered stays on screen.
                Logger.e(TAG, data.toString());
            }
        });
    }

    /**
     * Parses menu JSON and rebuilds the list from it. On success the text becomes the new cache,
     * so a good server reply replaces the old one. On any exception nothing on screen changes.
     */
    protected void resovlJson(String value) {
        try {
            Gson gson = new Gson();
            MenuBean help = gson.fromJson(value, MenuBean.class);
            // menus is reassigned, not filled, so the tap handler below reads the same list this
            // adapter was built from.
            menus = help.getMenus();
            adapter = new MenuAdapter(menus);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(Object item, int position) {
                    // The position indexes menus directly, which holds because the adapter was
                    // built on that same list.
                    MenuBean.MenusEntity menusEntity = menus.get(position);
                    Logger.e(TAG, menusEntity.getName());
                    Intent intent = new Intent(HelpActivity.this, BaseH5Activity.class);
                    intent.putExtra("name", menusEntity.getName());
                    intent.putExtra("url", menusEntity.getUrl());
                    Log.e("url", "menusEntity.getUrl() = " + menusEntity.getUrl());
                    startActivity(intent);
                }
            });
            UtilSharedPreference.saveString(getApplicationContext(), "extras_help", value);
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
            // Clears the cache only when the failing text is the cached text; a bad server reply
            // therefore leaves a good cache in place, while a bad cache is dropped for the next
            // launch.
            if (value.equals(UtilSharedPreference.getStringValue(getApplicationContext(), "extras_help"))) {
                UtilSharedPreference.saveString(getApplicationContext(), "extras_help", "");
            }
        }
    }

    private void initWidget() {

        titleView.setText(R.string.help);
        titleView.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLongClickable(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // An empty adapter is set here so the list has one before any data arrives.
        adapter = new MenuAdapter(menus);
        recyclerView.setAdapter(adapter);
    }

    @OnClick(R.id.backButton)
    void backBtnClickListener() {
        finishActivity();
    }


}
