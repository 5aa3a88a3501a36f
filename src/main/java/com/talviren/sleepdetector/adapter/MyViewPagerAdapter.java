package com.talviren.sleepdetector.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talviren.sleepdetector.httplib.dto.DataDayDto;
import com.talviren.sleepdetector.module.home.detail.DateChildFragment;

import java.util.List;

/**
 * The day report pages: one DateChildFragment per day of the list, titled with the day of the
 * month for the tab strip. The list is the caller's; after changing it, notifyDataSetChanged
 * makes every page again from it.
 */
public class MyViewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<DataDayDto> mList;

    public MyViewPagerAdapter(FragmentManager fm, List<DataDayDto> list) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return DateChildFragment.newInstance(mList.get(position));
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * "yyyy-MM-dd" gives "dd".
     */
    @Override
    public CharSequence getPageTitle(int position) {
        String date = mList.get(position).getDate();
        return date == null ? "" : date.substring(date.lastIndexOf('-') + 1);
    }
}
