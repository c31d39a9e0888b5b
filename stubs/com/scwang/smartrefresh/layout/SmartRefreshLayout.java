// Stand-in for SmartRefreshLayout 1.1.x (not served): a ViewGroup holding its content between a header and a footer.
// Pulling the content down past its top (or up past its bottom) and letting go, or autoRefresh(), starts a refresh
// (or a load) and calls the listener; finishRefresh/finishLoadMore put the content back.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private View mContent;
    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore;
    private boolean mManualLoadMore;
    private RefreshState mState = RefreshState.None;
    private final int mTouchSlop;
    private float mTouchY;

    public SmartRefreshLayout(Context context) { this(context, null); }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof RefreshHeader) mHeader = (RefreshHeader) v;
            else if (v instanceof RefreshFooter) mFooter = (RefreshFooter) v;
            else mContent = v;
        }
        if (mHeader == null) setRefreshHeader(new ClassicsHeader(getContext()));
        if (mFooter == null) setRefreshFooter(new ClassicsFooter(getContext()));
    }

    public void setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) removeView(mHeader.getView());
        mHeader = header;
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRefreshFooter(RefreshFooter footer) {
        if (mFooter != null) removeView(mFooter.getView());
        mFooter = footer;
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshListener(OnRefreshListener listener) { mRefreshListener = listener; }

    // as in 1.1.x, a load-more listener turns loading more on unless the app set it itself
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || (!mManualLoadMore && listener != null);
    }

    public void setEnableRefresh(boolean enabled) { mEnableRefresh = enabled; }

    public void setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
    }

    /**
     * Here the content jumps straight to the open position and onRefresh runs before autoRefresh
     * returns; the library animates the header open first and calls the listener once it is shown.
     */
    public boolean autoRefresh() {
        if (mState != RefreshState.None || !mEnableRefresh) return false;
        startRefresh();
        return true;
    }

    public void finishRefresh() {
        if (mState == RefreshState.Refreshing) reset();
    }

    // the header hides at once, so success or failure shows nowhere
    public void finishRefresh(boolean success) { finishRefresh(); }

    public void finishLoadMore() {
        if (mState == RefreshState.Loading) reset();
    }

    /**
     * As with refresh, the flag is dropped: the footer goes straight back to None and shows no
     * finished or failed text.
     */
    public void finishLoadMore(boolean success) { finishLoadMore(); }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        mState = state;
        if (mHeader != null) mHeader.onStateChanged(this, old, state);
        if (mFooter != null) mFooter.onStateChanged(this, old, state);
    }

    // shifts the header, content and footer by the pulled distance
    private void moveSpinner(float spinner) {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setTranslationY(spinner);
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        moveSpinner(mHeader == null ? 0 : mHeader.getView().getMeasuredHeight());
        if (mRefreshListener != null) mRefreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        moveSpinner(mFooter == null ? 0 : -mFooter.getView().getMeasuredHeight());
        if (mLoadMoreListener != null) mLoadMoreListener.onLoadMore(this);
    }

    /**
     * Both finishes come here, so the header and footer never see the RefreshFinish or LoadFinish
     * states the library passes through, and the content snaps back with no animation.
     */
    private void reset() {
        moveSpinner(0);
        setState(RefreshState.None);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) mTouchY = e.getY();
        if (e.getActionMasked() != MotionEvent.ACTION_MOVE || mState != RefreshState.None || mContent == null) return false;
        float dy = e.getY() - mTouchY;
        return (dy > mTouchSlop && mEnableRefresh && !mContent.canScrollVertically(-1))
                || (dy < -mTouchSlop && mEnableLoadMore && !mContent.canScrollVertically(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float spinner = (e.getY() - mTouchY) / 2f;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = e.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (spinner > 0 && mEnableRefresh && mHeader != null) {
                    moveSpinner(spinner);
                    setState(spinner >= mHeader.getView().getMeasuredHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else if (spinner < 0 && mEnableLoadMore && mFooter != null) {
                    moveSpinner(spinner);
                    setState(-spinner >= mFooter.getView().getMeasuredHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == RefreshState.ReleaseToRefresh) startRefresh();
                else if (mState == RefreshState.ReleaseToLoad) startLoadMore();
                else if (mState != RefreshState.Refreshing && mState != RefreshState.Loading) reset();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int w = mContent == null ? 0 : mContent.getMeasuredWidth(), h = mContent == null ? 0 : mContent.getMeasuredHeight();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    // the content fills the layout; the header waits just above it and the footer just below
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        if (mContent != null) mContent.layout(0, 0, w, h);
        if (mHeader != null) mHeader.getView().layout(0, -mHeader.getView().getMeasuredHeight(), w, 0);
        if (mFooter != null) mFooter.getView().layout(0, h, w, h + mFooter.getView().getMeasuredHeight());
    }
}
