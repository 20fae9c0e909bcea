package com.calmelin.widget.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calmelin.remotecontrol.R;

/**
 * A container that, while animating, draws rings spreading from its centre behind its children,
 * e.g. while a device's code is being learnt.
 */
public class RippleIntroView extends RelativeLayout {
    public boolean isAnimation;
    private float mFraction;
    private ValueAnimator mAnimator;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RippleIntroView(Context context) {
        this(context, null);
    }

    public RippleIntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mPaint.setColor(getResources().getColor(R.color.widget_ripple));
    }

    public void startAnimation() {
        if (isAnimation) {
            return;
        }
        isAnimation = true;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(1500);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopAnimation() {
        isAnimation = false;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isAnimation) {
            float max = Math.min(getWidth(), getHeight()) / 2f;
            // two rings half a period apart, fading as they grow
            for (float f : new float[] {mFraction, (mFraction + 0.5f) % 1f}) {
                mPaint.setAlpha((int) (255 * (1 - f)));
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * f, mPaint);
            }
        }
        super.onDraw(canvas);
    }
}
