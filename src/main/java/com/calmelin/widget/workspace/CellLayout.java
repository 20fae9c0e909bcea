/*
 * Places child views at absolute pixel positions and hands them touch events, building node views
 * from a list of icon records. addViewWithData creates one NodeView per record and stores the
 * record's x and y in this class's LayoutParams. onMeasure copies those coordinates into each
 * child's left and top, and onLayout then lays each child out from those edges using its measured
 * size, so a measure pass must come before layout. Touch handling consumes an event only when the
 * first child under the point is a node or a badge container. setClicked and updateTextColor act
 * on the NodeView children afterwards.
 */
package com.calmelin.widget.workspace;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calmelin.widget.IconInfo;
import com.calmelin.widget.Ids;
import com.calmelin.widget.badgeview.BadgeView;

import java.util.ArrayList;

public class CellLayout extends ViewGroup {
	private String TAG = "CellLayout";
	private boolean DEBUG = false;
	/**
	 * Size fixed by setSize; zero means the parent's measure spec decides.
	 */
	private int mWidth;
	private int mHeight;

	private MenuClickListener delegete;

	public CellLayout(Context context) {
		super(context);
	}

	public CellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface MenuClickListener {
	};

	/**
	 * Carries a child's absolute position; x and y stay 0 unless set, and the copy constructor
	 * from another CellLayout.LayoutParams keeps them.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		@ViewDebug.ExportedProperty
		int x;
		@ViewDebug.ExportedProperty
		int y;

		public LayoutParams(int width, int height) {
			super(width, height);
			setWidth(width);
			setHeight(height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			x = 0;
			y = 0;
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			x = 0;
			y = 0;
		}

		public LayoutParams(CellLayout.LayoutParams source) {
			super(source);
			this.x = source.x;
			this.y = source.y;
		}

		public int getHeight() {
			return height;
		}

		public int getWidth() {
			return width;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public void setHeight(int h) {
			height = h;
		}

		public void setWidth(int w) {
			width = w;
		}

		public void setX(int x) {
			this.x = x;
		}

		public void setY(int y) {
			this.y = y;
		}
	}

	/**
	 * Fills a w by h ARGB bitmap with one rounded rectangle in the given color, so the pixels
	 * outside the rounded corners stay transparent.
	 */
	private Bitmap createCircleCornerBmp(int w, int h, int radius, int color) {
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		final RectF rectF = new RectF(0, 0, w, h);
		canvas.drawRoundRect(rectF, radius, radius, paint);
		return output;
	}

	/**
	 * A null list adds nothing; otherwise each record becomes one NodeView, added in list order at
	 * the record's x and y.
	 */
	public void addViewWithData(ArrayList<IconInfo> iconDatas) {
		if (iconDatas == null)
			return;
		LayoutParams lp = null;
		// One typeface is built once and shared by every node added in this call.
		Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		for (int i = 0; i < iconDatas.size(); ++i) {
			IconInfo iconInfo = iconDatas.get(i);
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setX(iconInfo.x);
			lp.setY(iconInfo.y);
			NodeView nodeView = new NodeView(this.getContext());
			nodeView.SetFontAndColor(tf, iconInfo.textColor, getResources().getInteger(Ids.nodeFontSize));
			int iconID = 0;
			Drawable icon = null;
			try {
				// The icon is looked up by name among the app's own drawable resources; a result
				// of 0 means no such name, and the node is then added without an icon.
				iconID = getResources().getIdentifier(
						iconInfo.iconName,
						"drawable",
						getContext().getPackageName());
				if (iconID != 0)
					icon = getResources().getDrawable(iconID);
			} catch (Resources.NotFoundException e) {
				// A missing resource is only logged, so the node is still added with its state,
				// name and tag.
				e.printStackTrace();
				if (DEBUG)
					Log.d(TAG, "iconName:"+iconInfo.iconName);
			}
			if (icon != null) {
				nodeView.SetNodeIcon(icon, iconInfo.width, iconInfo.height);
			}
			nodeView.SetNodeState(iconInfo.state);
			nodeView.SetNodeName(iconInfo.name);
			nodeView.mClickMode = iconInfo.clickMode;
			// The tag joins the node's gateway, device and ability ids with underscores, e.g. "5_3_106",
			// as the panels' setClicked and alarm badge read it.
			nodeView.SetNodeTag(iconInfo.gwId + "_" + iconInfo.nvId + "_" + iconInfo.abId);
			this.addView(nodeView, lp);
			if(DEBUG)Log.d(TAG, "addViewWithData:point(" + iconInfo.x + "," + iconInfo.y + "),size(" + iconInfo.width + "," + iconInfo.height + ")");
		}
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (DEBUG) Log.d(TAG, "onInterceptTouchEvent,Action:" + ev.getAction());
		// With no children the event goes to this view's own onTouchEvent handling instead of the
		// child scan.
		int cnt = getChildCount();
		if (cnt <= 0) {
			return super.onTouchEvent(ev);
		}
		boolean ret = false;
		for (int i = 0; i < this.getChildCount(); ++i) {
			View view = getChildAt(i);
			// Bounds are strict: for a child at x=10 and width 50, a touch at x=10 or x=60 misses
			// it, while x=11 hits it.
			if (ev.getX() > view.getX() && ev.getX() < view.getX() + view.getWidth()
					&& ev.getY() > view.getY() && ev.getY() < view.getY() + view.getHeight()) {
				// only the first child under the touch point decides
				if (view instanceof NodeView || view instanceof BadgeView.BadgeViewContainer) {
					// Returning true intercepts the gesture, so the rest of its events go to this
					// layout's onTouchEvent rather than to the child.
					ret = true;
				}
				break;
			}
		}
		return ret;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childcount = getChildCount();
		for (int i = 0; i < childcount; i++) {
			View child = getChildAt(i);
			// Left and top were set from the layout params in onMeasure, so the child sits at its
			// lp.x and lp.y position with its measured size.
			child.layout(child.getLeft(),
					child.getTop(),
					child.getLeft() + child.getMeasuredWidth(),
					child.getTop() + child.getMeasuredHeight());
			if (DEBUG) Log.d(TAG, "onLayout x=" + child.getLeft()
						+ ",y=" + child.getTop() + ",width="
						+ child.getMeasuredWidth() + ",height=" + child.getMeasuredHeight());
		}
	}

