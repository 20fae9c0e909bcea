package com.calmelin.widget.dragview;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView laid out as a two-column grid. Long-pressing an item starts a drag, and taps are
 * forwarded to the listener. init() must run before use, because it sets the layout manager and
 * the touch handling.
 */
public class DragRecyclerView extends RecyclerView {
    private static final boolean DEBUG = false;
    private static final String TAG = "DragRecyclerView";

    private OnItemActionListener mListener;

    /**
     * Scroll accumulated in pixels from onScrolled deltas. It is kept across instance-state save
     * and restore.
     */
    private Point mScrollDistance = new Point(0, 0);
    private ItemTouchHelper.Callback mItemTouchCallBack;
    private ItemTouchHelper mItemTouchHelper;
    private boolean isEmptyClick;

    public DragRecyclerView(Context context) {
        this(context, null);
    }

    public DragRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int computeVerticalScrollOffset() {
        // Returns the tracked x or y offset depending on whether the layout manager scrolls
        // horizontally or vertically. If neither holds, the default computation is used.
        if (getLayoutManager().canScrollHorizontally()) {
            return mScrollDistance.x;
        }

        if (getLayoutManager().canScrollVertically()) {
            return mScrollDistance.y;
        }
        return super.computeVerticalScrollOffset();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public void init() {
        final Context context = getContext();

        final RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setAutoMeasureEnabled(true);
        setLayoutManager(layoutManager);

        mItemTouchCallBack = new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Grid layouts can drag in all four directions, other layouts only vertically.
                // Swiping is disabled by passing 0.
                int dragFlags;
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                            | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                } else {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                }
                int swipeFlags = 0;
                return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);

            }

            @Override
            public boolean onMove(RecyclerView recyclerView,
                             RecyclerView.ViewHolder source,
                             RecyclerView.ViewHolder target) {
                // Either position can be RecyclerView.NO_POSITION (-1) when the holder is not
                // bound. The adapter is not changed here; only the listener is told. True is
                // returned even without a listener.
                int sourcePosition = source.getAdapterPosition();
                int targetPosition = target.getAdapterPosition();
                if (mListener != null) {
                    mListener.onItemMove(sourcePosition, targetPosition);
                }
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };

        mItemTouchHelper = new ItemTouchHelper(mItemTouchCallBack);
        mItemTouchHelper.attachToRecyclerView(this);

        addOnItemTouchListener(new ItemTouchClickListener(this) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int x, int y) {
                if (mListener != null) {
                    mListener.onItemClick(viewHolder, x, y);
                }
            }

            @Override
            public void onItemLongPress(RecyclerView.ViewHolder viewHolder) {
                mItemTouchHelper.startDrag(viewHolder);
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Gives a 70 ms vibration as feedback on long press.
                vibrator.vibrate(70L);
            }

            @Override
            public void onEmptyClick() {
                isEmptyClick = true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast holds for state from onSaveInstanceState below, which always returns a Bundle
        // with both keys. The restored Point replaces the current one.
        Bundle bundle = (Bundle) state;
        Parcelable superParcelable = bundle.getParcelable("super_data");
        mScrollDistance = bundle.getParcelable("offset_data");
        super.onRestoreInstanceState(superParcelable);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("super_data", super.onSaveInstanceState());
        bundle.putParcelable("offset_data", mScrollDistance);
        return bundle;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        mScrollDistance.offset(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isParentEvent = super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared on every ACTION_DOWN, so the flag only reflects an empty-area tap within
                // the current gesture.
                isEmptyClick = false;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // After a tap on empty space, the UP is reported as unhandled.
                return isEmptyClick ? false : isParentEvent;
        }
        return isParentEvent;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
    }

    public void setListener(OnItemActionListener listener) {
        mListener = listener;
    }

    public interface OnItemActionListener {
        void onItemMove(int sourcePosition, int targetPosition);

        void onItemClick(RecyclerView.ViewHolder viewHolder,
                         int x, int y);
    }
}
