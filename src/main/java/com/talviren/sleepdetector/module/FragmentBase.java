package com.talviren.sleepdetector.module;

import androidx.fragment.app.Fragment;

import com.talviren.sleepdetector.BleApplication;

/**
 * Base of the app's fragments.
 */
public class FragmentBase extends Fragment {

    public BleApplication getApp() {
        return (BleApplication) getActivity().getApplication();
    }
}
