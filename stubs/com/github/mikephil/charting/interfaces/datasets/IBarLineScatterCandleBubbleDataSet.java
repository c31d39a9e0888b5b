// Stand-in for MPAndroidChart's IBarLineScatterCandleBubbleDataSet (not served): what a chart reads of any data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

public interface IBarLineScatterCandleBubbleDataSet {
    String getLabel();
    int getEntryCount();
    Entry getEntryForIndex(int index);
    Entry getEntryForXValue(float xValue, float closestToY);
    float getXMin();
    float getXMax();
    float getYMin();
    float getYMax();
    YAxis.AxisDependency getAxisDependency();
    int getColor();
    boolean isHighlightEnabled();
    int getHighLightColor();
    boolean isDrawValuesEnabled();
    float getValueTextSize();
}
