package com.talviren.sleepdetector.module.selector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.module.changeaddress.EditTextWithDel;
import com.talviren.sleepdetector.module.changeaddress.SideBar;
import com.talviren.sleepdetector.module.selector.Tools.CountryModel;
import com.talviren.sleepdetector.module.selector.Tools.CountrySortToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Country calling-code picker, started for a result. The countries come from
 * R.array.country_code_list, one "name*number*spell" entry each (spell: the pinyin of the name
 * with spaces between syllables, or the name itself; when left out the name is used). The list is
 * sorted by spell with a letter side bar, and the search box filters by name, spell, initials or
 * number. A tapped country is returned as Bundle "countryName" and "countryNumber" (digits only).
 */
public class CountryActivity extends ActivityBase {

    private ListView mListView;
    private SideBar mSideBar;
    private CountryAdapter mAdapter;

    private List<CountryModel> mAllCountries = new ArrayList<CountryModel>();
    private HashMap<CountryModel, CountrySortToken> mTokens = new HashMap<CountryModel, CountrySortToken>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        initViews();
    }

    private void initViews() {
        mListView = (ListView) findViewById(R.id.lv_country);
        mSideBar = (SideBar) findViewById(R.id.sidebar_country);
        mSideBar.setTextView((TextView) findViewById(R.id.tv_country_dialog));
        EditTextWithDel search = (EditTextWithDel) findViewById(R.id.et_country_search);

        findViewById(R.id.iv_country_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadCountries();
        mAdapter = new CountryAdapter(this, mAllCountries);
        mListView.setAdapter(mAdapter);

        List<String> letters = new ArrayList<String>();
        for (CountryModel model : mAllCountries) {
            String letter = letterOf(model);
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
        }
        mSideBar.setIndexText(letters);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = mAdapter.getPositionForLetter(s);
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CountryModel model = (CountryModel) mAdapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("countryName", model.countryName);
                bundle.putString("countryNumber", model.simpleCountryNumber);
                Intent data = new Intent();
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mAdapter.updateListView(filter(s.toString().trim()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void loadCountries() {
        for (String entry : getResources().getStringArray(R.array.country_code_list)) {
            String[] parts = entry.split("\\*");
            String name = parts[0];
            String spell = (parts.length > 2 ? parts[2] : name).toLowerCase(Locale.US).trim();

            CountrySortToken token = new CountrySortToken();
            token.chName = name;
            StringBuilder simple = new StringBuilder();
            StringBuilder whole = new StringBuilder();
            for (String word : spell.split("\\s+")) {
                if (word.length() > 0) {
                    simple.append(word.charAt(0));
                    whole.append(word);
                }
            }
            token.simpleSpell = simple.toString();
            token.wholeSpell = whole.toString();

            CountryModel model = new CountryModel(name, parts[1], token.wholeSpell.toUpperCase(Locale.US));
            mAllCountries.add(model);
            mTokens.put(model, token);
        }
        Collections.sort(mAllCountries, new Comparator<CountryModel>() {
            @Override
            public int compare(CountryModel o1, CountryModel o2) {
                boolean hash1 = letterOf(o1).equals("#");
                boolean hash2 = letterOf(o2).equals("#");
                if (hash1 != hash2) {
                    return hash1 ? 1 : -1;
                }
                return o1.countrySortKey.compareTo(o2.countrySortKey);
            }
        });
    }

    /**
     * Digits (with or without a leading "+") match the start of the calling code; anything else
     * matches a part of the name or the start of the spell or of its initials.
     */
    private List<CountryModel> filter(String query) {
        if (query.isEmpty()) {
            return mAllCountries;
        }
        List<CountryModel> result = new ArrayList<CountryModel>();
        String q = query.toLowerCase(Locale.US);
        boolean number = q.matches("\\+?\\d+");
        if (number && q.startsWith("+")) {
            q = q.substring(1);
        }
        for (CountryModel model : mAllCountries) {
            CountrySortToken token = mTokens.get(model);
            boolean match;
            if (number) {
                match = model.simpleCountryNumber.startsWith(q);
            } else {
                match = token.chName.toLowerCase(Locale.US).contains(q)
                        || token.wholeSpell.startsWith(q)
                        || token.simpleSpell.startsWith(q);
            }
            if (match) {
                result.add(model);
            }
        }
        return result;
    }

    private static String letterOf(CountryModel model) {
        String key = model.countrySortKey;
        if (key.length() > 0 && key.charAt(0) >= 'A' && key.charAt(0) <= 'Z') {
            return key.substring(0, 1);
        }
        return "#";
    }

    /**
     * Rows of countries; the first country of each letter shows the letter above it.
     */
    private static class CountryAdapter extends BaseAdapter {

        private final Context mContext;
        private List<CountryModel> mList;

        CountryAdapter(Context context, List<CountryModel> list) {
            mContext = context;
            mList = list;
        }

        void updateListView(List<CountryModel> list) {
            mList = list;
            notifyDataSetChanged();
        }

        int getPositionForLetter(String letter) {
            for (int i = 0; i < mList.size(); i++) {
                if (letterOf(mList.get(i)).equals(letter)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_country, parent, false);
            }
            TextView catalog = (TextView) view.findViewById(R.id.tv_country_catalog);
            TextView name = (TextView) view.findViewById(R.id.tv_country_name);
            TextView number = (TextView) view.findViewById(R.id.tv_country_number);
            CountryModel model = mList.get(position);
            String letter = letterOf(model);
            if (position == 0 || !letter.equals(letterOf(mList.get(position - 1)))) {
                catalog.setVisibility(View.VISIBLE);
                catalog.setText(letter);
            } else {
                catalog.setVisibility(View.GONE);
            }
            name.setText(model.countryName);
            number.setText("+" + model.countryNumber);
            return view;
        }
    }
}
