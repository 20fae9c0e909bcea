package com.calmelin.widget.dragview;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.widget.NestedScrollView;

import java.lang.ref.WeakReference;

/**
 * A scroll view whose single child container holds freely placed children. A long press starts
 * dragging the child underneath, and a drop re-centres that child on the drop point.
 */
public class DragScrollView extends NestedScrollView {
    private static final boolean DEBUG = false;
    private static final String TAG = "DragView";

    private ViewGroup mViewContainer;
    private GestureDetectorCompat mGestureDetector;
    private View mSelected;

    public DragScrollView(Context context) {
        this(context, null);
    }

    public DragScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpTouchListener(context);
    }

    /**
     * Returns the index of the child under the event, or the child count if there is none.
     */
    private int findChildView(ViewGroup viewContainer, MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        int count = viewContainer.getChildCount();
        int position;
        for (position = 0; position < count; position++) {
            View childView = viewContainer.getChildAt(position);
            float childX = childView.getX();
            float childY = childView.getY();
            int width = childView.getWidth();
            int height = childView.getHeight();
            // Edges are inclusive, and the first matching child in index order wins when children
            // overlap.
            if ((eventX >= childX && eventX <= childX + width)
                    && ((eventY >= childY && eventY <= childY + height))) {
                break;
            }
        }
        return position;
    }

    private void setUpTouchListener(Context context) {
        mGestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            /**
             * Starts dragging the child under the long press.
             */
            @Override
            public void onLongPress(MotionEvent event) {
                if (mViewContainer == null) {
                    return;
                }
                int child = findChildView(mViewContainer, event);
                View valueView = mViewContainer.getChildAt(child);
                if (valueView == null) {
                    return;
                }
                mSelected = valueView;
                // The clip content is never read. The drop handler moves mSelected instead.
                ClipData data = ClipData.newPlainText("LongPress", "Drag");
                valueView.startDrag(data, new ViewShadowBuilder(valueView), null, 0);

                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
            }
        });
    }

    public void addSubView(ViewGroup viewContainer) {
        mViewContainer = viewContainer;
        mViewContainer.setOnDragListener(new ContainerDragListener());
        // Inserted at index 0 without requesting a new layout pass.
        this.addViewInLayout(mViewContainer, 0, mViewContainer.getLayoutParams());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mViewContainer = (ViewGroup) getChildAt(0);
        if (mViewContainer != null) {
            mViewContainer.setOnDragListener(new ContainerDragListener());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector is fed from both intercept and touch paths, so long presses are seen
        // whichever view ends up handling the gesture.
        mGestureDetector.onTouchEvent(ev);
        ev.getAction();
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        ev.getAction();
        return super.onTouchEvent(ev);
    }

    /**
     * Moves the selected child to the drop point and clears the selection when the drag ends.
     */
    class ContainerDragListener implements OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Drag events are refused when no child was selected by this view's long press.
            // Returning false at ACTION_DRAG_STARTED stops further events for that drag.
            if (mSelected == null) {
                return false;
            }
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DROP:
                    // Centres the child on the drop point in container coordinates. For example, a
                    // width of 200 and a drop at x 500 gives setX(400).
                    mSelected.setX(event.getX() - mSelected.getWidth() / 2);
                    mSelected.setY(event.getY() - mSelected.getHeight() / 2);
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                case DragEvent.ACTION_DRAG_LOCATION:
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // Falls through to the empty default, with no further effect.
                    mSelected = null;
                default:
            }
            return true;
        }
    }

    class ViewShadowBuilder extends View.DragShadowBuilder {
        /**
         * A weak reference, so the shadow builder does not keep the view alive. If the view is
         * gone, nothing is drawn and the metrics are left unset.
         */
        private final WeakReference<View> viewRef;

        public ViewShadowBuilder(View view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            View view = viewRef.get();
            if (view != null) {
                view.draw(canvas);
            } else {
                Log.e("ShadowBuilder", "Asked to draw drag shadow but no view");
            }
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            View view = viewRef.get();
            if (view != null) {
                outShadowSize.set(view.getWidth(), view.getHeight());
                // The touch point is the shadow's centre, which matches the centring applied on
                // drop.
                outShadowTouchPoint.set(view.getWidth() / 2, view.getHeight() / 2);
            }
        }
    }
}
