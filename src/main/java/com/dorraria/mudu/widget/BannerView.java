package com.dorraria.mudu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.dorraria.mudu.utils.DeviceInfoUtil;

import java.util.ArrayList;

/**
 * Holder of the banner widgets: {@link ViewFlow}, an auto-flowing horizontal pager over the views
 * of an {@link Adapter}, and {@link CircleFlowIndicator}, its row of dots. Being nested classes,
 * they are named in layouts as {@code <view class="com.dorraria.mudu.widget.BannerView$ViewFlow" />}.
 */
public class BannerView {

    /**
     * Horizontal pager whose pages are the adapter's views. Once the auto-flow timer is started it
     * moves to the next page every time span, pauses while a finger is down and stops while the
     * view is detached from its window.
     */
    public static class ViewFlow extends ViewPager {
        private Adapter mAdapter;
        private CircleFlowIndicator mIndicator;
        private int mSideBuffer; // 两侧保留的页数；循环时即一轮的页数
        private long mTimeSpan = 3000; // 自动播放间隔(ms)
        private boolean mAutoFlow;

        /**
         * Reposts itself on every run, even with a missing or empty adapter, so the timer keeps
         * ticking until its callbacks are removed. A new mTimeSpan takes effect from the next
         * post.
         */
        private final Runnable mFlowRunnable = new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null && mAdapter.getCount() > 0) {
                    // E.g. with 5 pages, page 4 is followed by page 0, and the move is scrolled
                    // smoothly.
                    int next = getCurrentItem() + 1;
                    // A finite adapter goes back to its first page after the last one.
                    setCurrentItem(next < mAdapter.getCount() ? next : 0, true);
                }
                postDelayed(this, mTimeSpan);
            }
        };

        public ViewFlow(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Every page change, whether by swipe, timer or setSelection, refreshes the dots.
            addOnPageChangeListener(new SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    updateIndicator();
                }
            });
        }

        /**
         * This overload takes an android.widget.Adapter and wraps it in a new pager adapter on
         * each call. Null clears the pager and hides all dots.
         */
        public void setAdapter(Adapter adapter) {
            mAdapter = adapter;
            super.setAdapter(adapter == null ? null : new FlowPagerAdapter(adapter));
            updateIndicator();
        }

        /**
         * Pages kept built on each side of the shown one. With a looping adapter the caller gives
         * one round of pages, so this is also the number of dots (the dot is position % buffer).
         */
        public void setmSideBuffer(int sideBuffer) {
            mSideBuffer = sideBuffer;
            // ViewPager raises a limit below 1 to 1, but the dot count still uses the value given
            // here, so 0 shows no dots.
            setOffscreenPageLimit(sideBuffer);
            updateIndicator();
        }

        public void setFlowIndicator(CircleFlowIndicator indicator) {
            mIndicator = indicator;
            updateIndicator();
        }

        public void setTimeSpan(long timeSpan) {
            mTimeSpan = timeSpan;
        }

        /**
         * Shows the page at this adapter position at once, without scrolling.
         */
        public void setSelection(int position) {
            setCurrentItem(position, false);
            updateIndicator();
        }

        /**
         * Starts (or restarts) moving to the next page every time span. Calling it again does not
         * add a second timer.
         */
        public void startAutoFlowTimer() {
            mAutoFlow = true;
            // Removing first keeps at most one post pending. The first move comes one full span
            // after this call.
            removeCallbacks(mFlowRunnable);
            postDelayed(mFlowRunnable, mTimeSpan);
        }

        private void updateIndicator() {
            if (mIndicator != null) {
                // update is private to CircleFlowIndicator but reachable here, since both are
                // nested in BannerView. Without an adapter the count is 0 and the row shrinks to
                // its padding.
                mIndicator.update(mAdapter == null ? 0 : mSideBuffer, getCurrentItem());
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // 手指按下时暂停自动播放，抬起后重新计时
            int action = ev.getActionMasked();
            // Done in dispatch so the pause also covers touches that the pages themselves consume.
            if (action == MotionEvent.ACTION_DOWN) {
                removeCallbacks(mFlowRunnable);
            } else if (mAutoFlow && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                // Only a started timer is resumed, and with a full span, so the page does not move
                // right after release. A touch never starts the timer.
                removeCallbacks(mFlowRunnable);
                postDelayed(mFlowRunnable, mTimeSpan);
            }
            return super.dispatchTouchEvent(ev);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // A row attached again (e.g. scrolled back into a list) goes on flowing.
            if (mAutoFlow) {
                removeCallbacks(mFlowRunnable);
                postDelayed(mFlowRunnable, mTimeSpan);
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            // mAutoFlow stays set, so attaching the view again resumes the timer.
            removeCallbacks(mFlowRunnable);
            super.onDetachedFromWindow();
        }

        /**
         * Pages are the adapter's views; views of removed pages are handed back as convertView.
         */
        private static class FlowPagerAdapter extends PagerAdapter {
            private final Adapter mAdapter;
            private final ArrayList<View> mRecycled = new ArrayList<>();

            FlowPagerAdapter(Adapter adapter) {
                mAdapter = adapter;
            }

            @Override
            public int getCount() {
                return mAdapter.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A kept view can come back for any position, so the adapter's getView must accept
                // any view it has returned as convertView. The view kept last is reused first.
                View convertView = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
                View view = mAdapter.getView(position, convertView, container);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                // The view is kept until a later instantiateItem takes it.
                mRecycled.add((View) object);
            }
        }
    }

    /**
     * Row of round dots, one per page of the flow it is given to; the dot of the shown page is
     * filled white, the others half transparent.
     */
    public static class CircleFlowIndicator extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mRadius;
        private final int mSpacing;
        private int mCount; // 指示点总数
        private int mCurrent; // 当前位置

        public CircleFlowIndicator(Context context, AttributeSet attrs) {
            super(context, attrs);
            mRadius = DeviceInfoUtil.dip2px(context, 3);
            mSpacing = DeviceInfoUtil.dip2px(context, 6);
        }

        /**
         * The width depends only on the count, so layout is redone just when the count changes,
         * while the highlight always needs a redraw. E.g. count 3 and position 7 give dot 1.
         */
        private void update(int count, int position) {
            if (count != mCount) {
                mCount = count;
                requestLayout();
            }
            mCurrent = count > 0 ? position % count : 0;
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // E.g. 4 dots with mRadius 9 px and mSpacing 18 px: 4*18 + 3*18 = 126 px plus padding.
            // A count of 0 gives just the padding.
            int width = getPaddingLeft() + getPaddingRight() + mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpacing;
            int height = getPaddingTop() + getPaddingBottom() + 2 * mRadius;
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int rowWidth = mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpacing;
            // This is the centre of the first dot, with the row centred in the content width. A
            // row wider than that spills equally past both sides.
            float x = getPaddingLeft() + (contentWidth - rowWidth) / 2f + mRadius;
            // The dots are centred vertically within the content height.
            float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
            for (int i = 0; i < mCount; i++) {
                mPaint.setColor(i == mCurrent ? Color.WHITE : 0x80FFFFFF);
                canvas.drawCircle(x, y, mRadius, mPaint);
                x += 2 * mRadius + mSpacing;
            }
        }
    }
}
