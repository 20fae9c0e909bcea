package com.calmelin.widget.dragview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Every event is passed to a gesture detector, which turns it into item click, long-press and
 * empty-click callbacks.
 */
public abstract class ItemTouchClickListener implements RecyclerView.OnItemTouchListener {
    private RecyclerView recyclerView;
    private GestureDetectorCompat gestureDetector;

    public ItemTouchClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureListener());
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Never intercepting leaves scrolling and dragging to the RecyclerView. onTouchEvent is
        // only invoked for a listener that intercepted.
        return false;
    }

    public abstract void onItemClick(RecyclerView.ViewHolder viewHolder, int x, int y);

    public abstract void onItemLongPress(RecyclerView.ViewHolder viewHolder);

    public abstract void onEmptyClick();

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            View itemView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (itemView != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(itemView);
                onItemLongPress(viewHolder);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_UP) {
                View itemView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (itemView != null) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(itemView);
                    // The coordinates are relative to the item's top-left and truncated to int.
                    // For example, a tap at x 350 on an item at x 300 gives 50.
                    onItemClick(viewHolder, (int) (e.getX() - itemView.getX()),
                            (int) (e.getY() - itemView.getY()));
                    return true;
                } else {
                    // A tap away from any item reports onEmptyClick and leaves the event
                    // unconsumed.
                    onEmptyClick();
                }
            }
            return false;
        }
    }
}
