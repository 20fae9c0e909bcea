/*
 * Lays out a one-row bar of four text labels and a menu button, sized from the screen dimensions
 * rather than from the size the parent offers, and steers key focus and clicks to that button.
 * onMeasure computes each child's bounds by child index (0–3 labels, 4 the button, 5 an optional
 * dashed focus frame) and stores them on the child; onLayout only applies those stored bounds, so
 * the child order created by addSubView must be kept. The focus overrides pull focus onto the menu
 * button and call setFocusBorder to add or remove the frame at index 5. A click on the button, or
 * Enter or D-pad center released while it is focused, reaches the MenuClickDelegate, and the text
 * setters post their updates to the UI thread of the hosting Activity.
 */
package com.calmelin.widget.statusbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.ImageCache;
import app.ui.ScreenUtils;

import com.calmelin.widget.ColorIds;
import com.calmelin.widget.ViewIds;
import com.calmelin.widget.StyleableAttrs;

public class StatusBarView extends ViewGroup implements View.OnClickListener {
    private static String TAG = "StatusBar";

    /** Debugging flag */
    private static boolean DEBUG = true;

    // Label宽度按总宽度的1/7划分（除数）
    static public final int LBL_DIV = 7;

    /**
     * Context passed to the constructor; getScale and the text setters cast it to Activity.
     */
    private Context mContext;
    private TextView mLblRoomName;
    private TextView mLblUserNum;
    private TextView mLblLoginType;
    private TextView mLblLightNum;
    /**
     * The only focusable and clickable child, and the focus overrides keep pulling focus to it.
     */
    private ImageButton mBtnMenu;

    // 设置栏在横屏下的默认宽高
    public static final float STATUSBAR_LANDSCAPE_WID = 960.0f;
    public static final float STATUSBAR_LANDSCAPE_HEI = 60.0f;
    
    // 设置栏在竖屏下的默认宽高
    public static final float STATUSBAR_PORTRAIT_WID = 640.0f;
    public static final float STATUSBAR_PORTRAIT_HEI = 60.0f;
    
   
    // 标记是否需要显示状态栏的Focus框
    public boolean isDisplayFocusFrame ;
    
    /**
     * Returns the factor that maps the design width onto the screen: in landscape the longer
     * screen side divided by 960, in portrait the shorter side divided by 640. For a 1920×1080
     * screen that gives 2.0 for landscape and 1080/640 = 1.6875 for portrait. The context must be
     * an Activity, or the cast throws ClassCastException.
     */
    public static float getScale(Context aContext, boolean isLandscape) {
        Activity act = (Activity) aContext;
        
        int scrWidth = ScreenUtils.getScreenSize(aContext).width;
        int scrHeight = 0;

        // 根据设备是否有底部导航栏来决定用哪函数获得高度
        if (ScreenUtils.hasNavigationBar(act)) {
            scrHeight = ScreenUtils.getScreenSize(aContext).height;
        } else {
            scrHeight = ScreenUtils.getRealScreenSize(aContext).height;
        }

        // 横屏时按长边缩放
        float ret = 0.0f;
        if (isLandscape) {
            if (scrHeight >= scrWidth) {
                ret = (float) (scrHeight * 1.0 / STATUSBAR_LANDSCAPE_WID);
            } else {
                ret = (float) (scrWidth * 1.0 / STATUSBAR_LANDSCAPE_WID);
            }
        }
        // 竖屏时按短边缩放
        else {
            if (scrHeight <= scrWidth) {
                ret = (float) (scrHeight * 1.0 / STATUSBAR_PORTRAIT_WID);
            } else {
                ret = (float) (scrWidth * 1.0 / STATUSBAR_PORTRAIT_WID);
            }
        }

        return ret;
    }

    /**
     * Ignores its argument and only schedules a redraw, which may be requested from any thread; it
     * does not request a new measure, so the sizes from onMeasure are kept.
     */
    public void UpdateRotateOrientation(int orientation){
        this.postInvalidate();
    }
    
    /**
     * Built without XML attributes, so the labels start empty and keep their default gravity.
     */
    public StatusBarView(Context context) {
        super(context);
        mContext = context;
        addSubView(context, null);
        
        // The alpha byte is 0, so the bar's own background is fully transparent.
        this.setBackgroundColor(0x00FF0000);
        
        // Lets the bar take focus before its children; focus then reaches the menu button through
        // onRequestFocusInDescendants and the other focus overrides.
        this.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The array is recycled right after addSubView reads it, so no reference to it may be
        // kept.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.StatusBarView);

        addSubView(context, typedArray);
        typedArray.recycle();
        
        this.setBackgroundColor(0x00FF0000);
        
        this.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
    }

