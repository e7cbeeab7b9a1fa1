/*
 * Base for screen fragments that measures how long a fragment stayed visible, stamping the start
 * in onResume and the end in onPause, and makes each subclass supply its name.
 */
package com.garretor.citicfuturecity.fragment;

import android.support.v4.app.Fragment;

import com.garretor.citicfuturecity.interfaces.ICalcDuration;

/**
 * 所有页面 Fragment 的基类：记录从显示(onResume)到离开(onPause)的时长
 */
public abstract class BaseFragment extends Fragment implements ICalcDuration {

    private long startTime;
    private long endTime;

    @Override
    public void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        endTime = System.currentTimeMillis();
    }

    @Override
    public long getDuraion() {
        return endTime - startTime;
    }

    /** 页面名称 */
    public abstract String getFragmentName();
}
