// Stand-in for MPAndroidChart's LineChart (not served): a View that keeps the LineData, axes, legend, description,
// marker and listeners the app gives it, draws them plainly, and highlights values (telling the selection listener).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Locale;

public class LineChart extends View implements LineDataProvider {
    private LineData mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    private final Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    private final LineChartRenderer mRenderer = new LineChartRenderer(this, new ChartAnimator(), mViewPortHandler);
    private final ChartTouchListener mChartTouchListener = new ChartTouchListener(this);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mPad;
    private Highlight[] mIndicesToHighlight;
    private IMarker mMarker;
    private OnChartGestureListener mGestureListener;
    private OnChartValueSelectedListener mSelectionListener;
    private String mNoDataText = "No chart data available.";
    private boolean mDragEnabled = true;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    private float mLeftVisibleYRangeMaximum = Float.MAX_VALUE;
    private float mRightVisibleYRangeMaximum = Float.MAX_VALUE;
    // zoom settings are kept; this chart always shows its whole visible range and does not zoom
    private boolean mPinchZoomEnabled;
    private boolean mScaleEnabled = true;
    private boolean mDoubleTapToZoomEnabled = true;

    public LineChart(Context context) { this(context, null); }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mPad = 15f * density;
        mTextPaint.setTextSize(10f * density);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setColor(Color.GRAY);
    }

    public LineData getData() { return mData; }

    @Override
    public LineData getLineData() { return mData; }

    public void setData(LineData data) {
        mData = data;
        if (data != null) {
            mXAxis.calculate(data.getXMin(), data.getXMax());
            mAxisLeft.calculate(data.getYMin(), data.getYMax());
            mAxisRight.calculate(data.getYMin(), data.getYMax());
        }
        calculateOffsets();
    }

    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public RectF getContentRect() { return mViewPortHandler.getContentRect(); }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public void setPinchZoom(boolean enabled) { mPinchZoomEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
    public boolean isDoubleTapToZoomEnabled() { return mDoubleTapToZoomEnabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { mDoubleTapToZoomEnabled = enabled; }
    public boolean isDragEnabled() { return mDragEnabled; }
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }

    // without zoom only the largest visible ranges matter: the chart shows at most that much from the axis minimum
    public void setVisibleXRange(float minXRange, float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        calculateOffsets();
    }

    public void setVisibleYRange(float minYRange, float maxYRange, YAxis.AxisDependency axis) {
        if (axis == YAxis.AxisDependency.LEFT) mLeftVisibleYRangeMaximum = maxYRange;
        else mRightVisibleYRangeMaximum = maxYRange;
        calculateOffsets();
    }

    public void setNoDataText(String text) { mNoDataText = text; }

    public IMarker getMarker() { return mMarker; }
    public void setMarker(IMarker marker) { mMarker = marker; }
    public void setMarkerView(MarkerView v) { setMarker(v); }

    public OnChartGestureListener getOnChartGestureListener() { return mGestureListener; }
    public void setOnChartGestureListener(OnChartGestureListener l) { mGestureListener = l; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }

    public Highlight[] getHighlighted() { return mIndicesToHighlight; }

    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    public void highlightValue(Highlight high, boolean callListener) {
        Entry e = null;
        if (high != null && mData != null) {
            ILineDataSet set = mData.getDataSetByIndex(high.getDataSetIndex());
            if (set != null) e = set.getEntryForXValue(high.getX(), high.getY());
        }
        mIndicesToHighlight = e == null ? null : new Highlight[]{high};
        if (callListener && mSelectionListener != null) {
            if (e == null) mSelectionListener.onNothingSelected();
            else mSelectionListener.onValueSelected(e, high);
        }
        invalidate();
    }

    // the entry nearest to a touched point, over all data sets
    public Highlight getHighlightByTouchPoint(float x, float y) {
        Highlight best = null;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; mData != null && i < mData.getDataSets().size(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            Transformer t = getTransformer(set.getAxisDependency());
            float[] v = {x, y};
            t.pixelsToValue(v);
            Entry e = set.getEntryForXValue(v[0], v[1]);
            if (e == null) continue;
            float[] p = {e.getX(), e.getY()};
            t.pointValuesToPixel(p);
            double dist = Math.hypot(p[0] - x, p[1] - y);
            if (dist < bestDist) {
                bestDist = dist;
                best = new Highlight(e.getX(), e.getY(), i);
            }
        }
        return best;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mData != null && mChartTouchListener.onTouch(this, event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateOffsets();
    }

    /**
     * Whole values print without decimals and all others with one, so 2.0 gives "2" and 2.25 gives
     * "2.3". The library's default axis formatter instead chooses the decimal count from the
     * spacing between labels.
     */
    private static String format(float v) {
        return v == (int) v ? String.valueOf((int) v) : String.format(Locale.US, "%.1f", v);
    }

    private static float visibleRange(AxisBase axis, float maxRange) {
        return Math.min(axis.mAxisMaximum - axis.mAxisMinimum, maxRange);
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return 0f;
        return Math.max(mTextPaint.measureText(format(axis.mAxisMinimum)), mTextPaint.measureText(format(axis.mAxisMaximum)));
    }

    // the content area: the view less a padding, the axis labels and the legend; then the value-to-pixel mappings
    private void calculateOffsets() {
        float textH = mTextPaint.getTextSize(), top = mPad, bottom = mPad;
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) top += textH; else bottom += textH;
        }
        if (mLegend.isEnabled()) {
            if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) top += textH; else bottom += textH;
        }
        mViewPortHandler.restrainViewPort(mPad + labelWidth(mAxisLeft), top, mPad + labelWidth(mAxisRight), bottom, getWidth(), getHeight());
        float xRange = visibleRange(mXAxis, mVisibleXRangeMaximum);
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, xRange, visibleRange(mAxisLeft, mLeftVisibleYRangeMaximum), mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, xRange, visibleRange(mAxisRight, mRightVisibleYRangeMaximum), mAxisRight.mAxisMinimum);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        calculateOffsets();
        RectF r = mViewPortHandler.getContentRect();
        drawAxis(canvas, mXAxis, mLeftAxisTransformer, visibleRange(mXAxis, mVisibleXRangeMaximum), true, mXAxis.getPosition() == XAxis.XAxisPosition.TOP);
        drawAxis(canvas, mAxisLeft, mLeftAxisTransformer, visibleRange(mAxisLeft, mLeftVisibleYRangeMaximum), false, true);
        drawAxis(canvas, mAxisRight, mRightAxisTransformer, visibleRange(mAxisRight, mRightVisibleYRangeMaximum), false, false);
        int save = canvas.save();
        canvas.clipRect(r);
        mRenderer.drawData(canvas);
        mRenderer.drawExtras(canvas);
        mRenderer.drawValues(canvas);
        if (mIndicesToHighlight != null) mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
        canvas.restoreToCount(save);
        drawMarkers(canvas, r);
        drawLegend(canvas, r);
        if (mDescription.isEnabled() && mDescription.getText() != null) {
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), r.right - 4f, r.bottom - 4f, mTextPaint);
        }
    }

    // grid lines, labels and the axis line; start means the top (x axis) or the left (y axis)
    private void drawAxis(Canvas c, AxisBase axis, Transformer t, float range, boolean isX, boolean start) {
        if (!axis.isEnabled()) return;
        RectF r = mViewPortHandler.getContentRect();
        int n = axis.getLabelCount();
        mGridPaint.setPathEffect(axis.getGridDashPathEffect());
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(isX ? Paint.Align.CENTER : start ? Paint.Align.RIGHT : Paint.Align.LEFT);
        // Labels are spread evenly from the axis minimum across the visible range, as the library
        // does only when its label count is forced. For example, five labels over 0 to 100 give 0,
        // 25, 50, 75 and 100. Unforced, the library rounds the step to a round number, and its
        // first label need not be the minimum.
        for (int i = 0; i < n; i++) {
            float v = axis.mAxisMinimum + range * i / (n - 1);
            float[] p = isX ? new float[]{v, 0f} : new float[]{0f, v};
            t.pointValuesToPixel(p);
            if (axis.isDrawGridLinesEnabled()) {
                if (isX) c.drawLine(p[0], r.top, p[0], r.bottom, mGridPaint);
                else c.drawLine(r.left, p[1], r.right, p[1], mGridPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                if (isX) c.drawText(format(v), p[0], start ? r.top - 4f : r.bottom + mTextPaint.getTextSize(), mTextPaint);
                else c.drawText(format(v), start ? r.left - 4f : r.right + 4f, p[1], mTextPaint);
            }
        }
        mGridPaint.setPathEffect(null);
        if (axis.isDrawAxisLineEnabled()) {
            if (isX) c.drawLine(r.left, start ? r.top : r.bottom, r.right, start ? r.top : r.bottom, mGridPaint);
            else c.drawLine(start ? r.left : r.right, r.top, start ? r.left : r.right, r.bottom, mGridPaint);
        }
    }

    private void drawMarkers(Canvas c, RectF r) {
        if (mMarker == null || mIndicesToHighlight == null) return;
        for (Highlight h : mIndicesToHighlight) {
            ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            Entry e = set == null ? null : set.getEntryForXValue(h.getX(), h.getY());
            if (e == null) continue;
            float[] p = {e.getX(), e.getY()};
            getTransformer(set.getAxisDependency()).pointValuesToPixel(p);
            // Only the x position is checked here. The library also skips a marker whose point
            // lies above or below the content area.
            if (p[0] < r.left || p[0] > r.right) continue;
            mMarker.refreshContent(e, h);
            mMarker.draw(c, p[0], p[1]);
        }
    }

    // a coloured square and the label of each data set, in a row (wrapping when asked)
    private void drawLegend(Canvas c, RectF r) {
        if (!mLegend.isEnabled()) return;
        boolean top = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        // The legend's horizontal alignment and orientation are not read here: it always starts at
        // the content's left edge and runs as a row. The square is as large as the text, rather
        // than the library's separately sized form.
        float size = mTextPaint.getTextSize(), x = r.left, y = top ? mPad / 2f + size : getHeight() - mPad / 2f;
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        for (ILineDataSet set : mData.getDataSets()) {
            String label = set.getLabel() == null ? "" : set.getLabel();
            float w = size * 2.5f + mTextPaint.measureText(label);
            if (mLegend.isWordWrapEnabled() && x > r.left && x + w > r.right) {
                x = r.left;
                y += top ? size * 1.5f : -size * 1.5f;
            }
            mTextPaint.setColor(set.getColor());
            c.drawRect(x, y - size, x + size, y, mTextPaint);
            mTextPaint.setColor(mLegend.getTextColor());
            c.drawText(label, x + size * 1.5f, y, mTextPaint);
            x += w;
        }
    }
}