    public StatusBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.StatusBarView, defStyle, 0);
        addSubView(context, typedArray);
        typedArray.recycle();

        this.setBackgroundColor(0x00FF0000);
        
        this.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
    }

    /**
     * Creates the five children at fixed indexes 0–4 (room name, user count, login type, light
     * count, menu button); onMeasure, onLayout and setFocusBorder rely on these positions, with
     * index 5 left for the focus frame. The labels are made non-focusable so focus can land only
     * on the button, whose clicks come to this view.
     */
    private void addSubView(Context context, TypedArray typedArray) {

        mLblRoomName = new TextView(context);
        mLblRoomName.setFocusable(false);
        addView(mLblRoomName, 0);

        mLblUserNum = new TextView(context);
        mLblUserNum.setFocusable(false);
        addView(mLblUserNum, 1);

        mLblLoginType = new TextView(context);
        mLblLoginType.setFocusable(false);
        addView(mLblLoginType, 2);

        mLblLightNum = new TextView(context);
        mLblLightNum.setFocusable(false);
        addView(mLblLightNum, 3);

        mBtnMenu = new ImageButton(context);
        mBtnMenu.setFocusable(true);
        mBtnMenu.setOnClickListener(this);
        addView(mBtnMenu, 4);

        // Without attributes the labels get no text and no vertical centering.
        if (typedArray != null) {
            String Temp = typedArray.getString(StyleableAttrs.StatusBarView_roomName);
            mLblRoomName.setText(Temp);
            mLblRoomName.setGravity(Gravity.CENTER_VERTICAL);

            // Integer attributes default to 0 and are shown as decimal text, so a missing userNum
            // shows "0".
            Temp = "" + typedArray.getInt(StyleableAttrs.StatusBarView_userNum, 0);
            mLblUserNum.setText(Temp);
            mLblUserNum.setGravity(Gravity.CENTER_VERTICAL);

            Temp = typedArray.getString(StyleableAttrs.StatusBarView_loginType);
            mLblLoginType.setText(Temp);
            mLblLoginType.setGravity(Gravity.CENTER_VERTICAL);

            Temp = "" + typedArray.getInt(StyleableAttrs.StatusBarView_lightNum, 0);
            mLblLightNum.setText(Temp);
            mLblLightNum.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Ignores the sizes the parent offers and derives the bar size from the screen: width is the
     * design width times the scale for the current orientation, height is 60 times the scale for
     * the other orientation. It then computes and stores every child's bounds, which onLayout
     * applies unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        int w_mode = MeasureSpec.getMode(widthMeasureSpec);
        int h_mode = MeasureSpec.getMode(heightMeasureSpec);
        int contentW = MeasureSpec.getSize(widthMeasureSpec);
        int contentH = MeasureSpec.getSize(heightMeasureSpec);
        
        // With no usable size from the parent, the default measure runs and the children are
        // neither measured nor given bounds, so onLayout places them at whatever bounds they last
        // had.
        if (contentW <= 0 || contentH<= 0 || w_mode == MeasureSpec.UNSPECIFIED ||  h_mode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return ;
        }

        // 判断横屏还是竖屏
        boolean bIsLandscape = false;
        Configuration config = mContext.getResources().getConfiguration();
        // An undefined orientation leaves the flag false and is treated as portrait.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bIsLandscape = true;
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            bIsLandscape = false;
        }

        // Width takes this orientation's scale and height the opposite one, so landscape height
        // follows the shorter screen side and portrait height the longer side.
        float scalex = getScale(mContext, bIsLandscape);
        float scaley = getScale(mContext, !bIsLandscape);

        // 宽高
        int width = 0, height = 0;
        if (bIsLandscape) {
            // On a 1920×1080 screen in landscape: width = 960×2.0+0.5 → 1920, height =
            // 60×1.6875+0.5 = 101.75 → 101; adding 0.5 before the int cast rounds to nearest. In
            // portrait on 1080×1920: width 640×1.6875 → 1080, height 60×2.0 → 120.
            width = (int) (STATUSBAR_LANDSCAPE_WID * scalex + 0.5);
            height = (int) (STATUSBAR_LANDSCAPE_HEI * scaley + 0.5);
        } else {
            width = (int) (STATUSBAR_PORTRAIT_WID * scalex + 0.5);
            height = (int) (STATUSBAR_PORTRAIT_HEI * scaley + 0.5);
        }

        
        if(DEBUG){
            Log.d(TAG, "onMeasure width:" + width + ",height:" + height
                    + ",Scalex:" + scalex + ",ScaleY:" + scaley);
        }
        
        // 遍历子控件
        int iChildW = 0, iChildH = 0;
        // These values carry over between iterations; only indexes 0–5 set them, so a child at a
        // higher index would get the previous child's bounds.
        double posListLeft = 0, posListTop = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            // Splits the width into sevenths by child index; for width 1920 the room name is 822
            // px wide from its 30dp or 15dp left margin, the user count starts at 822 (274 wide),
            // the login type at 1097 (548 wide) and the light count at 1508 (274 wide), all full
            // height.
            switch (i) {
            case 0:// ROOM_NAME
            {
                // left position
                iChildW = (int) (width * 3.0 / LBL_DIV);
                posListLeft = bIsLandscape? ScreenUtils.dpToPx(30, mContext.getResources()) : ScreenUtils.dpToPx(15, mContext.getResources()) ;
                posListTop = ScreenUtils.dpToPx(0, mContext.getResources());// set it at the top of view
                iChildH = height;
            }
                break;
            case 1: // USER_NUM
            {
                iChildW = (int) (width * 1.0 / LBL_DIV);
                posListLeft = (int) (width * 3.0 / LBL_DIV);
                posListTop = ScreenUtils.dpToPx(0, mContext.getResources());// set it at the top of view
                iChildH = height;
            }
                break;
            case 2:// LOGIN_TYPE
            {
                iChildW =  (int) (width * 2.0 / LBL_DIV);
                posListLeft = (int) (width * 4.0 / LBL_DIV);
                posListTop = ScreenUtils.dpToPx(0, mContext.getResources());// set it at the top of view
                iChildH = height;
            }
                break;
            case 3: // LIGHT_NUM
            {
                iChildW =  (int) (width * 1.0 / LBL_DIV);
                posListLeft = (int) (width * 5.5 / LBL_DIV);
                posListTop = ScreenUtils.dpToPx(0, mContext.getResources());// set it at the top of view
                iChildH = height;
            }
                break;
            case 4: //Set Up button
            {
                // The button is a square 10dp shorter than the bar, placed 5dp from the top so the
                // gap is equal above and below, and inset from the right edge by the same 30dp or
                // 15dp margin the room name has on the left.
                iChildH = height - ScreenUtils.dpToPx(10, getResources());
                iChildW = iChildH;

                posListLeft = width - iChildW
                        - (bIsLandscape? ScreenUtils.dpToPx(30, getResources()) : ScreenUtils.dpToPx(15, getResources()));
                posListTop = ScreenUtils.dpToPx(5, mContext.getResources());// set it at the top of view
            }
                break;
                
            case 5:// Focus frame
            {
                // Same height×1.2 size that setFocusBorder draws, flush with the right edge;
                // height 101 gives width 121.
                iChildH = height;
                iChildW = (int) (height * 1.2);

                posListLeft = width - iChildW;
                posListTop = ScreenUtils.dpToPx(0, mContext.getResources());// set it at the top of view
            }
                break;            
            }

            /**
             **  Set the child's position and size
             */
            child.setLeft((int) posListLeft);
            child.setRight((int)(posListLeft + iChildW));
            child.setTop((int) posListTop);
            child.setBottom((int)(posListTop + iChildH));
            // EXACTLY specs force each child to the computed size whatever its content; the bounds
            // set just above are what onLayout reads back.
            child.measure(MeasureSpec.makeMeasureSpec(iChildW, MeasureSpec.EXACTLY),
                          MeasureSpec.makeMeasureSpec(iChildH, MeasureSpec.EXACTLY));
        }

        // The screen-derived size is reported even if it exceeds what the parent offered.
        this.setMeasuredDimension(width, height);
    }

    /**
     * Ignores the given bounds and applies to each child the rectangle stored during onMeasure, so
     * it depends on onMeasure having taken its full path.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            
             child.layout(child.getLeft(), child.getTop(), 
                          child.getRight(), child.getBottom());
        }
    }

    /**
     * Whatever the direction, focus is redirected to the menu button while it is not focused; only
     * once it holds focus does the normal search decide, and a non-null result means focus is
     * moving on, so the frame is removed.
     */
    @Override
    public View focusSearch(View focused, int direction) {
        View nextFocus = super.focusSearch(focused, direction);
        if (DEBUG) {
            Log.d(TAG, "focusSearch, dir:" + direction + ",Menu:" + mBtnMenu.isFocused());
        }

        // 菜单按钮还没获得焦点时，优先把焦点交给它
        if (mBtnMenu != null && !mBtnMenu.isFocused()) {
            nextFocus = mBtnMenu;
            return nextFocus;
        }

        if (nextFocus != null) {
            setFocusBorder(false);
        }

        return nextFocus;
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        if (DEBUG) {
            Log.d(TAG, "requestFocus");
        }

        return super.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * Removes the frame and clears the button's focus before clearing the group's own focus.
     */
    @Override
    public void clearFocus() {
        if (DEBUG) {
            Log.d(TAG, "clearFocus:" + this.isFocused());
        }

        if (mBtnMenu != null && mBtnMenu.isFocused()) {
            setFocusBorder(false);

            mBtnMenu.clearFocus();
        }

        super.clearFocus();
    }

    /**
     * Any child taking focus, in practice the menu button as the only focusable child, shows the
     * frame.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        if (DEBUG) {
            Log.d(TAG, "requestChildFocus,Child:" + child + ",focused:" + focused);
        }

        if (DEBUG) {
            Log.d(TAG, "child:" + child.isFocused() + ",focused:" + focused.isFocused());
        }

        if (child != null) {
            setFocusBorder(true);
        }

        super.requestChildFocus(child, focused);
    }

    /**
     * Focus entering the group always goes to the menu button; the default search over children is
     * used only when the button is null.
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        if (DEBUG) {
            Log.d(TAG, "onRequestFocusInDescendants:" + direction);
        }

        if (mBtnMenu != null) {
            return mBtnMenu.requestFocus(direction, previouslyFocusedRect);
        }

        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (DEBUG) {
            Log.d(TAG, "onKeyDown, KeyCode:" + keyCode);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On release of Enter or D-pad center while the button is focused, clears its pressed state
     * and clicks it, which reaches onClick and the delegate. The event is then still passed to the
     * default dispatch, whose result is returned.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (DEBUG) {
            Log.d(TAG, "dispatchKeyEvent, action_2:" + event.getAction() + ",KeyCode:" + event.getKeyCode());
        }

        int keyCode = event.getKeyCode();
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER: {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // 如果菜单按钮获得焦点，则要触发点击事件
                Log.d(TAG, "Focused:" + mBtnMenu.isFocused());
                if (mBtnMenu != null && mBtnMenu.isFocused()) {
                    mBtnMenu.setPressed(false);
                    mBtnMenu.performClick();
                }
            }
        }
            break;

        default:
            break;
        }

        boolean ret = super.dispatchKeyEvent(event);

        return ret;
    }

    /**
     * The flag starts false, so setFocusBorder does nothing until this is called with true;
     * changing it does not add or remove a frame already shown.
     */
    public void setDisplayFocusFrame(boolean isDisplay){
        this.isDisplayFocusFrame = isDisplay;
    }
    
    /**
     * Unlike a plain lookup, this moves focus to the menu button whenever it is not already
     * focused, then returns the button.
     */
    @Override
    public View findFocus() {
        if (DEBUG) {
            Log.d(TAG, "findFocus,this:" + this.isFocused() + " Menu:" + mBtnMenu.isFocused());
        }

        // 菜单按钮如果还没获得焦点，则让它获得焦点
        if (mBtnMenu != null && !mBtnMenu.isFocused()) {
            this.mBtnMenu.requestFocus();
            return mBtnMenu;
        }

        return super.findFocus();
    }

    // 显示或移除菜单按钮上的虚线焦点框（第6个子控件）
    public void setFocusBorder(boolean bOn) {

        if (DEBUG) {
            Log.d(TAG, "setFocusBorder:" + bOn + ",wid:" + getWidth() + ",hei:" + getHeight());
        }

        // Only INVISIBLE skips the work; a GONE bar still goes on.
        if(this.getVisibility() == View.INVISIBLE){
            return ;
        }
        
        // 未开启焦点框显示时不处理
        if(!isDisplayFocusFrame ){
            return ;
        }
        
        // Turning the frame off removes the child at index 5; getChildAt returns null when there
        // is no such child, so a missing frame is skipped.
        if (!bOn) {
            if (this.getChildAt(5) != null) {
                this.removeViewAt(5);
            }
            return;
        }

        // An existing frame is kept as is, so repeated calls add only one and it is not redrawn if
        // the bar's height has changed.
        if (this.getChildAt(5) != null) {
            // 标记View已经被创建
            return;
        }

        // 焦点框的高为statusbar的真实高度，宽为高的1.2倍
        int height = this.getHeight();
        // The size comes from the laid-out height, which is 0 before the first layout, in which
        // case nothing is added; a height of 101 gives a 121×101 bitmap.
        int width = (int) (height * 1.2);

        if ((height <= 0) || (width <= 0)) {
            return;
        }

        // 创建一个与焦点框等大的Bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // 在该Bitmap上画虚线
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setAntiAlias(true);
        // The lines lie on the bitmap edges, so only the inner half of this 5dp stroke falls
        // inside and is drawn; the dash pattern is 4 px on, 4 px off.
        p.setStrokeWidth(ScreenUtils.dpToPx(5, getResources()));
        p.setColor(getResources().getColor(ColorIds.focusFrame) );
        p.setPathEffect(new DashPathEffect(new float[] { 4, 4 }, 0));

        float x1 = 0, y1 = 0;
        canvas.drawLine((x1), (y1), (x1 + width), (y1), p);// 上
        canvas.drawLine((x1), (y1 + height), (x1 + width), (y1 + height), p);// 下
        canvas.drawLine((x1), (y1), (x1), (y1 + height), p);// 左
        canvas.drawLine((x1 + width), (y1), (x1 + width), (y1 + height), p);// 右

        ImageView imageView = new ImageView(this.getContext());
        BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), bitmap);
        imageView.setBackground(bmpDrawable);

        // Adding at index 5 leads to a new layout pass, where case 5 of onMeasure places the frame
        // at the right edge.
        this.addView(imageView, 5);
    }

    /**
     * Only the menu button uses this listener; without a delegate the click is dropped.
     */
    @Override
    public void onClick(View v) {
        if (delegate != null) {
            delegate.onMenuClick();
        }
    }

    /**
     * Receiver of menu clicks; null until setDelegate is called.
     */
    public MenuClickDelegate delegate;

    public void setDelegate(MenuClickDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Posts the change to the Activity's UI thread, so it may be called from any thread;
     * runOnUiThread runs it at once when already on that thread. The context must be an Activity.
     */
    public void setRoomName(final String roomName) {
        Activity act = (Activity) mContext;
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mLblRoomName == null) {
                    mLblRoomName = new TextView(mContext);
                }

                mLblRoomName.setText(roomName);
            }
        });
    }

    public void setUserNum(final int userNum) {
        Activity act = (Activity) mContext;
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mLblUserNum == null) {
                    mLblUserNum = new TextView(mContext);
                }

                // The count is shown as decimal text, so 12 becomes "12".
                mLblUserNum.setText("" + userNum);
            }
        });
    }

    public void setLoginType(final String loginType) {
        Activity act = (Activity) mContext;
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mLblLoginType == null) {
                    mLblLoginType = new TextView(mContext);
                }

                mLblLoginType.setText(loginType);
            }
        });
    }

    public void setLightNum(final int lightNum) {
        Activity act = (Activity) mContext;
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mLblLightNum == null) {
                    mLblLightNum = new TextView(mContext);
                }

                mLblLightNum.setText("" + lightNum);
            }
        });
    }

    /**
     * Applies one text size (scaled-pixel units, as TextView.setTextSize(float) takes), one color
     * and one typeface to all four labels, then gives the menu button its id and its image.
     * Nothing else here sets that image, so the button has no picture until this is called.
     */
    public void setFontAndColor(float fontsize, int txtcolor, Typeface tf) {

        if (mLblRoomName != null) {
            mLblRoomName.setTextColor(txtcolor);
            mLblRoomName.setTextSize(fontsize);
            mLblRoomName.setTypeface(tf);
        }

        if (mLblUserNum != null) {
            mLblUserNum.setTextColor(txtcolor);
            mLblUserNum.setTextSize(fontsize);
            mLblUserNum.setTypeface(tf);
        }

        if (mLblLoginType != null) {
            mLblLoginType.setTextColor(txtcolor);
            mLblLoginType.setTextSize(fontsize);
            mLblLoginType.setTypeface(tf);
        }

        if (mLblLightNum != null) {
            mLblLightNum.setTextColor(txtcolor);
            mLblLightNum.setTextSize(fontsize);
            mLblLightNum.setTypeface(tf);
        }

        mBtnMenu.setId(ViewIds.statusbar_menu);
        ImageCache ic = ImageCache.getInstance();

        mBtnMenu.setBackground(ic.loadDrawable(mContext, "set_up.png"));
    }
}
