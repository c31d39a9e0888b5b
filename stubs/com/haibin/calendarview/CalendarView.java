// Stand-in for haibin CalendarView (not served): a View drawing one month (Sunday first) with the scheme dates
// marked in their colours; tapping a day selects it and reports it through OnCalendarSelectListener, a sideways
// swipe turns the month (or, on the year page, the year) and reports it; the year page picks a month.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.icu.util.ChineseCalendar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws a Sunday-first month grid or a year page of month names in this one View, where the
 * library pages between month, week and year views. Taps select a day, sideways swipes wider than
 * a quarter of the width turn the page, and changes reach the listeners.
 */
public class CalendarView extends View {
    public interface OnCalendarSelectListener {
        /**
         * Never called here, since the stub has no date range; the library calls it when a chosen
         * date falls outside the range given to setRange.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final String[] LUNAR_MONTH = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] LUNAR_TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private final java.util.Calendar mToday = java.util.Calendar.getInstance();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Map<String, Calendar> mSchemes = new HashMap<>();
    private OnCalendarSelectListener mSelectListener;
    private OnYearChangeListener mYearListener;
    private OnMonthChangeListener mMonthListener;
    private int mYear;
    private int mMonth;
    private Calendar mSelected;
    private boolean mYearMode;
    private int mPageYear;
    private float mDownX;
    private float mDownY;

    public CalendarView(Context context) { this(context, null); }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(14f * getResources().getDisplayMetrics().density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mYear = getCurYear();
        mMonth = getCurMonth();
        mSelected = make(mYear, mMonth, getCurDay());
    }

    public int getCurYear() { return mToday.get(java.util.Calendar.YEAR); }
    public int getCurMonth() { return mToday.get(java.util.Calendar.MONTH) + 1; }
    public int getCurDay() { return mToday.get(java.util.Calendar.DAY_OF_MONTH); }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) { mSelectListener = listener; }
    public void setOnYearChangeListener(OnYearChangeListener listener) { mYearListener = listener; }
    public void setOnMonthChangeListener(OnMonthChangeListener listener) { mMonthListener = listener; }

    /**
     * The map is used as given, keyed by Calendar.toString, and looked up again on each draw and
     * selection.
     */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes = schemes;
        invalidate();
    }

    public void showYearSelectLayout(int year) {
        mYearMode = true;
        mPageYear = year;
        invalidate();
    }

    public void scrollToCurrent() {
        mYearMode = false;
        showMonth(getCurYear(), getCurMonth());
        select(getCurDay(), false);
    }

    private static String lunar(int year, int month, int day) {
        ChineseCalendar cc = new ChineseCalendar(new GregorianCalendar(year, month - 1, day).getTime());
        int m = cc.get(ChineseCalendar.MONTH), d = cc.get(ChineseCalendar.DAY_OF_MONTH);
        if (d == 1) return (cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "") + LUNAR_MONTH[m];
        if (d == 20 || d == 30) return (d == 20 ? "二" : "三") + "十";
        return LUNAR_TENS[d == 10 ? 0 : d / 10] + DIGITS[d % 10];
    }

    private Calendar make(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        c.setLunar(lunar(year, month, day));
        Calendar scheme = mSchemes.get(c.toString());
        if (scheme != null) {
            c.setScheme(scheme.getScheme());
            c.setSchemeColor(scheme.getSchemeColor());
        }
        return c;
    }

    private void showMonth(int year, int month) {
        int oldYear = mYear, oldMonth = mMonth;
        mYear = year;
        mMonth = month;
        if (year != oldYear && mYearListener != null) mYearListener.onYearChange(year);
        if ((year != oldYear || month != oldMonth) && mMonthListener != null) mMonthListener.onMonthChange(year, month);
        invalidate();
    }

    private void select(int day, boolean isClick) {
        mSelected = make(mYear, mMonth, day);
        if (mSelectListener != null) mSelectListener.onCalendarSelect(mSelected, isClick);
        invalidate();
    }

