/*
 * Stand-in for the EZVIZ open SDK (com.videogo), a camera cloud client that no registry serves.
 * Only the members that the code calls. Its HTTP calls go to the base URL in the system property
 * remotecontrol.ezvizApiUrl (stubs/standin/VideoTalkServer serves the video-talk paths there,
 * stubs/standin/CameraCloud the camera paths).
 */
package com.videogo.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on the picture into drags (direction 0 left, 1 right, 2 up, 3 down), pinch zooms
 * within the rectangle and scale set by setSacaleRect, and single or double clicks.
 */
public abstract class CustomTouchListener implements View.OnTouchListener {
    private static final int DOUBLE_CLICK_MS = 300, SLOP = 10;
    private float maxScale = 1, scale = 1, startScale = 1, startDistance, downX, downY;
    private CustomRect fullRect = new CustomRect(0, 0, 0, 0);
    private int direction = -1;
    private long lastClick;

    public void onDrag(int direction, float distanceX, float distanceY) {}

    public void onZoom(float scale) {}

    public void onEnd(int direction) {}

    public void onZoomChange(float newScale, CustomRect oldRect, CustomRect newRect) {}

    public boolean canZoom(float scale) { return false; }

    public boolean canDrag(int direction) { return false; }

    public void onDoubleClick(View v, MotionEvent event) {}

    public void onSingleClick() {}

    public void setSacaleRect(float maxScale, int left, int top, int right, int bottom) {
        this.maxScale = maxScale;
        fullRect = new CustomRect(left, top, right, bottom);
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                direction = -1;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(e);
                startScale = scale;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (e.getPointerCount() > 1 && startDistance > 0) {
                    float next = Math.max(1, Math.min(maxScale, startScale * distance(e) / startDistance));
                    if (next != scale && canZoom(next)) {
                        onZoomChange(next, rect(scale), rect(next));
                        scale = next;
                        onZoom(next);
                    }
                } else {
                    float dx = e.getX() - downX, dy = e.getY() - downY;
                    if (Math.abs(dx) < SLOP && Math.abs(dy) < SLOP) return true;
                    int d = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 0 : 1) : (dy < 0 ? 2 : 3);
                    if (canDrag(d)) {
                        direction = d;
                        onDrag(d, dx, dy);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (direction >= 0) {
                    onEnd(direction);
                } else if (e.getEventTime() - lastClick < DOUBLE_CLICK_MS) {
                    onDoubleClick(v, e);
                } else {
                    lastClick = e.getEventTime();
                    onSingleClick();
                }
                return true;
            default:
                return false;
        }
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    /** The part of the full rectangle seen at a scale, around its centre. */
    private CustomRect rect(float s) {
        float cx = (fullRect.left + fullRect.right) / 2, cy = (fullRect.top + fullRect.bottom) / 2;
        float hw = (fullRect.right - fullRect.left) / 2 / s, hh = (fullRect.bottom - fullRect.top) / 2 / s;
        return new CustomRect(cx - hw, cy - hh, cx + hw, cy + hh);
    }
}
