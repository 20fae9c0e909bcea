/*
 * Stand-in for the LRecyclerView library (com.github.jdsjlzx), which no registry serves: a plain
 * RecyclerView under the library's name, with only what the app uses.
 */
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class LRecyclerView extends RecyclerView {
    public LRecyclerView(Context context) {
        super(context);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
