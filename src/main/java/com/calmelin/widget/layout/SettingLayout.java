package com.calmelin.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmelin.remotecontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of setting rows: a title, its value and, for a clickable row, an arrow. A tap on
 * a clickable row goes to the row's listener.
 */
public class SettingLayout extends LinearLayout {

    /** The separator drawn under a row: FILL a full-width line, NO none. */
    public enum SEP { FILL, NO }

    public interface SettingItemListener {
        void onItemClick(SettingLayout parent, SettingItem item);
    }

    public static class SettingItem {
        /** The title's string id; it also identifies the row. */
        public final int id;
        public final int titleId;
        public String title;
        public int iconRes;
        public String value;
        public boolean clickable;
        public SEP sep;
        public SettingItemListener listener;
        TextView valueView;

        public SettingItem(int titleId, String title, int iconRes, String value, boolean clickable, SEP sep,
                SettingItemListener listener) {
            this.id = titleId;
            this.titleId = titleId;
            this.title = title;
            this.iconRes = iconRes;
            this.value = value;
            this.clickable = clickable;
            this.sep = sep;
            this.listener = listener;
        }
    }

    private final List<SettingItem> mItems = new ArrayList<>();

    public SettingLayout(Context context) {
        this(context, null);
    }

    public SettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public void addItem(final SettingItem item) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(48));
        row.setPadding(dp(16), 0, dp(16), 0);
        row.setBackgroundColor(getResources().getColor(R.color.white));
        TextView title = new TextView(getContext());
        title.setText(item.title);
        title.setTextColor(getResources().getColor(R.color.default_txtcolor));
        title.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
        row.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        item.valueView = new TextView(getContext());
        item.valueView.setTextColor(getResources().getColor(R.color.gray));
        row.addView(item.valueView);
        if (item.clickable) {
            TextView arrow = new TextView(getContext());
            arrow.setText(" >");
            arrow.setTextColor(getResources().getColor(R.color.gray));
            row.addView(arrow);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.listener != null) {
                        item.listener.onItemClick(SettingLayout.this, item);
                    }
                }
            });
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (item.sep == SEP.FILL) {
            View line = new View(getContext());
            line.setBackgroundColor(getResources().getColor(R.color.widget_separator));
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        }
        mItems.add(item);
        refreshItem(item);
    }

    public void addSpace(int px) {
        addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, px));
    }

    /** The first row with this title id, or null. */
    public SettingItem getItem(int titleId) {
        for (SettingItem item : mItems) {
            if (item.titleId == titleId) {
                return item;
            }
        }
        return null;
    }

    /** Shows the item's current value in its row. */
    public void refreshItem(SettingItem item) {
        if (item.valueView != null) {
            item.valueView.setText(item.value == null ? "" : item.value);
        }
    }
}
