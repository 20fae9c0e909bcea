package com.calmelin.widget.popover;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.Size;

import com.calmelin.widget.Ids;

import java.util.ArrayList;

public class PopoverAdapter extends BaseAdapter{
	private String logTag = "PopoverAdapter";
    private Context context;
    private ArrayList<String> items;
    private Size itemSize;
    private Typeface typeface;
    private float textSize;
    private int textColor;

    public PopoverAdapter(Context context, ArrayList<String> items, Size itemSize) {
        this.context = context;
        this.items = items;
        this.itemSize = itemSize;
    }

    public void setTextStyle(Typeface typeface, int color, float fontSize) {
        this.typeface = typeface;
        this.textColor = color;
        this.textSize = fontSize;
    }

    @Override
    public int getCount() {
        // The items list must not be null.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each row is built once and then reused. The label is kept as the layout's tag, so recycled
     * rows only get new text. Style is applied only when a row is created, so calling setTextStyle
     * after rows exist does not restyle them.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
	    TextView label;
        if(null == view) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.itemSize.width, this.itemSize.height);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            RelativeLayout layout = new RelativeLayout(this.context);

            // Set style
			if(null == this.typeface) {
				this.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
			}
            if(0 == this.textSize) {
            	this.textSize = (float)this.context.getResources().getInteger(Ids.popoverTextSize);
            }
            // A value of 0 counts as unset, so fully transparent black turns into opaque black.
            if(0 == this.textColor) {
            	this.textColor = Color.BLACK;
            }

            // Set label
            label = new TextView(this.context);
            label.setTypeface(this.typeface);
            // The size is in scaled pixels (sp).
            label.setTextSize(this.textSize);
            label.setTextColor(this.textColor);
            label.setGravity(Gravity.CENTER);

            // Set layout
            layout.addView(label, layoutParams);
            layout.setTag(label);

            view = layout;
        } else {
	        label = (TextView) view.getTag();
        }
        label.setText(this.items.get(i));
        return view;
    }
}
