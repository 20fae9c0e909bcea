package com.calmelin.widget.popover;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.ui.Size;

import java.util.ArrayList;

/**
 * Shows a list of strings in a popover. Clicking an item reports it to the listener and closes the popover;
 * touching outside the popover closes it as well.
 */
public class PopoverController {
	private boolean debugEnabled = false;
	private String logTag = "Popover";
	private Context context;
	private PopoverView popoverView;

	private ListView listView;
    private ArrayList<String> items;
    /**
     * Rows shown before the list scrolls; longer lists are capped at this many rows.
     */
    private final int defaultMaxRows = 5;
    /**
     * Sizes are in design units of the 640x960 portrait layout and are multiplied by the scale
     * factors below.
     */
    private final int itemHeightDp = 80;
    private final int popWidthDp = 240;
	public final float designWidth = 640.0f;
	public final float designHeight = 960.0f;
    private int maxRows = defaultMaxRows;

    private Typeface typeface;
    private float textSize;
    private int textColor;

    public PopoverController(Context context, final OnPopoverItemClickListener listener) {
        this.context = context;

		listView = new ListView(this.context);
		listView.setHorizontalScrollBarEnabled(false);
		listView.setVerticalScrollBarEnabled(false);
		// The listener receives the row position before the popover closes; the position indexes
		// the list passed to showAtPoint.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentItem, View item, int position, long id) {
				if(listener != null) {
					listener.popViewItemClicked(position);
				}
				dismissPopover();
			}
		});

		popoverView = new PopoverView(this.context);
		// Touching outside closes the popover, and no dimming overlay is drawn.
		popoverView.mOutsideTouchCancel = true;
		popoverView.mBlackOverlay = false;
	}

    public void dismissPopover() {
    	if(popoverView.bShow) {
            popoverView.dismissView();
        }
	}

	/**
	 * Pixels per design unit along the portrait height. Orientation 1 is portrait; in landscape
	 * the width pixels are used instead, so the scale follows the portrait height in both
	 * orientations. Example: a 1080x1920 portrait screen gives 1920 / 960 = 2.0.
	 */
	public float getHeightScale() {
		DisplayMetrics screenSize = this.context.getResources().getDisplayMetrics();
		int fitScreenOrientationTo = 1;     // view width height map by portrait mode
		int orientationScreen = this.context.getResources().getConfiguration().orientation;
		float scaleHeight;
		if(fitScreenOrientationTo == orientationScreen) {
			scaleHeight = screenSize.heightPixels;
		} else {
			scaleHeight = screenSize.widthPixels;
		}
		scaleHeight = (float) (scaleHeight * 1.0 / this.designHeight);
		return scaleHeight;
	}
	/**
	 * Same rule for the width: on a 1080x1920 screen this gives 1080 / 640 = 1.6875.
	 */
	public float getWidthScale() {
		DisplayMetrics screenSize = this.context.getResources().getDisplayMetrics();
		int fitScreenOrientationTo = 1;     // view width height map by portrait mode
		int orientationScreen = this.context.getResources().getConfiguration().orientation;
		float scaleWidth;
		if(fitScreenOrientationTo == orientationScreen) {
			scaleWidth = screenSize.widthPixels;
		} else {
			scaleWidth = screenSize.heightPixels;
		}
		scaleWidth = (float) (scaleWidth * 1.0 / this.designWidth);
		return scaleWidth;
	}

	public boolean isShowing() {
		return popoverView.bShow;
	}

	public void setBackgroundColor(int color) {
		popoverView.mBackgroundColor = color;
	}

    public void showAtPoint(Point point, int offset, ArrayList<String> items, ViewGroup viewParent) {
        // Without a parent nothing is shown, and the stored items stay unchanged.
        if(null == viewParent) {
            return;
        }

		// popupView init and adapt to the screen size
        if(null == items) {
            items = new ArrayList<>();
        }
        this.items = items;

		float scaleHeight = getHeightScale();
        float scaleWidth = getWidthScale();

        // Example at scale 2.0: 3 items give 240 units, or 480 px; 9 items are capped at 5 rows,
        // giving 400 units, or 800 px.
        int listHeight = items.size() > this.maxRows ? this.maxRows * itemHeightDp : items.size() * this.itemHeightDp;
        // The compound assignment truncates the float product to an int.
        listHeight *= scaleHeight;
        // An empty list would give a zero-height popover, so it falls back to 30 units.
        if (listHeight == 0) {
        	listHeight = (int)(30 * scaleHeight);
		}
        int listWidth = (int)(popWidthDp * scaleWidth);
        PopoverAdapter adapter = new PopoverAdapter(this.context, this.items, new Size(listWidth, (int)(itemHeightDp * scaleHeight)));
        // A null typeface or a size or color of 0 is replaced by the adapter's defaults.
        adapter.setTextStyle(this.typeface, this.textColor, this.textSize);
        this.listView.setAdapter(adapter);
        Size listSize = new Size(listWidth, listHeight);
        if(this.debugEnabled) {
			Log.d(this.logTag, "showAtPoint:point(" + point.x + "," + point.y + "), size(" + listSize.width + "," + listSize.height + ")");
        }
        this.popoverView.showAtPoint(point, offset, listSize, this.listView, viewParent);
	}

    public interface OnPopoverItemClickListener {
        void popViewItemClicked(int item);
    }
}
