/*
 * Builds a workspace node as a custom ViewGroup with four children: a flash image, an icon button,
 * a state label drawn over the icon, and a name label near the icon's bottom. The constructors
 * read styled attributes, then initViewGroup adds the children in a fixed order. onMeasure works
 * out every child's bounds from the icon size and the measured label text, and writes those bounds
 * straight onto the children; onLayout then re-applies them and records the icon's position. When
 * click mode is nonzero, setClicked shows the flash child and a handler hides it again after 300
 * ms.
 */
package com.calmelin.widget.workspace;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.ScreenUtils;
import app.ui.Size;

import com.calmelin.widget.DrawableIds;
import com.calmelin.widget.StyleableAttrs;
import com.calmelin.widget.ViewIds;

/**
 * Also serves as a gesture listener, but the callbacks below do nothing; only onSingleTapUp claims
 * the event.
 */
public class NodeView extends ViewGroup implements GestureDetector.OnGestureListener {

	/**
	 * Free-form node tag, read and written through GetNodeTag and SetNodeTag.
	 */
	public String mId;
	/**
	 * Whole-node size, filled in by onMeasure; it stays null until an icon size exists and a full
	 * measure has run.
	 */
	private Size mNodeSize;
	/**
	 * Icon size in pixels, from which all child geometry is derived; while it is null, onMeasure
	 * falls back to the superclass measure.
	 */
	private Size mIconSize;
	/**
	 * Icon top-left, taken as child offset plus the left/top passed to onLayout, and refreshed on
	 * every layout pass.
	 */
	private Point mIconPoint;

	private TextView mLblState;
	private TextView mLblName;
	private ImageButton mImgbtnIcon;
	private ImageView mImgviewNodeFlash;

	public boolean isDisplayFocusFrame;
	private WorkspaceMarker delegate;

	private boolean DEBUG = false;
	private final String TAG = "NodeView";

	/**
	 * Spacing in dp around the icon; onMeasure converts it to pixels, and only when click mode is
	 * on.
	 */
	private final int SPACE_DIS = 1;
	/**
	 * Nonzero turns on both the icon spacing and the flash in setClicked; initViewGroup sets it to
	 * 1.
	 */
	public byte mClickMode = 0;

	public String GetNodeTag() {
		return mId;
	}

	public void SetFontAndColor(Typeface face, int textColor, int textSize) {
		if (mLblState != null) {
			mLblState.setTypeface(face);
			mLblState.setTextSize(textSize);
			mLblState.setTextColor(textColor);
		}
		if (mLblName != null) {
			mLblName.setTypeface(face);
			mLblName.setTextSize(textSize);
			mLblName.setTextColor(textColor);
		}
	}

	/**
	 * Swaps only the icon background and keeps mIconSize, so the layout keeps its previous
	 * geometry; a null icon is ignored.
	 */
	public void SetNodeIcon(Drawable icon) {
		if (icon == null)
			return;

		if (mImgbtnIcon != null)
			mImgbtnIcon.setBackground(icon);
	}

	/**
	 * Also stores wid/hei as the icon size, creating the Size object on first use, so the next
	 * measure resizes the node.
	 */
	public void SetNodeIcon(Drawable icon, int wid, int hei) {
		if (icon == null)
			return;
		if (mImgbtnIcon != null) {
			mImgbtnIcon.setBackground(icon);
			if (mIconSize == null) {
				mIconSize = new Size();
			}
			mIconSize.width = wid;
			mIconSize.height = hei;

			if (DEBUG)
				Log.d(TAG, "SetNodeIcon:" + mIconSize.width + "," + mIconSize.height);
		}
	}

	/**
	 * Same size handling as SetNodeIcon, but fills the icon with a solid color instead of a
	 * drawable.
	 */
	public void SetNodeIconColor(int color, int wid, int hei) {
		if (mImgbtnIcon != null) {
			mImgbtnIcon.setBackgroundColor(color);
			if (mIconSize == null) {
				mIconSize = new Size();
			}
			mIconSize.width = wid;
			mIconSize.height = hei;

			if (DEBUG)
				Log.d(TAG, "SetNodeIcon:" + mIconSize.width + "," + mIconSize.height);
		}
	}

