/*
 * Keeps a set of CellLayout pages keyed by page index inside a PagedView and fills them with icon
 * views on demand. initViewPage grows or shrinks the set to a page count and empties the pages it
 * keeps, and mMaxWorkspaceScreenNum holds that count for every bounds check. When a swipe ends,
 * onPageEndMoving asks the delegate for the data of the neighbouring page in the direction of
 * travel and empties the page two steps behind, so filled pages follow the current one. setCurPage
 * stores a scroll offset that onLayoutFinished applies once after the next layout. Touches on
 * pages are passed to the delegate.
 */
package com.calmelin.widget.workspace;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.calmelin.widget.IconInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class PageWorkspace extends PagedView implements ViewGroup.OnHierarchyChangeListener, View.OnTouchListener {

    private String TAG = "Workspace"; //Used for debug
    private boolean DEBUG = true;//Used for debug
    /**
     * May be null: pages then get no touch listener and neighbour refills pass a null list to
     * addViewWithData. Pages only get the touch listener if it is set before initViewPage creates
     * them.
     */
    private WorkspaceDelegate delegate;
    /**
     * page views, keyed by page index
     */
    private HashMap<Integer, CellLayout> mWorkspaceScreens = new HashMap<>();
    /**
     * pageNum
     */
    private int mMaxWorkspaceScreenNum = 0;

    /**
     * Set by setCurPage and cleared by onLayoutFinished, which then scrolls to mOffset once.
     */
    private boolean mSetSnapToOffset = false;
    private int mOffset;


    public PageWorkspace(Context context) {
        super(context);
    }

    public PageWorkspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public PageWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * add a list of view to a page
     *
     * @param at             index of page
     * @param iconInfoArrays, used for drawing view
     */
    public void addViewToPage(int at, ArrayList<IconInfo> iconInfoArrays) {
        // An index with no page is ignored.
        CellLayout cellLayout = mWorkspaceScreens.get(at);
        if (cellLayout != null) {
            cellLayout.addViewWithData(iconInfoArrays);
        }
    }

    /**
     * Appends without clearing first, so callers that refill a page call removeAllViews before
     * this.
     */
    public void addViewToPage(CellLayout cellLayout, ArrayList<IconInfo> iconInfoArrays) {
        if (cellLayout != null) {
            cellLayout.addViewWithData(iconInfoArrays);
        }
    }

    /**
     * Reset the page count and remove the page views
     */
    public void clearPage() {
        // The count is reset and every page view is taken out of the map and the hierarchy, so
        // the next initViewPage treats every index from 0 as a new page.
        for (CellLayout child : mWorkspaceScreens.values()) {
            child.removeAllViews();
            removeView(child);
        }
        mWorkspaceScreens.clear();
        mMaxWorkspaceScreenNum = 0;
    }

    /**
     * Get the cur page
     *
     * @return the current page view, or null if the current page index is out of range
     */
    public CellLayout getCurScreen() {

        int nCurPageNum = mCurrentPage;
        // The count, not the map, decides the range, so an index outside 0 to count minus one
        // gives null.
        if (nCurPageNum < 0 || nCurPageNum >= mMaxWorkspaceScreenNum) {
            return null;
        }
        return mWorkspaceScreens.get(nCurPageNum);
    }

    @Override
    protected OnClickListener getPageIndicatorClickListener() {
        final AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Without touch exploration no listener is returned; with it, a listener is returned whose
        // click does nothing.
        if (!accessibilityManager.isTouchExplorationEnabled()) {
            return null;
        }
        return new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        };
    }

    /**
     * Return page view at specified page
     *
     * @return the page view, or null if the index is out of range
     */
    public CellLayout getScreen(int page) {
        if (page >= 0 && page < mMaxWorkspaceScreenNum)
            return mWorkspaceScreens.get(page);
        else
            return null;
    }

    /**
     * Init the child view(page): adds or removes pages to match pageNum and clears the kept ones
     */
    public void initViewPage(Context context, int pageNum) {
        if (DEBUG)
            Log.d(TAG, "initViewPage PageNum:" + pageNum + ",CurPageNum:" + mMaxWorkspaceScreenNum + ",CurPageSize:" + mWorkspaceScreens.size());
        int pageCount = pageNum;

        // Example: going from 3 to 5 pages creates pages 3 and 4 and empties 0 to 2. Going from 5
        // to 2 removes pages 2 to 4 and empties 0 and 1. An equal count takes the else branch,
        // removes nothing and empties every page.
        int difference = pageCount - mMaxWorkspaceScreenNum;
        int currPage;
        CellLayout child;
        if (difference > 0) {
            //added the page
            for (int i = mMaxWorkspaceScreenNum; i < pageCount; i++) {
                currPage = i;

                child = new CellLayout(context);
                if (delegate != null) {
                    if (DEBUG)
                        Log.d(TAG, "setOnTouchListener");
                    // The listener is bound only at creation, so a delegate set later has no
                    // effect on existing pages.
                    child.setOnTouchListener(this);
                }
                mWorkspaceScreens.put(currPage, child);
                // -2 is WRAP_CONTENT for both width and height; pages are appended in index order.
                addView(child, -2, -2);
                if (DEBUG)
                    Log.d(TAG, "initViewPage.addPage:" + currPage);
            }
            for (int i = 0; i < mMaxWorkspaceScreenNum; i++) {
                child = mWorkspaceScreens.get(i);
                if (child != null) {
                    child.removeAllViews();
                }
            }
        } else {
            for (int i = pageCount; i < mMaxWorkspaceScreenNum; i++) {
                child = mWorkspaceScreens.get(i);
                if (child != null) {
                    child.removeAllViews();
                    removeView(child);
                    // The int key is boxed to Integer, so this removes the map entry for page i.
                    mWorkspaceScreens.remove(i);
                    if (DEBUG)
                        Log.d(TAG, "initViewPage.RemovePage:" + i);
                }
            }
            for (int i = 0; i < pageCount; i++) {
                child = mWorkspaceScreens.get(i);
                if (child != null) {
                    child.removeAllViews();
                }
            }
        }
        // The count is updated last because the loops above need the old value.
        mMaxWorkspaceScreenNum = pageCount;
    }


    @Override
    public void onChildViewAdded(View parent, View child) {
        super.onChildViewAdded(parent, child);
        if (DEBUG)
            Log.d(TAG, "onChildViewAdded");
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        super.onChildViewRemoved(parent, child);
        if (DEBUG)
            Log.d(TAG, "onChildViewRemoved");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onLayoutFinished() {
        super.onLayoutFinished();

        if (this.mSetSnapToOffset) {
            if (DEBUG)
                Log.d(TAG, "onLayoutFinished.scrollTo:(" + mOffset + ",0)");
            // Cleared before scrolling so the pending offset is applied once and not after every
            // later layout.
            this.mSetSnapToOffset = false;
            scrollTo(mOffset, 0);
        }
    }

    @Override
    protected void onPageBeginMoving() {
        super.onPageBeginMoving();
    }

    @Override
    protected void onPageEndMoving(byte flingDirection) {
        super.onPageEndMoving(flingDirection);
        if (DEBUG)
            Log.d(TAG, "onPageEndMoving PageNum:" + mMaxWorkspaceScreenNum + ", CurPage:" + mCurrentPage + ",Move dir:" + flingDirection);
        if (delegate != null) {
            // The delegate hears of the move before any page is refilled, so getPageData can rely
            // on state set here.
            delegate.onPageMoved(mCurrentPage, flingDirection);
        }

        // moved forward: clear the page two behind, refill the next one
        if (flingDirection == 1) {
            // Example: a forward swipe to page 3 of 6 empties page 1 and refills page 4 with
            // getPageData(4, 1).
            if (mCurrentPage - 2 >= 0) {
                CellLayout group = mWorkspaceScreens.get(mCurrentPage - 2);
                if (group != null) {
                    group.removeAllViews();
                }
                if (DEBUG)
                    Log.d(TAG, "Remove views at page" + String.valueOf(mCurrentPage - 2));
            }

            // On the last page there is no next page, so only the clearing above runs.
            if (mCurrentPage + 1 > mMaxWorkspaceScreenNum - 1) {
                return;
            }

            CellLayout group = mWorkspaceScreens.get(mCurrentPage + 1);
            if (group != null) {
                group.removeAllViews();
                addViewToPage(group, delegate != null ? this.delegate.getPageData(mCurrentPage + 1, flingDirection) : null);
            }

            if (DEBUG)
                Log.d(TAG, "Add views at page " + String.valueOf(mCurrentPage + 1));
        // moved back: clear the page two ahead, refill the previous one
        } else if (flingDirection == -1) {
            // Example: a backward swipe to page 2 of 6 empties page 4 and refills page 1 with
            // getPageData(1, -1).
            if (mCurrentPage + 2 <= mMaxWorkspaceScreenNum - 1) {
                CellLayout group = mWorkspaceScreens.get(mCurrentPage + 2);
                if (group != null) {
                    group.removeAllViews();
                }
                if (DEBUG)
                    Log.d(TAG, "Remove views at page" + String.valueOf(mCurrentPage + 2));
            }

            // On page 0 there is no previous page to refill.
            if (mCurrentPage - 1 < 0) {
                return;
            }

            CellLayout group = mWorkspaceScreens.get(mCurrentPage - 1);
            if (group != null) {
                group.removeAllViews();
                addViewToPage(group, delegate != null ? this.delegate.getPageData(mCurrentPage - 1, flingDirection) : null);
            }
            if (DEBUG)
                Log.d(TAG, "Add views at page" + String.valueOf(mCurrentPage - 1));
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Stays false without a delegate, so the touch is not consumed.
        boolean onViewTouch = false;

        if (delegate != null) {
            onViewTouch = this.delegate.onViewTouch(view, motionEvent);
        }
        if (DEBUG)
            Log.d(TAG, "onTouch:" + onViewTouch);
        return onViewTouch;
    }

    /**
     * set cur page
     */
    public void setCurPage(int at) {
        int nPageNum = at;
        // Clamps the index: with 5 pages, 9 becomes 4 and -3 becomes 0.
        if (nPageNum >= mMaxWorkspaceScreenNum)
            nPageNum = mMaxWorkspaceScreenNum - 1;
        else if (nPageNum < 0) {
            nPageNum = 0;
        }

        setCurrentPage(nPageNum);
        // The scroll itself is deferred until onLayoutFinished.
        mSetSnapToOffset = true;
        View child = getChildAt(0);
        int childWidth = getScaledMeasuredWidth(child);
        // Assumes every page has the first page's width. Example: width 1080 and spacing 0 on page
        // 2 give an offset of 2160.
        mOffset = (childWidth + getPageSpacing()) * nPageNum;
        if (DEBUG) {
            Log.d(TAG, "setCurPage:" + nPageNum + ",offset:" + mOffset + ",PageNum:" + mMaxWorkspaceScreenNum);
            Log.d(TAG, "setCurPage.childWid:" + childWidth + ",PageSpace:" + getPageSpacing());
        }
    }


    public void setDelegate(WorkspaceDelegate param) {
        this.delegate = param;
    }

    /**
     * update a specified page
     */
    public void updatePageView(int num, ArrayList<IconInfo> listData) {
        // Replaces a page's views with listData; an unknown index is ignored.
        CellLayout group = mWorkspaceScreens.get(num);
        if (group != null) {
            group.removeAllViews();
            addViewToPage(group, listData);
        }
    }

    public void updateTextColor(int color) {
        CellLayout pageView = mWorkspaceScreens.get(mCurrentPage);
        if (pageView != null) {
            pageView.updateTextColor(color);
        }

        // Recolours the current page and its neighbours. Page 0 also does page 1, the last page
        // also does the one before it, and a middle page does both neighbours. With a single page,
        // page 1 is missing and the method returns.
        if (mCurrentPage == 0) {
            pageView = mWorkspaceScreens.get(mCurrentPage + 1);
            if (pageView == null) {
                return;
            }
        } else if (mCurrentPage == mMaxWorkspaceScreenNum - 1) {
            pageView = mWorkspaceScreens.get(mCurrentPage - 1);
            if (pageView == null) {
                return;
            }
        } else {
            pageView = mWorkspaceScreens.get(mCurrentPage + 1);
            if (pageView != null) {
                pageView.updateTextColor(color);
            }

            pageView = mWorkspaceScreens.get(mCurrentPage -1);
            if (pageView == null) {
                return;
            }
        }
        pageView.updateTextColor(color);
    }
}
