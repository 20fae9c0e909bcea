package com.calmelin.widget.checkbox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.calmelin.widget.checkbox.option.CheckOption;
import com.calmelin.widget.checkbox.option.CheckOptions;

import java.util.List;

/**
 * A list of CheckBox rows over a CheckOptions. A tap on a row checks it alone in single mode and
 * toggles it otherwise, then tells the listener, whose selectedView is the row's CheckBox.
 */
public class CheckGroup extends ListView implements AdapterView.OnItemClickListener {

    public interface OnChangeListener {
        void onChange(AdapterView<?> parentView, View selectedView, int position);
    }

    private final CheckOptions mOptions = new CheckOptions();
    private int mShape;
    private int mLeftPadding;
    private OnChangeListener mListener;

    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mOptions.getOptions().size();
        }

        @Override
        public Object getItem(int position) {
            return mOptions.getOption(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(getContext());
            // The row takes the taps, so the box itself must not.
            box.setClickable(false);
            box.setFocusable(false);
            int pad = mLeftPadding / 2;
            box.setPadding(mLeftPadding, pad, mLeftPadding, pad);
            box.setShape(mShape);
            CheckOption option = mOptions.getOption(position);
            box.setText(option.getText());
            box.setChecked(option.getChecked() ? (byte) 1 : (byte) 0);
            return box;
        }
    };

    public CheckGroup(Context context) {
        super(context);
        setAdapter(mAdapter);
        setOnItemClickListener(this);
    }

    public void setLeftPadding(int px) {
        mLeftPadding = px;
        mAdapter.notifyDataSetChanged();
    }

    public void setOptionWrapper(CheckOptions options) {
        mOptions.copyFrom(options);
        mAdapter.notifyDataSetChanged();
    }

    public void setShape(int shape) {
        mShape = shape;
        mAdapter.notifyDataSetChanged();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }

    public List<Integer> getCheckedIndex() {
        return mOptions.getCheckedIndexes();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckOption option = mOptions.getOption(position);
        if (mOptions.getSingle()) {
            for (CheckOption other : mOptions.getOptions()) {
                other.setChecked(false);
            }
            option.setChecked(true);
        } else {
            option.toggle();
        }
        ((CheckBox) view).setChecked(option.getChecked() ? (byte) 1 : (byte) 0);
        mAdapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onChange(parent, view, position);
        }
    }
}
