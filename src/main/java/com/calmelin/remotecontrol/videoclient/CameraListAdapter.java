/*
 * Backs a list of camera names with rows built in code, each a RelativeLayout that holds one
 * centred TextView. Row views are recycled through a ViewHolder kept in the view's tag.
 */
package com.calmelin.remotecontrol.videoclient;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtils;

public class CameraListAdapter extends BaseAdapter {

    private Context context;

    private String[] items;

    /**
     * The array is held as given and must not be null, since getCount reads its length.
     */
    public CameraListAdapter(Context context, String[] items) {

        this.context = context;

        this.items = items;
    }

    @Override
    public int getCount() {

        return items.length;
    }

    @Override
    public Object getItem(int position) {

        return items[position];
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;

        ViewHolder holder;

        // A new row is a full-width label 40 dp high whose holder goes in the tag so recycled rows
        // skip the lookup.
        if (convertView == null) {

            holder = new ViewHolder();

            RelativeLayout r = new RelativeLayout(context);

            r.addView(holder.label = new TextView(context), RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(40, context.getResources()));

            v = r;


            v.setTag(holder);

        } else {

            v = convertView;

            holder = (ViewHolder) v.getTag();

        }

        // Styling is set on every bind because recycled rows arrive here too.
        holder.label.setText(items[position]);

        holder.label.setTextSize(16);

        holder.label.setGravity(Gravity.CENTER);

        holder.label.setTextColor(Color.BLACK);

        holder.label.setBackgroundColor(Color.WHITE);

        return v;

    }

    class ViewHolder {

        TextView label;

    }
}
