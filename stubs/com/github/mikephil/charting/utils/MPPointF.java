// Stand-in for MPAndroidChart's MPPointF (not served): a point of two public floats.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;
}
