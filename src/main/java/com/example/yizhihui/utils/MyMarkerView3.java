/*
 * Chart marker for a LineChart that shows, for the HistoryDataTMLBean at the highlighted entry's x
 * index, its time and three readings labelled in %, lx and us/cm. refreshContent parses each
 * reading as a float, truncates it to a whole number and shows a dashed placeholder for zero.
 * getOffsetForDrawingAtPoint keeps the marker inside the chart by flipping it below the point near
 * the top and shifting it left near the right edge.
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

public class MyMarkerView3 extends MarkerView {
    private TextView mTTime;
    private TextView mTM;
    private TextView mTL;
    private TextView mTF;
    private LineChart mChart;
    private ArrayList<HistoryDataTMLBean> mList;
    public static final int ARROW_SIZE = 40;
    private static final float CIRCLE_OFFSET = 10.0f;
    private static final float STOKE_WIDTH = 5.0f;

    public MyMarkerView3(Context context, int layoutResource, ArrayList<HistoryDataTMLBean> list, LineChart lineChart) {
        super(context, layoutResource);
        mTTime = (TextView) findViewById(R.id.tv_t_time);
        mTM = (TextView) findViewById(R.id.tv_value_m);
        mTL = (TextView) findViewById(R.id.tv_value_l);
        mTF = (TextView) findViewById(R.id.tv_value_f);
        mList = list;
        mChart = lineChart;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        int t = (int) e.getX();
        // Each reading must be numeric text; Float.parseFloat throws NumberFormatException on
        // other text and NullPointerException on null.
        float m = Float.parseFloat(mList.get(t).getM());
        float l = Float.parseFloat(mList.get(t).getL());
        float f = Float.parseFloat(mList.get(t).getF());
        // The casts drop the fraction toward zero: "23.8" shows as 23%, and anything from -0.99 to
        // 0.99 becomes 0 and is shown as missing.
        int M = (int)m;
        int L = (int)l;
        int F = (int)f;
        String str_m = String.valueOf(M);
        String str_l = String.valueOf(L);
        String str_f = String.valueOf(F);
        mTTime.setText(String.format("%s", mList.get(t).getTime()));
        if (str_m.equals("0")){
            mTM.setText(String.format("%s", "-- %"));
        }else {
            mTM.setText(String.format("%s", str_m+"%"));
        }
        if (str_l.equals("0")){
            mTL.setText(String.format("%s", "-- lx"));
        }else{
            mTL.setText(String.format("%s", str_l+"lx"));
        }
        if (str_f.equals("0")){
            mTF.setText(String.format("%s", "-- us/cm"));
        }else{
            mTF.setText(String.format("%s", str_f+"us/cm"));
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
        // With height 90 and posY 100, 100 is at most 130, so y = 40 places it below the point;
        // lower points get -90-40-5 = -135.
        if (posY <= height + MyMarkerView3.ARROW_SIZE) {
            // 向上的尖头
            mOffset.y = MyMarkerView3.ARROW_SIZE;
        } else {
            // 向下的尖头
            mOffset.y = -height - MyMarkerView3.ARROW_SIZE - MyMarkerView3.STOKE_WIDTH;
        }
        // With a chart 800 wide and a marker 300 wide: posX 600 exceeds 500 and gives x = -300;
        // posX 100 is at most 150 and keeps 0; posX 300 gives -150.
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
