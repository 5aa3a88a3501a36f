package com.talviren.sleepdetector.module.sleepscale.base;

import androidx.fragment.app.Fragment;

/**
 * 描述: 由{@link RootActivity}的{@link StackManager}管理的fragment的基类
 */
public class RootFragment extends Fragment {
}
