package com.talviren.sleepdetector.module.sleepscale.base;

import androidx.fragment.app.FragmentManager;

import com.talviren.sleepdetector.R;

/**
 * 描述: {@link RootActivity}的fragment栈管理器。根fragment放在R.id.framid中；
 * 返回键先弹出压在其上的fragment（回退栈），只剩根fragment时关闭activity并播放返回动画。
 */
public class StackManager {

    private final RootActivity activity;
    private int backRunInFromLeft, backRunOutToRight;

    public StackManager(RootActivity activity) {
        this.activity = activity;
    }

    /**
     * 设置栈底的根fragment
     */
    public void setFragment(RootFragment rootFragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.framid, rootFragment)
                .commit();
    }

    /**
     * Only the back pair is played here, when the activity is left; the forward pair belongs to
     * fragments opened on top of the root, which set their own transaction animations.
     */
    public void setAnim(int run_in_from_right, int run_out_to_left,
                        int back_run_in_from_left, int back_run_out_to_right) {
        this.backRunInFromLeft = back_run_in_from_left;
        this.backRunOutToRight = back_run_out_to_right;
    }

    public void onBackPressed() {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            activity.finish();
            activity.overridePendingTransition(backRunInFromLeft, backRunOutToRight);
        }
    }
}
