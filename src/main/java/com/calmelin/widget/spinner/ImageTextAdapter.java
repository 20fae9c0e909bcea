package com.calmelin.widget.spinner;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of an ImageTextSpinner: each item's image to the left of its text.
 */
public class ImageTextAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ImageTextItem> items;

    public ImageTextAdapter(Context context, ArrayList<ImageTextItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setCompoundDrawablePadding(pad);
        ImageTextItem item = items.get(position);
        row.setCompoundDrawablesWithIntrinsicBounds(item.imageId, 0, 0, 0);
        row.setText(item.text);
        return row;
    }
}
