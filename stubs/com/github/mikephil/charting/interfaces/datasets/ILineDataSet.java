// Stand-in for MPAndroidChart's ILineDataSet (not served): what a line chart reads of a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

public interface ILineDataSet extends IBarLineScatterCandleBubbleDataSet {
    float getLineWidth();
    boolean isDrawFilledEnabled();
    boolean isDrawCirclesEnabled();
    float getCircleRadius();
    int getCircleColor();
    boolean isDrawCircleHoleEnabled();
    float getHighlightLineWidth();
    boolean isVerticalHighlightIndicatorEnabled();
    boolean isHorizontalHighlightIndicatorEnabled();
    DashPathEffect getDashPathEffectHighlight();
}
