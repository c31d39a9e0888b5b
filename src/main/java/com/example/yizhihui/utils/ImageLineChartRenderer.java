/*
 * Line chart renderer that, after the normal extras, draws a bitmap centred on each highlighted
 * entry. The bitmap is scaled per data set from its circle radius and placed through the set's
 * axis transformer.
 */
package com.example.yizhihui.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class ImageLineChartRenderer extends LineChartRenderer {

    private final Bitmap image;

    private final LineChart lineChart;

    public ImageLineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler,
                                  Bitmap highlightIcon) {
        super(chart, animator, viewPortHandler);
        lineChart = chart;
        image = highlightIcon;
    }

    @Override
    public void drawExtras(Canvas c) {
        super.drawExtras(c);

        Highlight[] indices = lineChart.getHighlighted();

        if (indices == null) {
            return;
        }

        float phaseY = mAnimator.getPhaseY();

        float[] pts = new float[2];

        LineData lineData = mChart.getLineData();

        final List<ILineDataSet> dataSets = mChart.getLineData().getDataSets();
        // Images and offsets are indexed by data set, matching the index each Highlight reports,
        // and are rebuilt on every draw.
        Bitmap[] images = new Bitmap[dataSets.size()];
        float[] offsets = new float[dataSets.size()];
        final int dataSetNum = dataSets.size();
        for (int i = 0; i < dataSetNum; i++) {
            // Icon side is ten times the circle radius, e.g. radius 4 gives a 40 px icon with
            // offset 20; the int cast truncates any fraction.
            float size = 10 * dataSets.get(i).getCircleRadius();
            offsets[i] = size / 2;
            images[i] = scaleImage((int) size);
        }
        for (final Highlight high : indices) {

            final int dataSetIndex = high.getDataSetIndex();
            ILineDataSet set = lineData.getDataSetByIndex(dataSetIndex);
            Transformer trans = lineChart.getTransformer(set.getAxisDependency());

            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }

            Entry xE = set.getEntryForXValue(high.getX(), high.getY());

            // Entries outside the x bounds the base renderer tracks for this set are skipped.
            if (!isInBoundsX(xE, set)) {
                continue;
            }

            pts[0] = xE.getX();
            // Y is scaled by the animation phase, so the icon follows the line while it animates
            // in.
            pts[1] = xE.getY() * phaseY;

            // Converts the value pair to pixels in place; subtracting the half-size offset then
            // centres the bitmap, e.g. a point at (100, 80) with a 40 px icon is drawn from (80,
            // 60).
            trans.pointValuesToPixel(pts);

            // draw the scaled image centred on the highlighted point
            c.drawBitmap(images[dataSetIndex], pts[0] - offsets[dataSetIndex], pts[1] - offsets[dataSetIndex],
                    mRenderPaint);
        }

    }

    /**
     * Scales without filtering, so pixels are not smoothed at the new size.
     */
    private Bitmap scaleImage(int size) {
        return Bitmap.createScaledBitmap(image, size, size, false);
    }
}
