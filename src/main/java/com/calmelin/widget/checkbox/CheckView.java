package com.calmelin.widget.checkbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calmelin.remotecontrol.R;

/**
 * A small tick box with a byte state: 0 unchecked, 1 checked. A click does not change it; its
 * owner's click listener calls toggle() or setChecked().
 */
public class CheckView extends View {
    private byte mState;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CheckView(Context context) {
        this(context, null);
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public byte getCheckeState() {
        return mState;
    }

    public void setChecked(byte state) {
        mState = state;
        invalidate();
    }

    public void toggle() {
        setChecked(mState == 0 ? (byte) 1 : (byte) 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CheckBox.drawBox(canvas, mPaint, getWidth(), getHeight(), 1, mState != 0, isEnabled(),
                getResources().getColor(mState != 0 ? R.color.widget_check_on : R.color.widget_check_off));
    }
}