	/**
	 * Measure the view and its content to determine the measured width and the
	 * measured height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		// A size given by setSize overrides the parent's spec; without one, an UNSPECIFIED parent
		// spec is rejected because there is no size to report.
		if (mWidth != 0) {
			widthSpecMode = MeasureSpec.makeMeasureSpec(mWidth,
					MeasureSpec.EXACTLY);
			widthSpecSize = mWidth;
		} else if (widthSpecMode == MeasureSpec.UNSPECIFIED) {
			throw new RuntimeException(
					"CellLayout cannot have UNSPECIFIED dimensions");
		}

		int heigthSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		if (mHeight != 0) {
			heigthSpecMode = MeasureSpec.makeMeasureSpec(mHeight,
					MeasureSpec.EXACTLY);
			heightSpecSize = mHeight;
		} else if (heigthSpecMode == MeasureSpec.UNSPECIFIED) {
			throw new RuntimeException(
					"CellLayout cannot have UNSPECIFIED dimensions");
		}

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Every child must carry CellLayout.LayoutParams, or the cast throws; addViewWithData
			// and generateLayoutParams both supply that type.
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// set layout
			int left = lp.x;
			int top = lp.y;
			// Writing the edges here is what places the child, since onLayout only reuses getLeft
			// and getTop.
			child.setLeft(left);
			child.setTop(top);
			child.setRight(left + lp.getWidth());
			child.setBottom(top + lp.getHeight());
			if (DEBUG) Log.d(TAG, "onMeasure x=" + lp.x + ",y=" + lp.y + ",width=" + lp.getWidth() + ",height=" + lp.getHeight());
			// measure Child
			child.measure(
					MeasureSpec.makeMeasureSpec(lp.getWidth(), widthSpecMode),
					MeasureSpec.makeMeasureSpec(lp.getHeight(), heigthSpecMode));
			if (child instanceof TextView) {
				Log.d(TAG, "ImageView");
			} else if (child instanceof ImageButton) {
				Log.d(TAG, "ImageButton");
			}
		}

		// The layout always reports the spec size or the setSize size, whatever the children
		// occupy.
		setMeasuredDimension(widthSpecSize, heightSpecSize);
	}

	/*
	 * Consumes the event when its first child under the touch point is a node or a badge
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (DEBUG) Log.d(TAG, "onTouchEvent,Action:" + ev.getAction());
		int cnt = getChildCount();
		if (cnt <= 0) {
			return super.onTouchEvent(ev);
		}
		boolean ret = false;
		// Same first-hit scan as onInterceptTouchEvent; a child under the point that is neither
		// type ends the search with false.
		for (int i = 0; i < this.getChildCount(); ++i) {
			View view = getChildAt(i);
			if (ev.getX() > view.getX() && ev.getX() < view.getX() + view.getWidth()
					&& ev.getY() > view.getY() && ev.getY() < view.getY() + view.getHeight()) {
				if (view instanceof NodeView || view instanceof BadgeView.BadgeViewContainer) {
					ret = true;
				}
				break;
			}
		}
		return ret;
	}

	/**
	 * Marks only the first NodeView whose id equals the tag and reports whether one was found; a
	 * tag matching no node leaves every view unchanged.
	 */
	public boolean setClicked(String tag) {
		boolean bRet = false;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child instanceof NodeView) {
				NodeView view = (NodeView) child;
				if (view.mId.equals(tag)) { // Find the view
					view.setClicked();
					bRet = true;
					if (DEBUG)
						Log.d(TAG, "tag:" + tag + ",id:" + view.mId);
					break;
				}
			}
		}
		return bRet;
	}

	public void setMenuOnClickListener(MenuClickListener l) {
		delegete = l;
	}

	/**
	 * Passing 0 for either side makes onMeasure fall back to the parent's spec for that side.
	 */
	public void setSize(int w, int h) {
		mWidth = w;
		mHeight = h;
	}

	/**
	 * Only NodeView children take the new color; badge containers and other children keep theirs.
	 */
	public void updateTextColor(int color){
		for(int i=0;i<this.getChildCount();++i){
			if(getChildAt(i) instanceof NodeView){
				((NodeView)getChildAt(i)).SetTextColor(color);
			}
		}
	}
}
