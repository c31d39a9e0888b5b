// Stand-in for MPAndroidChart's YAxis (not served): a value axis on the left or right, maybe starting at zero.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private boolean mStartAtZero;

    public void setStartAtZero(boolean startAtZero) { mStartAtZero = startAtZero; }

    @Override
    public void calculate(float dataMin, float dataMax) {
        // Unlike MPAndroidChart's YAxis, no 10% space is added above and below the data.
        super.calculate(mStartAtZero ? 0f : dataMin, dataMax);
    }
}
