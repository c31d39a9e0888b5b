// Stand-in for MPAndroidChart's ChartAnimator (not served): the animation phase the renderers scale y by
// (charts here are drawn without animation, at the full phase).
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    protected float mPhaseY = 1f;

    public float getPhaseY() { return mPhaseY; }
}
