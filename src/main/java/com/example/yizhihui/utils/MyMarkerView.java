/*
 * Marker for an MPAndroidChart LineChart that shows the time label of a highlighted entry and
 * offsets itself from the touched point to stay inside the chart. refreshContent reads the label
 * by the entry's x, and getOffsetForDrawingAtPoint chooses the offsets from the point and the
 * chart width.
 */
package com.example.yizhihui.utils;

import android.content.Context;
import android.widget.TextView;

import com.example.yizhihui.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;

public class MyMarkerView extends MarkerView {
    private TextView mTTime;
    private LineChart mChart;
    private ArrayList<String> mList;
    public static final int ARROW_SIZE = 40;
    private static final float CIRCLE_OFFSET = 10.0f;
    private static final float STOKE_WIDTH = 5.0f;

    public MyMarkerView(Context context, int layoutResource, ArrayList<String> list, LineChart lineChart) {
        super(context, layoutResource);
        mTTime = (TextView) findViewById(R.id.tv_content_marker_view);
        mList = list;
        mChart = lineChart;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // x is truncated to an int index into mList, so entries need x from 0 to size-1, or get
        // throws IndexOutOfBoundsException.
        int t = (int) e.getX();
        mTTime.setText(String.format("时间：%s", mList.get(t)));
        super.refreshContent(e, highlight);
    }

    public int getXOffset(float xpos) {
        return -(getWidth() / 2);
    }

    public int getYOffset(float ypos) {
        return -getHeight();
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF mOffset = getOffset();
        float width = getWidth();
        float height = getHeight();
        // Near the top the marker goes below the point: with height 100, posY 120 is at most 140,
        // giving y = 40; otherwise y = -100-40-5 = -145, above it.
        if (posY <= height + MyMarkerView.ARROW_SIZE) {
            // 向上的尖头
            mOffset.y = MyMarkerView.ARROW_SIZE;
        } else {
            // 向下的尖头
            mOffset.y = -height - MyMarkerView.ARROW_SIZE - MyMarkerView.STOKE_WIDTH;
        }
        // With a chart 1000 wide and a marker 200 wide: posX 900 exceeds 800 and gives -200; posX
        // 50 keeps 0; posX 400 exceeds 100 and gives -100, centred.
        if (posX > mChart.getWidth() - width) {
            // 尖头向右
            mOffset.x = -width;
        } else {
            // 尖头向左
            mOffset.x = 0;
            // 默认：尖头居中
            if (posX > width / 2){
                mOffset.x = - width / 2;
            }
        }
        return mOffset;
    }


}
