/*
 * Chart marker for a LineChart showing the time and two temperature readings of the
 * HistoryDataTMLBean at the highlighted entry's x index. refreshContent fills three text views
 * from that bean and replaces a reading of "0" with a dashed placeholder.
 * getOffsetForDrawingAtPoint then keeps the marker inside the chart, flipping it below the point
 * near the top edge and shifting it left near the right edge.
 */
package com.example.yizhihui.utils;

import android.content.Context;
import android.widget.TextView;

import com.example.yizhihui.R;
import com.example.yizhihui.bean.HistoryDataTMLBean;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;

public class MyMarkerView2 extends MarkerView {
    private TextView mTTime;
    private TextView mTHigh;
    private TextView mTLow;
    private LineChart mChart;
    private ArrayList<HistoryDataTMLBean> mList;
    public static final int ARROW_SIZE = 40;
    private static final float CIRCLE_OFFSET = 10.0f;
    private static final float STOKE_WIDTH = 5.0f;

    public MyMarkerView2(Context context, int layoutResource, ArrayList<HistoryDataTMLBean> list, LineChart lineChart) {
        super(context, layoutResource);
        mTTime = (TextView) findViewById(R.id.tv_t_time);
        mTHigh = (TextView) findViewById(R.id.tv_t_high);
        mTLow = (TextView) findViewById(R.id.tv_t_low);
        mList = list;
        mChart = lineChart;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The x value truncates to a list index, so entries must be numbered 0 to mList.size()-1.
        int t = (int) e.getX();
        mTTime.setText(String.format("%s", mList.get(t).getTime()));
        String th = mList.get(t).getT();
        String tl = mList.get(t).getT2();
        // Only the exact text "0" counts as no reading and shows "-- ℃"; "0.0" or "25" get the
        // unit appended, e.g. "25℃".
        if (th.equals("0")){
            mTHigh.setText(String.format("%s", "-- ℃"));
        }else {
            mTHigh.setText(String.format("%s", th+"℃"));
        }
        if (tl.equals("0")){
            mTLow.setText(String.format("%s", "-- ℃"));
        }else{
            mTLow.setText(String.format("%s", tl+"℃"));
        }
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
        // With height 80 and posY 100, 100 is at most 120, so the marker sits 40 below the point;
        // at posY 300 it sits at -80-40-5 = -125.
        if (posY <= height + MyMarkerView2.ARROW_SIZE) {
            // 向上的尖头
            mOffset.y = MyMarkerView2.ARROW_SIZE;
        } else {
            // 向下的尖头
            mOffset.y = -height - MyMarkerView2.ARROW_SIZE - MyMarkerView2.STOKE_WIDTH;
        }
        // Near the right edge the marker ends at the point; otherwise it is left-aligned while
        // posX is within half its width, else centred.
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
