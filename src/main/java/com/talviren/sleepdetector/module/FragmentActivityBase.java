package com.talviren.sleepdetector.module;

/**
 * Base of the screens that host fragments.
 */
public class FragmentActivityBase extends ActivityBase {
}
