package com.calmelin.widget.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the selected item; a click opens the list, and picking a row selects it and tells the
 * listener. setSelectedIndex selects without telling the listener.
 */
public class MaterialSpinner extends TextView {

    public interface OnItemSelectedListener {
        void onItemSelected(MaterialSpinner view, int position, long id, Object item);
    }

    private final List<String> mItems = new ArrayList<>();
    private int mSelected;
    private OnItemSelectedListener mListener;
    private ListPopupWindow mPopup;

    public MaterialSpinner(Context context) {
        this(context, null);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
    }

    public void setItems(List<String> items) {
        mItems.clear();
        mItems.addAll(items);
        mSelected = 0;
        setText(mItems.isEmpty() ? "" : mItems.get(0));
    }

    public void setItems(String... items) {
        setItems(Arrays.asList(items));
    }

    public List<String> getItems() {
        return mItems;
    }

    public int getSelectedIndex() {
        return mSelected;
    }

    public void setSelectedIndex(int position) {
        if (position >= 0 && position < mItems.size()) {
            mSelected = position;
            setText(mItems.get(position));
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        if (isEnabled() && !mItems.isEmpty()) {
            mPopup = new ListPopupWindow(getContext());
            mPopup.setAnchorView(this);
            mPopup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, mItems));
            mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setSelectedIndex(position);
                    mPopup.dismiss();
                    if (mListener != null) {
                        mListener.onItemSelected(MaterialSpinner.this, position, id, mItems.get(position));
                    }
                }
            });
            mPopup.show();
        }
        return super.performClick();
    }
}