	/**
	 * Null becomes an empty string; onMeasure gives an empty name a zero size, so the name child
	 * reuses the previous child's bounds.
	 */
	public void SetNodeName(String text) {
		String str = "";
		if (text != null)
			str = text;

		if (mLblName != null) {
			mLblName.setText(str);
			mLblName.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * Sets the icon size; the node size is derived from it in onMeasure.
	 */
	public void SetNodeSize(int wid, int hei) {
		if (mIconSize == null) {
			mIconSize = new Size();
		}
		mIconSize.width = wid;
		mIconSize.height = hei;
		if (DEBUG)
			Log.d(TAG, "SetNodeSize:" + mIconSize.width + "," + mIconSize.height);
	}

	public void SetNodeState(String text) {
		String str = "";
		if (text != null)
			str = text;

		if (mLblState != null) {
			mLblState.setText(str);
			mLblState.setGravity(Gravity.CENTER);
		}
	}

	public void SetNodeTag(String id) {
		mId = id;
	}

	public void SetTextColor(int textColor) {
		if (mLblState != null)
			mLblState.setTextColor(textColor);
		if (mLblName != null)
			mLblName.setTextColor(textColor);
	}

	public void SetTextSize(int textSize) {
		if (mLblState != null)
			mLblState.setTextSize(textSize);
		if (mLblName != null)
			mLblName.setTextSize(textSize);
	}

	/**
	 * Returns the stored object itself, so changes a caller makes alter the next measure; when
	 * unset, returns a new Size that is not stored.
	 */
	public Size getIconSize() {
		if (mIconSize == null)
			return new Size();

		return mIconSize;
	}

	public Size getNodeViewSize() {
		if (mNodeSize == null)
			return new Size();

		return mNodeSize;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int i, count;
		if (DEBUG)
			Log.d(TAG, "onLayout left:" + left + ",right:" + right + ",top:" + top + ",bottom:" + bottom);
		count = getChildCount();
		for (i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
			if (DEBUG)
				Log.d(TAG, "Layout child left:" + child.getLeft() + ",right:" + child.getRight() + ",Top:"
						+ child.getTop() + ",bottom:" + child.getBottom() + ",width:" + child.getMeasuredWidth()
						+ ",height:" + child.getMeasuredHeight());

			if (child.getId() == ViewIds.ICON) {
				if (mIconPoint == null)
					mIconPoint = new Point();
				mIconPoint.set(child.getLeft() + left, child.getTop() + top);
			}
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int i, count, width, height, widthSize, heightSize;
		int widMode = MeasureSpec.getMode(widthMeasureSpec);
		int heiMode = MeasureSpec.getMode(heightMeasureSpec);
		int wid, hei;
		float xPos, yPos;
		int spaceDis = 0;

		widthSize = MeasureSpec.getSize(widthMeasureSpec);
		heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (DEBUG)
			Log.d(TAG, "onMeasure widMode:" + widMode + ",heightMode:" + heiMode + ",wid:" + widthSize + ",hei:"
					+ heightSize);
		// Children are measured with this mode, so UNSPECIFIED is turned into AT_MOST with the
		// computed sizes as limits.
		if (widMode == MeasureSpec.UNSPECIFIED || heiMode == MeasureSpec.UNSPECIFIED) {
			Log.d(TAG, "widMode or heiMode unspecified");
			widMode = MeasureSpec.AT_MOST;
			heiMode = MeasureSpec.AT_MOST;
		}

		if (mIconSize == null) {
			Log.d(TAG, "mIconSize is null");
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		if (mNodeSize == null)
			mNodeSize = new Size();

		Size stateSize;
		// An empty label is given a zero size here rather than being measured through ScreenUtils.
		if (mLblState.getText().toString().equals(""))
			stateSize = new Size(0, 0);
		else {
			stateSize = ScreenUtils.measureTextSize(mLblState);
			if (DEBUG)
				Log.d(TAG, "State:" + mLblState.getText().toString() + ", stateSize:" + stateSize.width + ","
						+ stateSize.height);
		}

		Size nameSize;
		if (mLblName.getText().toString().equals(""))
			nameSize = new Size(0, 0);
		else {
			nameSize = ScreenUtils.measureTextSize(mLblName);
			if (DEBUG)
				Log.d(TAG, "Name:" + mLblName.getText().toString() + ", namesize:" + nameSize.width + ","
						+ nameSize.height);
		}

		spaceDis = (mClickMode > 0) ? ScreenUtils.dpToPx(SPACE_DIS, getResources()) : 0;

		width = mIconSize.width;
		height = mIconSize.height;
		// Example: icon 48x48, spaceDis 2, name 40x20, state 30x16 gives width max(30, 40, 52) =
		// 52 and height 48 + 20 + 4 = 72.
		mNodeSize.width = Math.max(stateSize.width, nameSize.width);
		mNodeSize.width = Math.max(mNodeSize.width, (mIconSize.width + spaceDis * 2));
		mNodeSize.height = mIconSize.height + nameSize.height + spaceDis * 2;
		if (DEBUG)
			Log.d(TAG, "onMeasure width:" + width + ",height:" + height);

		count = getChildCount();
		// These hold across loop passes, so an unmatched child or an empty label takes the bounds
		// of the child before it.
		xPos = 0;
		yPos = 0;
		wid = 0;
		hei = 0;
		for (i = 0; i < count; i++) {
			View child = getChildAt(i);

			if (child.getId() == ViewIds.NODE_FLASH) {
				// The flash covers the icon plus spacing on each side; with the example it is
				// 52x52 at x = 0, y = 0.
				wid = mIconSize.width + spaceDis * 2;
				hei = mIconSize.height + spaceDis * 2;
				xPos = (int) ((mNodeSize.width - wid) * 0.5);
				yPos = 0;
			} else if (child.getId() == ViewIds.ICON) {
				// With the example, the icon sits at x = (52 - 48) / 2 = 2, y = 2.
				wid = mIconSize.width;
				hei = mIconSize.height;
				xPos = (int) ((mNodeSize.width - wid) * 0.5);
				yPos = spaceDis;
			} else if (child.getId() == ViewIds.STATE) {
				// an empty label keeps the bounds of the previous child
				if (stateSize.width != 0 && stateSize.height != 0) {
					// State is centered on the icon; with the example it is 32x18 at x = 10, y =
					// (48 - 18) / 2 = 15.
					wid = stateSize.width + spaceDis;
					hei = stateSize.height + spaceDis;
					xPos = (float) ((mNodeSize.width - wid) * 0.5);
					yPos = (float) ((height - hei) * 0.5);// 此处可根据原图高度缩短来调整字体显示位置
				}
			} else if (child.getId() == ViewIds.NAME) {
				if (nameSize.width != 0 && nameSize.height != 0) {
					wid = nameSize.width + spaceDis;
					hei = nameSize.height + spaceDis;
					xPos = (float) ((mNodeSize.width - wid) * 0.5);
					// The 25 is subtracted as raw pixels, whatever the density; with the example
					// the name top is 48 + 2 - 25 = 25.
					yPos = height + spaceDis - 25;
				}
			}
			// Bounds are set directly so that onLayout can re-apply them unchanged.
			child.setLeft((int) xPos);
			child.setRight((int) (xPos + wid));
			child.setTop((int) yPos);
			child.setBottom((int) (yPos + hei));
			if (DEBUG)
				Log.d(TAG, "onMeasure child index" + i + " info x:" + xPos + ",y:" + yPos + ",width:" + wid
						+ ",height:" + hei);
			child.measure(MeasureSpec.makeMeasureSpec(wid, widMode), MeasureSpec.makeMeasureSpec(hei, heiMode));
		}

		if (DEBUG)
			Log.d(TAG, "onMeasure MaxWidth:" + mNodeSize.width + ",MaxHeight:" + mNodeSize.height);
		setMeasuredDimension(mNodeSize.width, mNodeSize.height);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	/**
	 * Only adds debug logging around the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = super.onTouchEvent(event);
		if (DEBUG)
			Log.d(TAG, "onTouchEvent:" + ret + ",Action:" + event.getAction() + ",X:" + event.getX() + ",Y:"
					+ event.getY());
		return ret;
	}

	/**
	 * A Handler built with no arguments posts to the looper of the thread that creates the view.
	 */
	Handler handler = new Handler();
	/**
	 * removeCallbacks also drops any other pending posts of this runnable, so after several quick
	 * clicks the first one to fire hides the flash and cancels the rest.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			mImgviewNodeFlash.setVisibility(View.INVISIBLE);
			handler.removeCallbacks(runnable);
		}
	};

	/**
	 * Does nothing when click mode is 0; each call posts a new hide 300 ms later.
	 */
	public void setClicked() {
		if (mClickMode != 0) {
			mImgviewNodeFlash.setVisibility(View.VISIBLE);
			handler.postDelayed(runnable, 300);
		}
	}

	/**
	 * The listener goes on the icon button, so only touches on the icon reach it.
	 */
	public void setTouchListener(OnTouchListener listener) {
		if (mImgbtnIcon != null) {
			mImgbtnIcon.setOnTouchListener(listener);
		}
	}

	public NodeView(Context context) {
		this(context, null);
	}

	public NodeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * FLASH_ENABLED defaults to true when the attribute is absent; the TypedArray is recycled once
	 * the four values are read.
	 */
	public NodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		String text = null;
		Drawable icon = null;
		boolean enableFlash = true;
		Drawable nodeFlashBack = null;
		if (attrs != null) {
			TypedArray typeArray = context.obtainStyledAttributes(attrs,
					StyleableAttrs.NODE_VIEW);
			icon = typeArray.getDrawable(StyleableAttrs.ICON_BACKGROUND);
			enableFlash = typeArray.getBoolean(
					StyleableAttrs.FLASH_ENABLED, true);// 默认有闪烁动画效果
			text = typeArray.getString(StyleableAttrs.NAME);
			nodeFlashBack = typeArray
					.getDrawable(StyleableAttrs.FLASH_BACKGROUND);
			typeArray.recycle();
		}

		initViewGroup(text, icon, enableFlash, nodeFlashBack);
	}

	/**
	 * Children are added flash, icon, state, name; drawing follows child order, so the flash lies
	 * under the icon and the labels lie on top.
	 */
	private void initViewGroup(String text, Drawable icon, boolean enableFlash,
			Drawable nodeFlashBack) {
		Drawable drawable;
		Context context = getContext();
		// Flash Image View
		mImgviewNodeFlash = new ImageView(context);
		mImgviewNodeFlash.setVisibility(View.INVISIBLE);
		mImgviewNodeFlash.setId(ViewIds.NODE_FLASH);
		if (enableFlash) {
			if (nodeFlashBack != null) {
				mImgviewNodeFlash.setBackground(nodeFlashBack);
			} else {
				// Without a styled flash drawable, the packaged default is used; if that resource
				// is missing, the flash simply has no background.
				try {
					drawable = context.getResources().getDrawable(
							DrawableIds.NODE_FLASH_BACKGROUND);
					mImgviewNodeFlash.setBackground(drawable);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		addView(mImgviewNodeFlash);

		// View: Icon
		mImgbtnIcon = new ImageButton(context);
		mImgbtnIcon.setId(ViewIds.ICON);
		if (icon != null) {
			mImgbtnIcon.setBackground(icon);

			float density = ScreenUtils.getDensity(getContext().getResources());
			// The icon size is the drawable's intrinsic size, which is already in pixels.
			int intrinsicWidth = icon.getIntrinsicWidth();
			int intrinsicHeight = icon.getIntrinsicHeight();
			// Drawables with no intrinsic size report -1 for both values, and then mIconSize holds
			// -1 until SetNodeSize or a sized SetNodeIcon call.
			mIconSize = new Size(intrinsicWidth, intrinsicHeight);

		}
		addView(mImgbtnIcon);

		// View: State
		mLblState = new TextView(context);
		mLblState.setId(ViewIds.STATE);
		addView(mLblState);

		// View: Name
		mLblName = new TextView(context);
		mLblName.setId(ViewIds.NAME);
		if (text != null) {
			mLblName.setText(text);
		}
		addView(mLblName);

		// Click mode starts on, so spacing and the flash apply by default.
		mClickMode = 1;
	}

}
