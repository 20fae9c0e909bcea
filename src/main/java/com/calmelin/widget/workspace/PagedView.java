package com.calmelin.widget.workspace;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A horizontal pager. Its children are pages side by side, each as big as the pager, with
 * getPageSpacing() between them. A drag moves the pages; on release they snap to the nearest page,
 * or to the neighbour the fling points at. Subclasses hear of this through the hooks: begin moving,
 * end moving (1 forward, -1 back, 0 stayed) and layout finished.
 */
public class PagedView extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {
    protected int mCurrentPage;
    private int mPageSpacing;
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mFlingVelocity;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;
    private boolean mSnapping;
    private byte mSnapDirection;

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        setOnHierarchyChangeListener(this);
    }

    public int getPageSpacing() {
        return mPageSpacing;
    }

    protected int getScaledMeasuredWidth(View child) {
        return child == null ? 0 : (int) (child.getMeasuredWidth() * child.getScaleX());
    }

    private int getPageOffset(int page) {
        return page * (getMeasuredWidth() + mPageSpacing);
    }

    /** Shows the page at once, without moving through the pages between. */
    public void setCurrentPage(int page) {
        mScroller.abortAnimation();
        mCurrentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        scrollTo(getPageOffset(mCurrentPage), 0);
        invalidate();
    }

    protected OnClickListener getPageIndicatorClickListener() {
        return null;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        requestLayout();
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        requestLayout();
    }

    protected void onLayoutFinished() {
    }

    protected void onPageBeginMoving() {
    }

    protected void onPageEndMoving(byte flingDirection) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childLeft = getPageOffset(i);
            child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        onLayoutFinished();
    }

    private void startDrag(float x) {
        mDragging = true;
        mLastX = x;
        onPageBeginMoving();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = mLastX = x;
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging && Math.abs(x - mDownX) > mTouchSlop) {
            startDrag(x);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    startDrag(x);
                }
                if (mDragging) {
                    scrollBy((int) (mLastX - x), 0);
                    mLastX = x;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    int pageWidth = getMeasuredWidth() + mPageSpacing;
                    int page = pageWidth == 0 ? mCurrentPage : (getScrollX() + pageWidth / 2) / pageWidth;
                    if (velocity > mFlingVelocity) {
                        page = mCurrentPage - 1;
                    } else if (velocity < -mFlingVelocity) {
                        page = mCurrentPage + 1;
                    }
                    snapToPage(page);
                }
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    private void snapToPage(int page) {
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        mSnapDirection = (byte) Integer.signum(page - mCurrentPage);
        mCurrentPage = page;
        mSnapping = true;
        mScroller.startScroll(getScrollX(), 0, getPageOffset(page) - getScrollX(), 0, 300);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        } else if (mSnapping) {
            mSnapping = false;
            onPageEndMoving(mSnapDirection);
        }
    }
}
