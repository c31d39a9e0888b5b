// Stand-in for ConvenientBanner 2.x (not served; non-generic here): a RelativeLayout holding a horizontal RecyclerView
// that snaps page by page (looping when asked), one page per data item made by the holder creator, and a row of
// dots for the pages; tells the page change listener the pager's scrolls and the page turned to.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner extends RelativeLayout {
    public enum PageIndicatorAlign { CENTER_HORIZONTAL }

    private static final int LOOP_MULTIPLE = 300;

    private final RecyclerView mPager;
    private final LinearLayoutManager mLayoutManager;
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private final LinearLayout mPoints;
    private CBViewHolderCreator mCreator;
    private List mDatas = new ArrayList();
    private boolean mCanLoop = true;
    private int mCurrent;
    private OnPageChangeListener mListener;

    public ConvenientBanner(Context context) { this(context, null); }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new RecyclerView(context);
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mPager.setLayoutManager(mLayoutManager);
        mSnapHelper.attachToRecyclerView(mPager);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPoints = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = dp(16);
        addView(mPoints, lp);
        mPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) updateCurrent();
                if (mListener != null) mListener.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mListener != null) mListener.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List datas) {
        mCreator = holderCreator;
        mDatas = datas;
        mPoints.removeAllViews();
        for (int i = 0; i < datas.size(); i++) {
            View point = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
            lp.leftMargin = lp.rightMargin = dp(4);
            mPoints.addView(point, lp);
        }
        mPager.setAdapter(new RecyclerView.Adapter<Holder>() {
            @Override
            public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(mCreator.getLayoutId(), parent, false);
                itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                return mCreator.createHolder(itemView);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onBindViewHolder(Holder holder, int position) {
                holder.updateUI(mDatas.get(position % mDatas.size()));
            }

            @Override
            public int getItemCount() { return mCanLoop ? mDatas.size() * LOOP_MULTIPLE : mDatas.size(); }
        });
        showFirstPage();
        return this;
    }

    // when looping, the first page stands in the middle of the repeated pages, so both directions go on
    private void showFirstPage() {
        mCurrent = 0;
        mLayoutManager.scrollToPosition(mCanLoop ? mDatas.size() * (LOOP_MULTIPLE / 2) : 0);
        updatePoints();
    }

    private void updateCurrent() {
        View snap = mSnapHelper.findSnapView(mLayoutManager);
        if (snap == null || mDatas.isEmpty()) return;
        int index = mLayoutManager.getPosition(snap) % mDatas.size();
        if (index == mCurrent) return;
        mCurrent = index;
        updatePoints();
        if (mListener != null) mListener.onPageSelected(index);
    }

    private void updatePoints() {
        for (int i = 0; i < mPoints.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == mCurrent ? Color.WHITE : Color.GRAY);
            mPoints.getChildAt(i).setBackground(dot);
        }
    }

    /**
     * The align argument is ignored here and the dots are always centred, unlike ConvenientBanner,
     * which places them left, right or centred according to the PageIndicatorAlign passed.
     */
    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) mPoints.getLayoutParams();
        lp.addRule(CENTER_HORIZONTAL);
        mPoints.setLayoutParams(lp);
        return this;
    }

    public ConvenientBanner setPointViewVisible(boolean visible) {
        mPoints.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public ConvenientBanner setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
        if (mPager.getAdapter() != null) {
            mPager.getAdapter().notifyDataSetChanged();
            showFirstPage();
        }
        return this;
    }

    public ConvenientBanner setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
        return this;
    }
}
