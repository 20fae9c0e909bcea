package com.calmelin.widget.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * A red count badge. bindTarget wraps the target in a BadgeViewContainer, in the target's place
 * and with its layout params, and puts the badge at the container's top right corner. A count of
 * 0 or less hides the badge; above 99 it reads "99+".
 */
public class BadgeView extends View {

    /** Holds a badge's target and the badge over it. */
    public static class BadgeViewContainer extends FrameLayout {
        public BadgeViewContainer(Context context) {
            super(context);
        }
    }

    private int mNum;
    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BadgeView(Context context) {
        super(context);
        mBackPaint.setColor(Color.RED);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        setVisibility(GONE);
    }

    public BadgeView bindTarget(View target) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewParent parent = target.getParent();
        BadgeViewContainer container;
        if (parent instanceof BadgeViewContainer) {
            container = (BadgeViewContainer) parent;
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            group.removeView(target);
            container = new BadgeViewContainer(getContext());
            container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            group.addView(container, index, params);
        } else {
            return this;
        }
        container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return this;
    }

    public BadgeView setBadgeNum(int num) {
        mNum = num;
        setVisibility(num > 0 ? VISIBLE : GONE);
        requestLayout();
        invalidate();
        return this;
    }

    public BadgeView setBadgeTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
        return this;
    }

    /** Hides the badge; the argument asks for an animation, which this badge does without. */
    public void hide(boolean animate) {
        setBadgeNum(0);
    }

    private String text() {
        return mNum > 99 ? "99+" : String.valueOf(mNum);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (mTextPaint.getTextSize() * 1.6f);
        int width = Math.max(height, (int) (mTextPaint.measureText(text()) + height * 0.6f));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, mBackPaint);
        float baseline = radius - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(text(), getWidth() / 2f, baseline, mTextPaint);
    }
}
