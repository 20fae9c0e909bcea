package com.calmelin.widget.checkbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.calmelin.remotecontrol.R;

/**
 * A box with a label and a byte state: 0 unchecked, 1 checked. A click toggles it and reports the
 * new state to the listener. Shape 1 draws a square box, 0 a round one.
 */
public class CheckBox extends TextView {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckBox checkBox, byte state);
    }

    private byte mState;
    private int mShape = 1;
    private OnCheckedChangeListener mListener;

    public CheckBox(Context context) {
        this(context, null);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setCompoundDrawablePadding((int) (8 * getResources().getDisplayMetrics().density));
        updateBox();
    }

    public byte getCheckeState() {
        return mState;
    }

    public void setChecked(byte state) {
        if (mState == state) {
            return;
        }
        mState = state;
        updateBox();
        if (mListener != null) {
            mListener.onCheckedChanged(this, state);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public void setShape(int shape) {
        mShape = shape;
        updateBox();
    }

    @Override
    public boolean performClick() {
        setChecked(mState == 0 ? (byte) 1 : (byte) 0);
        return super.performClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateBox();
    }

    private void updateBox() {
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawBox(new Canvas(bitmap), new Paint(Paint.ANTI_ALIAS_FLAG), size, size, mShape, mState != 0, isEnabled(),
                getResources().getColor(mState != 0 ? R.color.widget_check_on : R.color.widget_check_off));
        setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
    }

    /** Draws an outlined box, filled with a white tick when checked; a disabled box is faded. */
    static void drawBox(Canvas canvas, Paint paint, int w, int h, int shape, boolean checked, boolean enabled, int color) {
        float stroke = Math.max(2, w / 10f);
        float side = Math.min(w, h) - stroke;
        float left = (w - side) / 2, top = (h - side) / 2;
        paint.setColor(color);
        paint.setAlpha(enabled ? 255 : 96);
        paint.setStrokeWidth(stroke);
        paint.setStyle(checked ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        if (shape == 1) {
            canvas.drawRect(left, top, left + side, top + side, paint);
        } else {
            canvas.drawCircle(w / 2f, h / 2f, side / 2, paint);
        }
        if (checked) {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(left + side * 0.2f, top + side * 0.5f, left + side * 0.42f, top + side * 0.72f, paint);
            canvas.drawLine(left + side * 0.42f, top + side * 0.72f, left + side * 0.8f, top + side * 0.3f, paint);
        }
    }
}