    // a month other than the current one opens on its first day
    private void selectShownMonth() {
        select(mYear == getCurYear() && mMonth == getCurMonth() ? getCurDay() : 1, false);
    }

    private java.util.Calendar firstOfMonth() { return new GregorianCalendar(mYear, mMonth - 1, 1); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(w, resolveSize(w, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            mDownY = e.getY();
        }
        if (e.getActionMasked() != MotionEvent.ACTION_UP) return true;
        float dx = e.getX() - mDownX;
        if (Math.abs(dx) > getWidth() / 4f) {
            int step = dx < 0 ? 1 : -1;
            if (mYearMode) {
                mPageYear += step;
                if (mYearListener != null) mYearListener.onYearChange(mPageYear);
                invalidate();
            } else {
                int m = mMonth + step;
                showMonth(m < 1 ? mYear - 1 : m > 12 ? mYear + 1 : mYear, m < 1 ? 12 : m > 12 ? 1 : m);
                selectShownMonth();
            }
            return true;
        }
        if (mYearMode) {
            // The year page is a 3 by 4 grid of month names rather than the library's small month
            // views.
            int month = (int) (mDownY / (getHeight() / 4f)) * 3 + (int) (mDownX / (getWidth() / 3f)) + 1;
            if (month < 1 || month > 12) return true;
            mYearMode = false;
            showMonth(mPageYear, month);
            selectShownMonth();
            return true;
        }
        int row = (int) (mDownY / (getHeight() / 7f)) - 1, col = (int) (mDownX / (getWidth() / 7f));
        int day = row * 7 + col - (firstOfMonth().get(java.util.Calendar.DAY_OF_WEEK) - 1) + 1;
        if (row >= 0 && day >= 1 && day <= firstOfMonth().getActualMaximum(java.util.Calendar.DAY_OF_MONTH)) select(day, true);
        return true;
    }

    @Override
    protected void onDraw(Canvas c) {
        float w = getWidth(), h = getHeight(), textOffset = mPaint.getTextSize() / 3f;
        mPaint.setStyle(Paint.Style.FILL);
        if (mYearMode) {
            for (int i = 0; i < 12; i++) {
                mPaint.setColor(mPageYear == mYear && i + 1 == mMonth ? Color.rgb(0x41, 0xe3, 0xc6) : Color.DKGRAY);
                c.drawText((i + 1) + "月", (i % 3 + 0.5f) * w / 3f, (i / 3 + 0.5f) * h / 4f + textOffset, mPaint);
            }
            return;
        }
        float cw = w / 7f, ch = h / 7f, radius = Math.min(cw, ch) * 0.4f;
        mPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) c.drawText(WEEK[i], (i + 0.5f) * cw, 0.5f * ch + textOffset, mPaint);
        int offset = firstOfMonth().get(java.util.Calendar.DAY_OF_WEEK) - 1, days = firstOfMonth().getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            int cell = offset + d - 1;
            float cx = (cell % 7 + 0.5f) * cw, cy = (cell / 7 + 1.5f) * ch;
            Calendar key = new Calendar();
            key.setYear(mYear);
            key.setMonth(mMonth);
            key.setDay(d);
            Calendar scheme = mSchemes.get(key.toString());
            if (scheme != null) {
                mPaint.setColor(scheme.getSchemeColor());
                c.drawCircle(cx, cy, radius, mPaint);
            }
            if (mSelected.getYear() == mYear && mSelected.getMonth() == mMonth && mSelected.getDay() == d) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(Color.DKGRAY);
                c.drawCircle(cx, cy, radius, mPaint);
                mPaint.setStyle(Paint.Style.FILL);
            }
            boolean today = mYear == getCurYear() && mMonth == getCurMonth() && d == getCurDay();
            mPaint.setColor(today ? Color.RED : Color.BLACK);
            // Only the day number is drawn; the library's default month view also writes the lunar
            // text, which here reaches only the listener through the selected Calendar.
            c.drawText(String.valueOf(d), cx, cy + textOffset, mPaint);
        }
    }
}
