// Stand-in for MPAndroidChart's ChartTouchListener (not served): turns touches on a chart into drags and taps,
// tells the chart's gesture listener, and highlights the value under a tap.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Turns a touch into either a drag, reported as moves from the down point, or a tap that
 * highlights the value under it; unlike the library there is no pinch zoom, double tap, long press
 * or fling.
 */
public class ChartTouchListener implements View.OnTouchListener {
    public enum ChartGesture { NONE, DRAG, SINGLE_TAP }

    private final LineChart mChart;
    private ChartGesture mLastGesture = ChartGesture.NONE;
    private float mStartX;
    private float mStartY;

    public ChartTouchListener(LineChart chart) { mChart = chart; }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        float dx = event.getX() - mStartX, dy = event.getY() - mStartY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = event.getX();
                mStartY = event.getY();
                mLastGesture = ChartGesture.NONE;
                if (l != null) l.onChartGestureStart(event, mLastGesture);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mChart.isDragEnabled() && (mLastGesture == ChartGesture.DRAG
                        || Math.hypot(dx, dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop())) {
                    mLastGesture = ChartGesture.DRAG;
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (l != null) l.onChartTranslate(event, dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mLastGesture == ChartGesture.NONE) {
                    mLastGesture = ChartGesture.SINGLE_TAP;
                    if (l != null) l.onChartSingleTapped(event);
                    mChart.highlightValue(mChart.getHighlightByTouchPoint(event.getX(), event.getY()), true);
                }
                if (l != null) l.onChartGestureEnd(event, mLastGesture);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (l != null) l.onChartGestureEnd(event, mLastGesture);
                break;
        }
        return true;
    }
}
