package com.calmelin.widget.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;

public class ImageTextSpinner extends AppCompatSpinner {
    private static final String TAG = "ImageTextSpinner";
    private static final boolean DEBUG = false;

    private ImageTextAdapter imageTextAdapter;
    private int mCurSelected;

    public ImageTextSpinner(Context context) {
        super(context);
    }

    public ImageTextSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageTextSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getSelected() {
        return mCurSelected;
    }

    public void setItems(ArrayList<ImageTextItem> items) {
        // -1 means no selection has been reported for these items yet; getSelected returns it
        // until the listener fires.
        mCurSelected = -1;
        imageTextAdapter = new ImageTextAdapter(getContext(), items);
        setAdapter(imageTextAdapter);
        // Each call replaces the listener along with the adapter.
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCurSelected = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
