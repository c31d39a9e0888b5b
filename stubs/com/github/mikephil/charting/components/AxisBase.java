// Stand-in for MPAndroidChart's AxisBase (not served): an axis' range, labels, grid and axis line settings.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

public abstract class AxisBase extends ComponentBase {
    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;
    private boolean mDrawLabels = true;
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private DashPathEffect mGridDashPathEffect;
    private int mLabelCount = 6;

    public boolean isDrawLabelsEnabled() { return mDrawLabels; }
    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public DashPathEffect getGridDashPathEffect() { return mGridDashPathEffect; }
    public int getLabelCount() { return mLabelCount; }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setLabelCount(int count) { mLabelCount = Math.max(2, Math.min(25, count)); }

    // force: the labels stand at even steps from the minimum to the maximum, as they always do here
    public void setLabelCount(int count, boolean force) { setLabelCount(count); }

    // the range from the data, widened when it is a single value
    public void calculate(float dataMin, float dataMax) {
        if (dataMin > dataMax) { dataMin = 0f; dataMax = 0f; }
        if (dataMin == dataMax) { dataMin -= 1f; dataMax += 1f; }
        mAxisMinimum = dataMin;
        mAxisMaximum = dataMax;
    }
}
