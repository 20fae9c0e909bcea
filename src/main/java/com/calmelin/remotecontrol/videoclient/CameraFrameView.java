/*
 * Hosts a camera's live video view and its on-screen controls in a hand-positioned ViewGroup, and
 * turns remote keys, taps and swipes into camera commands. initWithType must run first. It creates
 * nine children in a fixed order, onMeasure sizes and places each child by that position, and
 * onLayout reuses the bounds onMeasure stored. setViewState, showWeltView and onClick keep button
 * and label visibility in step with the shared camera object mMyCameras, whose video, audio and
 * talk flags drive most branches. Key handling sends PTZ commands, toggles the control overlay and
 * moves a dashed focus frame between focusable children; the frame is an extra child drawn by
 * setFocusBorder.
 */
package com.calmelin.remotecontrol.videoclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.ScreenUtils;
import app.ui.ImageCache;
import app.util.CommonUtils;
import app.util.FileLogger;
import app.util.PermissionHelper;

import com.calmelin.remotecontrol.AppState;
import com.calmelin.remotecontrol.R;
import com.calmelin.remotecontrol.theme.ThemeManager;
import com.calmelin.widget.dialog.DialogView;
import com.calmelin.widget.statusbar.StatusBarView;
import com.calmelin.widget.workspace.CellLayout;
import com.tutk.IOTC.Monitor;

/**
 * Listens for clicks on its own buttons and for touches on the background, the monitor and the
 * scroll view. Both listener methods find which child fired by subtracting 100 from the view id.
 */
public class CameraFrameView extends ViewGroup implements View.OnClickListener, View.OnTouchListener {

    private final String TAG = "CameraFrameView";

    /**
     * Application-wide singleton. It supplies the main activity (sounds, camera manager), the
     * activity hosting this view (result, toasts, dialogs) and the connection scale factors that
     * onMeasure uses.
     */
    private AppState mJPLGlobal;

    private final boolean DEBUG = true;

    /**
     * Child 0 is a black, clickable backdrop covering the display area. It has no id, so onTouch
     * computes a negative index for it, and the tap and swipe logic still applies to it.
     */
    public TextView mBlackBackground;
    /**
     * Child 1 is the video surface. It is the only child that is focusable in touch mode, and key
     * 0 pins focus to it.
     */
    public Monitor mMonitor;
    public TextView mLblCamState;
    /**
     * Each button's id is its *_INDEX constant plus 100. The constant is not the child position:
     * the play switch is child 2 but has index 1.
     */
    public ImageButton mImgBtnCamSw;
    public ImageButton mImgBtnFullScreen;
    public ImageButton mImgBtnBmpSave;
    public ImageButton mImgBtnListenSpeak;
    public ImageButton mImgBtnSpeak;

    int mCamType;
    /**
     * Camera connection shared with the main activity. It is queried for online status and video,
     * audio and talk state, and it receives stream, PTZ and talk commands.
     */
    private CameraManager mMyCameras;

    private ThemeManager mThemeManager;

    /**
     * Visibility mirrors for the overlay buttons, the state label and the play switch. The setters
     * check them to skip redundant visibility changes, so each flag must change together with its
     * views.
     */
    boolean isCtrlViewShow;
    boolean isLblHintShow;
    boolean isCamSwShow;
	
	/**
	 * Set by key 0 while the monitor has focus. While true, focusSearch keeps focus on the
	 * monitor, so arrow keys only drive the camera. Back clears it.
	 */
	private boolean isFocusPinCamera;

    /**
     * Monitor size in pixels. If either value is zero, onMeasure fills the display area and stores
     * that size back here, so the value sticks until it is reset to zero.
     */
    public int mMonitorWid;
    public int mMonitorHei;

    /**
     * Touch-down point, kept from ACTION_DOWN to ACTION_UP so the gesture displacement can be
     * computed. It is reset to 0 after each release.
     */
    private int mPreX;
    private int mPreY;

    /**
     * Pixel threshold: movement below this on both axes counts as a tap.
     */
    private final byte MIN_DISTANCE = 5;
	
	/**
	 * Milliseconds. Presses lasting this long or longer are ignored by onTouch.
	 */
	private final int CLICK_TIME = 500;

    /**
     * Size of the video display area, computed for child 0 in onMeasure and read by every later
     * slot, so child 0 must stay first.
     */
    public int mDisplayWid;
    public int mDisplayHei;

    private CellLayout mCellLayout;

    /**
     * Base pixel sizes. onMeasure multiplies them by the connection scale plus 0.3.
     */
    private final int ICON_WID = 90;
    private final int ICON_HEI = 90;

    private final int STATUS_WID = 300;
    private final int STATUS_HEI = 50;

    private final int V_SPACE = 20; //垂直间隔

    private final int H_SPACE = 5; //横向间隔

    private final int SPEAKER_WID = 140;
    private final int SPEAKER_HEI = 140;

    private final int SCROLLER_HEI = 150;

    /**
     * Play switch images in order normal, pressed, disabled. setConncted picks 0 or 2 by
     * connection, and VIDEOONWITHICON uses 1.
     */
    private final String[] PlayTable = { "camera_play.png",
            "camera_play_clicked.png",
            "camera_play_disable.png", };

    /**
     * Height reserved for the status bar. In landscape it becomes the scroll view's top edge.
     */
    private int mStatusHei;

    /**
     * States accepted by setViewState. Any other value leaves the view unchanged.
     */
    public static final byte VIDEOVIEW_OFFLINE = 0;
    public static final byte VIDEOVIEW_ONLINE = 1;
    public static final byte VIDEOVIEW_VIDEOON = 2;
    public static final byte VIDEOVIEW_VIDEOONWITHICON = 3;
    public static final byte VIDEOVIEW_VIEW_GONE = 4;

    /**
     * Id offsets. Each control's id is its constant plus 100, and onClick, onTouch and the Enter
     * handling map ids back by subtracting 100. MONITOR_INDEX gives the monitor id 100.
     */
    public final static byte MONITOR_INDEX = 0;
    public final static byte CAMSW_INDEX = 1;//摄像头开关按钮索引
    public final static byte CAMSTATUS_INDEX = 2;
    public final static byte FULLSCREEN_INDEX = 3;
    public final static byte LISTEN_SPEAK_INDEX = 4;
    public final static byte SPEAK_INDEX = 5;
    public final static byte BMPSAVE_INDEX = 6;
    public final static byte SCROLLER_INDEX = 7;

	/**
	 * Gates both drawing of the focus border and the six-second auto-hide of the controls in
	 * VIDEOONWITHICON.
	 */
	public boolean isDisplayFocusFrame; //摄像头是否显示焦点
    /**
     * Child 8: horizontal in portrait, vertical in landscape. Touches on it never become PTZ
     * swipes or taps.
     */
    private ViewGroup mScrollView;

    /**
     * True while the auto-hide runnable is posted, so setViewState does not post it twice. Only
     * DismissSuspendView clears it.
     */
    boolean isDismissSuspendView;

    /**
     * Every constructor reads the camera manager from the main activity held by AppState, so that
     * activity and its mMyCameras must exist before this view is created. FOCUS_BEFORE_DESCENDANTS
     * lets this group take focus before its children are offered it.
     */
    public CameraFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mThemeManager = ThemeManager.getInstance(context);
        mJPLGlobal = AppState.getInstance();
        mMyCameras = mJPLGlobal.mainActivity.mMyCameras;

        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    /**
     * Same setup as the three-argument form, with a default style of 0.
     */
    public CameraFrameView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mThemeManager = ThemeManager.getInstance(context);
        mJPLGlobal = AppState.getInstance();
        mMyCameras = mJPLGlobal.mainActivity.mMyCameras;

        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    public CameraFrameView(Context context) {
        super(context);
        mThemeManager = ThemeManager.getInstance(context);
        mJPLGlobal = AppState.getInstance();
        mMyCameras = mJPLGlobal.mainActivity.mMyCameras;

        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    /**
     * Draws or removes the dashed focus frame, an ImageView child with id focused_frame laid over
     * the focused child. It does nothing while this view is INVISIBLE or isDisplayFocusFrame is
     * false. rect is read only when isFocus is true, so callers pass null to remove the frame.
     */
    private void setFocusBorder(boolean isFocus, Rect rect) {
        Log.d(TAG, "setFocusBorder:" + isFocus);

        if(null != rect) {
            Log.d(TAG, "setFocusBorder, rect:(" +
                    rect.left + "," +
                    rect.right + "," +
                    rect.top + "," +
                    rect.bottom + ")");
        }

        if(View.INVISIBLE == this.getVisibility()) {
            Log.d(TAG, "setFocusBorder:INVISIBLE");
            return;
        }

		if(!isDisplayFocusFrame) {
            Log.d(TAG, "setFocusBorder:INVISIBLE");
            return;
        }
		
        // Removal pass: removes children carrying the frame id.
        if(!isFocus) {
            for(int i =0;i < this.getChildCount();i ++) {
                View v = this.getChildAt(i);

                if(v.getId() == R.id.focused_frame) {
                    this.removeViewAt(i);
                }
            }
        } else {
            // Only one frame may exist. If one is already there, it stays and rect is ignored.
            for(int i =0;i < getChildCount();i ++) {
                View v = getChildAt(i);

                if(v.getId() == R.id.focused_frame) {
                    Log.d(TAG, "setFocusBorder:self");
                    return;
                }
            }

            int wid = rect.right - rect.left;
            int hei = rect.bottom - rect.top;

            // A rect of zero or negative size, such as a view not yet laid out, gets no frame, so
            // createBitmap is never called with a zero dimension.
            if(wid <= 0 || hei <= 0) {
                Log.d(TAG, "setFocusBorder:0");
                return;
            }

            // The bitmap is 10dp larger than the rect and is placed 5dp up and left below, so it
            // overhangs each side by 5dp. Example: if dpToPx(10) returns 20, a 200x150 rect at
            // (100,50) gives a 220x170 bitmap placed at (90,40).
            wid += CommonUtils.dpToPx(10, this.getResources());
            hei += CommonUtils.dpToPx(10,this.getResources());
            Bitmap bitmap = Bitmap.createBitmap(wid, hei, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint p = new Paint();
            p.setStyle(Paint.Style.STROKE);
            p.setAntiAlias(true);
            // The 5dp stroke is centred on the bitmap edges, so half of its width falls outside
            // the bitmap and only the inner half shows.
            p.setStrokeWidth(CommonUtils.dpToPx(5, this.getResources()));
            p.setColor(this.getResources().getColor(R.color.focus_highlight));
            // Dashes and gaps of 4 pixels each.
            PathEffect effect = new DashPathEffect(new float[] {4, 4} , 0);
            p.setPathEffect(effect);
            canvas.drawLine(0, 0, wid, 0, p);
            canvas.drawLine(0, hei, wid, hei, p);
            canvas.drawLine(0, 0, 0, hei, p);
            canvas.drawLine(wid, 0, wid, hei, p);

            ImageView tv = new ImageView(this.getContext());
            tv.setId(R.id.focused_frame);
            tv.setBackground(new BitmapDrawable(this.getResources(), bitmap));
            // onMeasure's default branch reads back the position and minimum size set here,
            // because a frame has no fixed slot.
            tv.setLeft(rect.left - CommonUtils.dpToPx(5,this.getResources()));
            tv.setTop(rect.top - CommonUtils.dpToPx(5,this.getResources()));
            tv.setMinimumWidth(wid);
            tv.setMaxWidth(wid);
            tv.setMinimumHeight(hei);
            tv.setMaxHeight(hei);
            this.addView(tv);
        }
    }

    /**
     * Draws the same dashed frame as setFocusBorder but tags it focused_item. Its presence check
     * and removal pass still match the focused_frame id.
     */
    private void setFocusItem(boolean isFocus, Rect rect) {
        Log.d(TAG, "setFocusBorder:" + isFocus);

        if(null != rect) {
            Log.d(TAG, "setFocusBorder, rect:(" +
                    rect.left + "," +
                    rect.right + "," +
                    rect.top + "," +
                    rect.bottom + ")");
        }

        if(View.INVISIBLE == this.getVisibility()) {
            return;
        }

        if(!isDisplayFocusFrame) {
            return;
        }

        if(isFocus) {
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);

                if (v.getId() == R.id.focused_frame) {
                    return;
                }
            }

            int wid = rect.right - rect.left;
            int hei = rect.bottom - rect.top;

            if (wid <= 0 || hei <= 0) {
                return;
            }

            wid += CommonUtils.dpToPx(10, this.getResources());
            hei += CommonUtils.dpToPx(10,this.getResources());
            Bitmap bitmap = Bitmap.createBitmap(wid, hei, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint p = new Paint();
            p.setStyle(Paint.Style.STROKE);
            p.setAntiAlias(true);
            p.setStrokeWidth(CommonUtils.dpToPx(5, this.getResources()));
            p.setColor(this.getResources().getColor(R.color.focus_highlight));
            PathEffect effect = new DashPathEffect(new float[] {4, 4} , 0);
            p.setPathEffect(effect);
            canvas.drawLine(0, 0, wid, 0, p);
            canvas.drawLine(0, hei, wid, hei, p);
            canvas.drawLine(0, 0, 0, hei, p);
            canvas.drawLine(wid, 0, wid, hei, p);

            ImageView tv = new ImageView(this.getContext());
            tv.setId(R.id.focused_item);
            tv.setBackground(new BitmapDrawable(this.getResources(), bitmap));
            tv.setLeft(rect.left - CommonUtils.dpToPx(5,this.getResources()));
            tv.setTop(rect.top - CommonUtils.dpToPx(5,this.getResources()));
            tv.setMinimumWidth(wid);
            tv.setMaxWidth(wid);
            tv.setMinimumHeight(hei);
            tv.setMaxHeight(hei);
            this.addView(tv);
        } else {
            for(int i =0;i < this.getChildCount();i ++) {
                View v = this.getChildAt(i);

                if(v.getId() == R.id.focused_frame) {
                    this.removeViewAt(i);
                }
            }
        }
    }

    @Override
    public void clearFocus() {
        Log.d(TAG, "clearFocus:" + isFocused());
        super.clearFocus();
    }

    /**
     * Created without a Looper argument, so it runs on the thread that built the view. It
     * schedules the delayed hide of the controls.
     */
    Handler handler = new Handler();
    /**
     * Posted with a 6000 ms delay by setViewState(VIDEOONWITHICON). While talk is active it leaves
     * the controls up; otherwise it hides them through DismissSuspendView.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (!mMyCameras.isTalkOn2()) {
                DismissSuspendView();
            }

            // Drops any further copy of this runnable still queued on the handler.
            handler.removeCallbacks(runnable);
        }
    };


    /**
     * Hides the play switch, state label and overlay buttons, but only while video is playing;
     * with no video the controls stay so the user can start it. Both paths clear
     * isDismissSuspendView, so the next VIDEOONWITHICON can schedule a new hide.
     */
    public void DismissSuspendView() {
        //no video playing
        if (!mMyCameras.isVideoOn2()) {
            isDismissSuspendView = false;
            return;
        }

        //video playing
        if (isCamSwShow) {
            isCamSwShow = false;
            Log.d(TAG, "av set_isCamSwShow_8 : " + isCamSwShow);
            mImgBtnCamSw.setVisibility(View.GONE);
        }

        if (isLblHintShow) {
            isLblHintShow = false;
            mLblCamState.setVisibility(View.GONE);
        }

        showWeltView(false);
        isDismissSuspendView = false;
    }

    @Override
    public View findFocus() {
        Log.d(TAG, "findFocus");

        return super.findFocus();
    }

    /**
     * Maps remote keys before normal dispatch. Back closes the host activity, arrows send PTZ
     * commands on release, Enter or centre acts on the focused control, and 0 toggles the monitor
     * pin. Arrow key-down events still reach super, which is where focus actually moves.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "av dispatchKeyEvent, action_1:" + event.getAction() + ",KeyCode:" + event.getKeyCode());

        switch(event.getKeyCode()) {
            // Back is consumed on both down and up, but only the up event finishes the host
            // activity, with RESULT_CANCELED and DATA_RESULT false.
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    Log.d(TAG, "av dispatchKeyEvent, back");
                    Intent mintent = new Intent();
                    mintent.putExtra("DATA_RESULT", false);
                    mJPLGlobal.avExtActivity.setResult(Activity.RESULT_CANCELED, mintent);
                    mJPLGlobal.avExtActivity.finish();

					// Unpins the monitor and redraws any frame, at its stored size, in the normal
					// highlight colour, undoing key 0's pressed colour.
					isFocusPinCamera = false;
					for(int i = 0;i < this.getChildCount();i ++) {
                        View v = this.getChildAt(i);

                        if(v.getId() == R.id.focused_frame) {
                            int wd = v.getMinimumWidth();
                            int hi = v.getMinimumHeight();
                            Bitmap bitmap = Bitmap.createBitmap(wd, hi, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            Paint p = new Paint();
                            p.setStyle(Paint.Style.STROKE);
                            p.setAntiAlias(true);
                            p.setStrokeWidth(CommonUtils.dpToPx(5, this.getResources()));
                            p.setColor(this.getResources().getColor(R.color.focus_highlight));
                            PathEffect effect = new DashPathEffect(new float[] {4, 4} , 0);
                            p.setPathEffect(effect);
                            canvas.drawLine(0, 0, wd, 0, p);
                            canvas.drawLine(0, hi, wd, hi, p);
                            canvas.drawLine(0, 0, 0, hi, p);
                            canvas.drawLine(wd, 0, wd, hi, p);
                            ((ImageView)v).setBackground(new BitmapDrawable(this.getResources(), bitmap));
                        }
                    }
                }

                return true;
            // PTZ command numbers for keys: left 1, right 2, up 3, down 4. Swipes in onTouch use
            // the opposite pairing; for example, a leftward swipe sends 2.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    mMyCameras.sendPtzCmd(1);
                    return true;
                }

                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    mMyCameras.sendPtzCmd(2);
                    return true;
                }

                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    mMyCameras.sendPtzCmd(3);
                    return true;
                }

                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    mMyCameras.sendPtzCmd(4);
                    return true;
                }

                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Both down and up enter here, but only the up branches below act; a down event
                // then falls through to super.
                if (event.getAction() == KeyEvent.ACTION_UP || event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Descends the focus chain ScrollView, then LinearLayout, then CellLayout. At
                    // each level that matches, focused is replaced by that container's focused
                    // child, ending at the deepest focused view reached.
                    View focused = getFocusedChild();
                    Log.d(TAG, "EnterKey up, view1:" + focused.getClass().toString());

                    if(focused instanceof ScrollView) {
                        focused = ((ScrollView)focused).getFocusedChild();
                        if(null != focused) {
                            Log.d(TAG, "EnterKey up, view2:" + focused.getClass().toString());
                        }

                        if(focused instanceof LinearLayout) {

                            focused = ((LinearLayout)focused).getFocusedChild();
                            if(null != focused) {
                                Log.d(TAG, "EnterKey up, view3:" + focused.getClass().toString());
                            }

                            if(null != focused && focused instanceof CellLayout) {
                                focused = ((CellLayout)focused).getFocusedChild();
                                if (null != focused) {
                                    Log.d(TAG, "EnterKey up, view4:" + focused.getClass().toString());
                                }
                            }
                        }
                    }

                    // On the monitor, Enter toggles the overlay: VIDEOONWITHICON when it is
                    // hidden, VIDEOON when it is shown.
                    if((null != focused) && focused instanceof Monitor && event.getAction() == KeyEvent.ACTION_UP) {
                        Log.d(TAG, "av setViewState_KeyEvent.ACTION_UP: ");
                        if(!isCtrlViewShow) {
                            Log.d(TAG, "dispatchKeyEvent:VIDEOONWITHICON");
                            setViewState(CameraFrameView.VIDEOVIEW_VIDEOONWITHICON);
                        }
                        else {
                            setViewState(CameraFrameView.VIDEOVIEW_VIDEOON);
                        }
                    } else if((null != focused) && focused instanceof ImageButton && event.getAction() == KeyEvent.ACTION_UP) {
                        // Only ImageButtons whose id maps to one of the five control indices are
                        // clicked here; anything else, such as cells inside the scroll view, is
                        // left to super.
                        int focusIndex = focused.getId() - 100;

                        if(focusIndex == CameraFrameView.CAMSW_INDEX ||
                                focusIndex == CameraFrameView.FULLSCREEN_INDEX ||
                                focusIndex == CameraFrameView.LISTEN_SPEAK_INDEX ||
                                focusIndex == CameraFrameView.SPEAK_INDEX ||
                                focusIndex == CameraFrameView.BMPSAVE_INDEX) {
                            // Starting playback hides the play switch in onClick, so the frame
                            // drawn around it is removed first.
                            if(focusIndex == CameraFrameView.CAMSW_INDEX &&
                                    !mMyCameras.isVideoOn2() &&
                                    mMyCameras.getOnlineStatus() == 0) {
                                setFocusBorder(false, null);
                            }

                            ((ImageButton)focused).performClick();
                        }
                    }
                }
                break;
            // Key 0 on the focused monitor toggles the pin and recolours the frame: focus_down
            // while pinned, focus_highlight when released. The frame bitmap is rebuilt at the
            // minimum size stored by setFocusBorder.
            case KeyEvent.KEYCODE_0:
                if(event.getAction() == KeyEvent.ACTION_UP) {
                    View focused = getFocusedChild();

                    if((null != focused) && focused instanceof Monitor) {
                        if (!isFocusPinCamera) {
                            isFocusPinCamera = true;

							for(int i = 0;i < this.getChildCount();i ++) {
                                View v = this.getChildAt(i);

                                if(v.getId() == R.id.focused_frame) {
                                    int wd = v.getMinimumWidth();
                                    int hi = v.getMinimumHeight();
                                    Bitmap bitmap = Bitmap.createBitmap(wd, hi, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(bitmap);
                                    Paint p = new Paint();
                                    p.setStyle(Paint.Style.STROKE);
                                    p.setAntiAlias(true);
                                    p.setStrokeWidth(CommonUtils.dpToPx(5, this.getResources()));
                                    p.setColor(this.getResources().getColor(R.color.focus_down));
                                    PathEffect effect = new DashPathEffect(new float[] {4, 4} , 0);
                                    p.setPathEffect(effect);
                                    canvas.drawLine(0, 0, wd, 0, p);
                                    canvas.drawLine(0, hi, wd, hi, p);
                                    canvas.drawLine(0, 0, 0, hi, p);
                                    canvas.drawLine(wd, 0, wd, hi, p);
                                    ((ImageView)v).setBackground(new BitmapDrawable(this.getResources(), bitmap));
                                }
                            }
                        }
                        else {
                            isFocusPinCamera = false;

							for(int i = 0;i < this.getChildCount();i ++) {
                                View v = this.getChildAt(i);

                                if(v.getId() == R.id.focused_frame) {
                                    int wd = v.getMinimumWidth();
                                    int hi = v.getMinimumHeight();
                                    Bitmap bitmap = Bitmap.createBitmap(wd, hi, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(bitmap);
                                    Paint p = new Paint();
                                    p.setStyle(Paint.Style.STROKE);
                                    p.setAntiAlias(true);
                                    p.setStrokeWidth(CommonUtils.dpToPx(5, this.getResources()));
                                    p.setColor(this.getResources().getColor(R.color.focus_highlight));
                                    PathEffect effect = new DashPathEffect(new float[] {4, 4} , 0);
                                    p.setPathEffect(effect);
                                    canvas.drawLine(0, 0, wd, 0, p);
                                    canvas.drawLine(0, hi, wd, hi, p);
                                    canvas.drawLine(0, 0, 0, hi, p);
                                    canvas.drawLine(wd, 0, wd, hi, p);
                                    ((ImageView)v).setBackground(new BitmapDrawable(this.getResources(), bitmap));
                                }
                            }
                        }
                    }
                }

                break;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent keyEvent) {
        Log.d(TAG, "onKeyDown, KeyCode:" + KeyCode);
        return super.onKeyDown(KeyCode, keyEvent);
    }

    /**
     * While pinned, a search starting from the monitor returns the monitor itself, so navigation
     * keys cannot move focus away.
     */
    @Override
    public View focusSearch(View focused, int direction) {
		
		if(isFocusPinCamera){
			if(focused instanceof Monitor){
			    return focused;
			}
		}
		
        View child = super.focusSearch(focused, direction);

        Log.d(TAG, "focusSearch, dir:" + direction);

        if(null != focused && null != child) {
            Log.d(TAG, "focusSearch,focus:" + focused.getClass().toString() +
                ",child:" + child.getClass().toString());
        }

        // Skips a row whose first child is an empty CellLayout: the frame is removed and
        // FocusFinder searches again from this group. Without this, focus would land on a
        // container with no cells to show.
        if(null != child && (child instanceof LinearLayout)) {
            View first = ((LinearLayout)child).getChildAt(0);

            if(null != first && (first instanceof CellLayout)) {
                if(((CellLayout)first).getChildCount() <= 0) {
                    Log.d(TAG, "focusSearch, next");
                    setFocusBorder(false, null);
                    return FocusFinder.getInstance().findNextFocus(this, focused, direction);
                }
            }
        }

        // Focus is about to move, so the old frame is removed; requestChildFocus draws the new
        // one.
        if(null != focused && null != child) {
            setFocusBorder(false, null);
        }

        return child;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        Log.d(TAG, "onRequestFocusInDescendants:" + direction);
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    /**
     * Draws the frame only when the direct child itself holds focus. Focus deeper inside the
     * scroll view leaves no frame from this method. The rect comes from ScreenUtils.getViewRect.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        Log.d(TAG, "requestChildFocus,Child:" + child + ",focused:" + focused);
        Log.d(TAG, "requestChildFocus, child:" + child.isFocused() + ",focused:" + focused.isFocused());
        if(child.isFocused()) {
            setFocusBorder(true, ScreenUtils.getViewRect(this.getContext(), child));
        }

        super.requestChildFocus(child, focused);
    }

    /**
     * Builds the children. Their order fixes each child's slot in onMeasure (0 background, 1
     * monitor, 2 play switch, 3 state label, 4 full screen, 5 snapshot, 6 listen, 7 talk, 8 scroll
     * view), so any reordering must change both places. Each call appends a full new set of
     * children.
     */
    public void initWithType(byte type) {
        Log.d(TAG, "initWithType");
        // The flags start true to match the new views, which are all visible except the talk
        // button.
        isCtrlViewShow = true;
        isCamSwShow = true;
        Log.d(TAG, "av set_isCamSwShow_0 : " + isCamSwShow);
        isLblHintShow = true;

        isDismissSuspendView = false;

        mCamType = type;

        Log.d(TAG, "av _init_0");
        mBlackBackground = new TextView(getContext());
        mBlackBackground.setOnTouchListener(this);
        mBlackBackground.setClickable(true);
        mBlackBackground.setBackgroundColor(Color.BLACK);
        addView(mBlackBackground, getChildCount());

        Log.d(TAG, "av _init_ 摄像头 view");
        mMonitor = new Monitor(getContext(), null);
        mMonitor.setFocusable(true);
        mMonitor.setFocusableInTouchMode(true);
        mMonitor.setOnTouchListener(this);
        mMonitor.setId(MONITOR_INDEX + 100);
        mMonitor.setBackgroundColor(Color.BLACK);
        addView(mMonitor, getChildCount());

        Log.d(TAG, "av _init_4");

        Log.d(TAG, "av _init_ 摄像头 开关");
        mImgBtnCamSw = new ImageButton(getContext());
        mImgBtnCamSw.setFocusable(true);
        Drawable dbstate0 = mThemeManager.getDrawable(false, PlayTable[0]);
        Drawable dbstate1 = mThemeManager.getDrawable(false, PlayTable[1]);
        Drawable mBtnSwDrawable = ImageCache.createStateListDrawable(getContext(),
                dbstate0, dbstate1, dbstate0, dbstate0);
        mImgBtnCamSw.setBackground(mBtnSwDrawable);
        mImgBtnCamSw.setId(CAMSW_INDEX + 100);
        mImgBtnCamSw.setOnClickListener(this);
        addView(mImgBtnCamSw, getChildCount());

        Log.d(TAG, "av _init_ 摄像头 状态");
        mLblCamState = new TextView(getContext());
        mLblCamState.setText(R.string.video_cnnt);
        mLblCamState.setGravity(Gravity.CENTER);
        addView(mLblCamState, getChildCount());

        Log.d(TAG, "av _init_6 摄像头 全屏");
        mImgBtnFullScreen = new ImageButton(getContext());
        mImgBtnFullScreen.setFocusable(true);
        Drawable mfdbstate0 = mThemeManager.getDrawable(false, "camera_fullscreen.png");
        Drawable mfdbstate1 = mThemeManager.getDrawable(false, "camera_fullscreen_clicked.png");
        Drawable mFullScreenDrawable = ImageCache.createStateListDrawable(getContext(),
                mfdbstate0, mfdbstate1,
                mfdbstate0, mfdbstate0);
        mImgBtnFullScreen.setBackground(mFullScreenDrawable);
        mImgBtnFullScreen.setOnClickListener(this);
        mImgBtnFullScreen.setId(FULLSCREEN_INDEX + 100);
        addView(mImgBtnFullScreen, getChildCount());

        Log.d(TAG, "av _init_ 摄像头 截屏");
        mImgBtnBmpSave = new ImageButton(getContext());
        mImgBtnBmpSave.setFocusable(true);
        Drawable userDrawable0 = mThemeManager.getDrawable(false, "camera_snapshot.png");
        Drawable userDrawable1 = mThemeManager.getDrawable(false, "camera_snapshot_clicked.png");
        Drawable userDrawable2 = ImageCache.createStateListDrawable(getContext(), userDrawable0,
                userDrawable1, userDrawable0, userDrawable0);
        mImgBtnBmpSave.setBackground(userDrawable2);
        mImgBtnBmpSave.setOnClickListener(this);
        mImgBtnBmpSave.setId(BMPSAVE_INDEX + 100);
        addView(mImgBtnBmpSave, getChildCount());

        Log.d(TAG, "av _init_ 摄像头 监听");
        mImgBtnListenSpeak = new ImageButton(getContext());
        mImgBtnListenSpeak.setFocusable(true);
        Drawable lfdbstate0 = mThemeManager.getDrawable(false, "camera_speaker_off.png");
        Drawable lfdbstate1 = mThemeManager.getDrawable(false, "camera_speaker_off_clicked.png");
        Drawable msListenDrawable = ImageCache.createStateListDrawable(getContext(), lfdbstate0,
                lfdbstate1, lfdbstate0, lfdbstate0);
        mImgBtnListenSpeak.setBackground(msListenDrawable);
        mImgBtnListenSpeak.setOnClickListener(this);
        mImgBtnListenSpeak.setId(LISTEN_SPEAK_INDEX + 100);
        addView(mImgBtnListenSpeak, getChildCount());

        Log.d(TAG, "av _init_7");

        Log.d(TAG, "av _init_ 摄像头 对讲");
        mImgBtnSpeak = new ImageButton(getContext());
        mImgBtnSpeak.setFocusable(true);
        mImgBtnSpeak.setBackground(mThemeManager.getDrawable(false, "camera_call_on.png"));
        // Push-to-talk: talk starts on press and stops on release, and only if audio is already on
        // at press time. Returning true for every event consumes the gesture, so no click fires
        // and the button needs no click listener.
        mImgBtnSpeak.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (!mMyCameras.isAudioOn2())
                            return true;
                        mMyCameras.startTalk();
                        mImgBtnSpeak.setBackground(mThemeManager.getDrawable(false,
                                "camera_call_on_clicked.png"));
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        if (!mMyCameras.isTalkOn2())
                            return true;
                        mMyCameras.stopTalk();
                        mImgBtnSpeak.setBackground(mThemeManager.getDrawable(false,
                                "camera_call_on.png"));
                    }
                    break;
                }

                return true;
            }
        });
        mImgBtnSpeak.setId(SPEAK_INDEX + 100);
        // Starts hidden. The listen toggle in onClick shows it once audio is enabled.
        mImgBtnSpeak.setVisibility(View.INVISIBLE);
        addView(mImgBtnSpeak, getChildCount());

        Log.d(TAG, "av _init_9");
        // Portrait scrolls horizontally under the video and landscape vertically beside it,
        // matching the slot 8 geometry in onMeasure.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mScrollView = new HorizontalScrollView(getContext());
        } else {
            mScrollView = new ScrollView(getContext());
        }
        mScrollView.setVerticalScrollBarEnabled(false);
        mScrollView.setOnTouchListener(this);
        mScrollView.setId(SCROLLER_INDEX + 100);
        // Saving is disabled, so the scroll position is not restored from saved instance state.
        mScrollView.setSaveEnabled(false);
        addView(mScrollView, getChildCount());

        Log.d(TAG, "av _init_a");
        // 60 units times the status bar scale for the current orientation, truncated to whole
        // pixels.
        mStatusHei = (int) (60*StatusBarView.getScale(getContext(),
                (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE))); //状态栏的高度

        Log.d(TAG, "av _init_b");
    }


    public void setStateHint(String msg) {
        mLblCamState.setText(msg);
    }

    /**
     * Shows or hides the overlay buttons (full screen, listen, snapshot, talk). Showing returns
     * early if they are already shown, and makes the talk button visible only while audio is on.
     * Hiding always acts and clears the flag.
     */
    public void showWeltView(boolean show) {
        if (show) {
            if (isCtrlViewShow) return;
            isCtrlViewShow = true;
            mImgBtnFullScreen.setVisibility(View.VISIBLE);
            mImgBtnListenSpeak.setVisibility(View.VISIBLE);
            mImgBtnBmpSave.setVisibility(View.VISIBLE);
            if (!mMyCameras.isAudioOn2())
                return;
            mImgBtnSpeak.setVisibility(View.VISIBLE);
        } else {
            isCtrlViewShow = false;
            mImgBtnFullScreen.setVisibility(View.GONE);
            mImgBtnListenSpeak.setVisibility(View.GONE);
            mImgBtnSpeak.setVisibility(View.GONE);
            mImgBtnBmpSave.setVisibility(View.GONE);
        }

    }

    boolean isSetResolution;

    /**
     * Resets every button to its default image: the play switch gets the play image when connected
     * and the disabled image when not. The listen button's state-list drawable is replaced by a
     * single image here.
     */
    public void setConncted(boolean c) {
        mImgBtnCamSw.setBackground(mThemeManager.getDrawable(true, PlayTable[c ? 0 : 2]));
        mImgBtnFullScreen.setBackground(mThemeManager.getDrawable(false, "camera_fullscreen.png"));
        mImgBtnListenSpeak.setBackground(mThemeManager.getDrawable(false, "camera_speaker_off.png"));
        mImgBtnSpeak.setBackground(mThemeManager.getDrawable(false, "camera_call_on.png"));
        mImgBtnBmpSave.setBackground(mThemeManager.getDrawable(false, "camera_snapshot.png"));
    }

    /**
     * Applies one of the VIDEOVIEW_* states to the controls. OFFLINE and VIEW_GONE also paint the
     * monitor background black or dark grey.
     */
    public void setViewState(byte state) {
        switch (state) {
            case VIDEOVIEW_OFFLINE:
            {
                setConncted(false);
                showWeltView(false);
                mImgBtnCamSw.setBackgroundDrawable(mThemeManager.getDrawable(true, PlayTable[2]));
                if (!isCamSwShow) {
                    isCamSwShow = true;
                    Log.d(TAG, "av set_isCamSwShow_3 : " + isCamSwShow);
                    mImgBtnCamSw.setVisibility(View.VISIBLE);
                }
                if (!isLblHintShow) {
                    isLblHintShow = true;
                    mLblCamState.setVisibility(View.VISIBLE);
                }
                mMonitor.setBackgroundColor(Color.BLACK);
            }
            break;

            case VIDEOVIEW_ONLINE:
            {
                // Cleared on every return to ONLINE; no method in this class reads it.
                isSetResolution = false;
                setConncted(true);
                showWeltView(false);

                mImgBtnCamSw.setBackground(mThemeManager.getDrawable(true, PlayTable[0]));
                if (!isCamSwShow) {
                    isCamSwShow = true;
                    Log.d(TAG, "av set_isCamSwShow_4 : " + isCamSwShow);
                    mImgBtnCamSw.setVisibility(View.VISIBLE);
                }
                if (!isLblHintShow) {
                    isLblHintShow = true;
                    mLblCamState.setVisibility(View.VISIBLE);
                }
            }
            break;

            // Video only: every control and the label are hidden.
            case VIDEOVIEW_VIDEOON: { //摄像头已连接
                showWeltView(false);

                if (isCamSwShow) {
                    isCamSwShow = false;
                    Log.d(TAG, "av set_isCamSwShow_7 : " + isCamSwShow);
                    mImgBtnCamSw.setVisibility(View.GONE);
                }
                if (isLblHintShow) {
                    isLblHintShow = false;
                    mLblCamState.setVisibility(View.GONE);
                }
            }
            break;

            // Overlay shown over playing video: the switch shows the pressed play image, the label
            // is hidden and the buttons are shown. A hide is scheduled 6 s later unless one is
            // already pending or the focus frame is in use, so keyboard users keep the controls.
            case VIDEOVIEW_VIDEOONWITHICON:
            {
                mImgBtnCamSw.setBackground(mThemeManager.getDrawable(true, PlayTable[1]));
                Log.d(TAG, "av isCamSwShow : " + isCamSwShow);
                if (!isCamSwShow) {
                    isCamSwShow = true;
                    Log.d(TAG, "av set_isCamSwShow_1 : " + isCamSwShow);
                    mImgBtnCamSw.setVisibility(View.VISIBLE);
                }
                if (isLblHintShow) {
                    isLblHintShow = false;
                    mLblCamState.setVisibility(View.GONE);
                }

                showWeltView(true);

                if (!isDismissSuspendView && !isDisplayFocusFrame) {
                    isDismissSuspendView = true;
                    handler.postDelayed(runnable, 6000);
                }
            }
            break;

            // Hides every control unconditionally, setting the flags without checking them first.
            case VIDEOVIEW_VIEW_GONE:{
                setConncted(false);
                showWeltView(false);
                mImgBtnCamSw.setBackgroundDrawable(mThemeManager.getDrawable(true, PlayTable[2]));
                isCamSwShow = false;
                Log.d(TAG, "av set_isCamSwShow_a : " + isCamSwShow);
                mImgBtnCamSw.setVisibility(View.GONE);
                isLblHintShow = false;
                mLblCamState.setVisibility(View.GONE);
                mMonitor.setBackgroundColor(Color.DKGRAY);
            }
            break;
        }
    }

    /**
     * Places each child at the left and top that onMeasure wrote into it, with its measured size.
     * A child that was never measured keeps its own left and top.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            int childleft = child.getLeft();
            int childtop = child.getTop();

            child.layout(childleft, childtop, childleft + child.getMeasuredWidth(),
                    childtop + child.getMeasuredHeight());
        }
    }

    /**
     * Computes each child's bounds from its position in the child list and writes them straight
     * into the child's edges. It then measures the child with the parent's modes and that size.
     * This runs only for a non-zero size; otherwise ViewGroup's default measuring applies.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (width>0 && height>0) {
            Log.d(TAG, "av PagedView.onMeasure("+widthMeasureSpec+"): "+width +", "+height);


            int orientation = getResources().getConfiguration().orientation;

            // origin of the display area, set by the background child
            float baseLeft = 0;
            float baseTop = 0;
            float left = 0;
            float top = 0;
            int h = 0;
            int w = 0;
            int cCount = getChildCount();
            // Example: a scaleY of 0.7 in landscape gives a scale of 1.0, so icons are 90 px; a
            // scaleY of 1.2 makes them 135 px.
            float scale = orientation==Configuration.ORIENTATION_PORTRAIT ?
                    mJPLGlobal.connectionConfig.scaleX : mJPLGlobal.connectionConfig.scaleY;
            scale+=0.3F;
            for (int i = 0; i < cCount; i++) {
                View child = getChildAt(i);

                switch (i) {
                    case 0:{ // black background
                        // Display area width is the full width minus 2 in portrait, and 5/8 of the
                        // width minus 2 in landscape, leaving room for the scroll view; a
                        // landscape width of 1280 gives 798. The height loses ScroBarH plus 2, and
                        // the area starts 1 px from the left and ScroBarH+1 px from the top.
                        int ScroBarH = (int)(2*StatusBarView.getScale(getContext(),
                                (orientation == Configuration.ORIENTATION_LANDSCAPE))+0.5);
                        if (orientation==Configuration.ORIENTATION_PORTRAIT) {
                            w = width-2;
                        } else {
                            w = (int) ((double)width * 5 / 8 - 2);
                        }
                        mDisplayWid = w;
                        h = height - ScroBarH;

                        h -= 2;
                        baseTop = ScroBarH + 1;
                        top = baseTop;
                        left = 1;
                        baseLeft = 1;

                        mDisplayHei = h;
                    }
                    break;
                    case 1:{ // monitor
                        // Sized from the display area only while a stored value is zero; later
                        // display size changes do not reach it otherwise.
                        if (mMonitorWid==0 || mMonitorHei==0) {
                            mMonitorWid = mDisplayWid;
                            mMonitorHei = mDisplayHei;
                        }

                        w = mMonitorWid;
                        // Portrait uses a quarter of the stored height, and the result is centred
                        // in the display area. Example: a portrait mMonitorHei of 1000 gives h 250
                        // and top baseTop+375.
                        h = orientation==Configuration.ORIENTATION_PORTRAIT ? mMonitorHei/4 : mMonitorHei;
                        left = baseLeft + (int) ((mDisplayWid - w) / 2.0);
                        top = baseTop + (int) ((mDisplayHei - h) / 2.0);
                    }
                    break;
                    // Play switch centred horizontally and raised 10*scale px above the vertical
                    // centre.
                    case 2:{ // play/stop button
                        float iconSize = scale*ICON_WID;
                        top = (float) (baseTop + (mDisplayHei - iconSize) / 2.0 - 10*scale);
                        left = (float) (baseLeft + (mDisplayWid - iconSize) / 2.0);
                        w = (int) iconSize;
                        h = w;
                    }
                    break;
                    case 3:{ // state label
                        float statusWid = scale*STATUS_WID;
                        left = (float) (baseLeft + (mDisplayWid - statusWid) / 2.0);
                        // The label's top sits 80*scale px below the centred icon top, placing it
                        // under the switch.
                        top = (float) (baseTop + (mDisplayHei - scale*ICON_HEI) / 2.0 + scale*80);
                        w = (int) statusWid;
                        h = (int)(scale*STATUS_HEI);
                    }
                    break;
                    // Right-hand column: each button's right edge sits H_SPACE*scale px inside the
                    // display area, and the four tops are at 0, 1/4, 2/4 and 3/4 of the display
                    // height plus V_SPACE*scale. Example: display width 798 and scale 1 give left
                    // 1+798-95 = 704.
                    case 4:{ // full screen button
                        left = mDisplayWid + baseLeft - scale*(ICON_WID+H_SPACE);
                        top = (float) (baseTop + mDisplayHei*0/4.0 + scale*V_SPACE);
                        w = (int)(scale*ICON_WID);
                        h = w;
                    }
                    break;
                    case 5:{ // snapshot button
                        left = mDisplayWid + baseLeft - scale*(ICON_WID+H_SPACE);
                        top = (float) (baseTop + mDisplayHei*1/4.0 + scale*V_SPACE);
                        w = (int)(scale*ICON_WID);
                        h = w;
                    }
                    break;
                    case 6:{ // listen button
                        left = mDisplayWid + baseLeft - scale*(ICON_WID+H_SPACE);
                        w = (int)(scale*ICON_WID);
                        top = (float) (baseTop + mDisplayHei*2/4.0 + scale*V_SPACE);
                        h = w;
                    }
                    break;
                    // The talk button is larger (SPEAKER_WID) and keeps the same right margin.
                    case 7:{ // talk button
                        left = mDisplayWid + baseLeft - scale*(SPEAKER_WID+H_SPACE);
                        w = (int)(scale*SPEAKER_WID);
                        top = (float) (baseTop + mDisplayHei*3/4.0 + scale*V_SPACE);
                        h = w;
                    }
                    break;
                    // Portrait: a full-width strip 20*scale below the display area. Landscape: a
                    // column 20*scale to its right, running from the status bar height to the
                    // bottom.
                    case 8:{ // scroll view
                        float scrollerSize = SCROLLER_HEI * scale;
                        if (orientation==Configuration.ORIENTATION_PORTRAIT) {
                            h = (int) scrollerSize;
                            top = mDisplayHei + baseTop + 20*scale;
                            w = width;
                            left = 0;
                        } else {
                            w = (int) scrollerSize;
                            h = height-mStatusHei;
                            left = mDisplayWid + baseLeft + 20*scale;
                            top = mStatusHei;
                        }
                    }
                    break;
                    // An extra child gets its own bounds only if it is a focus frame, using the
                    // position and minimum size set by setFocusBorder.
                    default:{
                        if(child.getId() == R.id.focused_frame) {
                            w = child.getMinimumWidth();
                            h = child.getMinimumHeight();
                            left = child.getLeft();
                            top = child.getTop();
                        }
                    }
                    break;
                }

                // Bounds are written directly so that onLayout can reuse them.
                child.setLeft((int) left);
                child.setRight((int) (w+left));
                child.setTop((int) top);
                child.setBottom((int) (h+top));

                // Child specs reuse the parent's measure modes with the computed size.
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        w, widthMode);
                int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        h, heightMode);
                child.measure(childWidthMeasureSpec, childheightMeasureSpec);
            }

            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Plays a click sound for every button, then dispatches on the id minus 100.
     */
    @Override
    public void onClick(View v) {
        mJPLGlobal.mainActivity.PlaySoundOnce("switch_2.wav");
        byte mIndex = (byte) (v.getId() - 100);
        switch (mIndex) {
            case CAMSW_INDEX: { //播放或停止按钮
                // Online status 0 toggles the stream. Status 2 re-initialises the camera with its
                // current uid. Other statuses do nothing beyond the sound.
                if (mMyCameras.getOnlineStatus() == 0) {
                    // Starting: the switch and label are hidden before startLiveStream. Stopping:
                    // the overlay is hidden and the switch and label are shown, then
                    // stopLiveStream is called.
                    if (!mMyCameras.isVideoOn2()) { //当前没有视频播放
                         mImgBtnCamSw.setBackground(mThemeManager.getDrawable(true, PlayTable[1]));
                        if (isCamSwShow) {
                            isCamSwShow = false;
                            Log.d(TAG, "av set_isCamSwShow_6 : " + isCamSwShow);
                            mImgBtnCamSw.setVisibility(View.GONE);
                        }
                        if (isLblHintShow) {
                            isLblHintShow = false;
                            mLblCamState.setVisibility(View.GONE);
                        }
                        FileLogger.logDebug(TAG, "av StartVideoLiveStream _4");
                        mMyCameras.startLiveStream();
                    } else { //当前有视频播放
                         mImgBtnCamSw.setBackground(mThemeManager.getDrawable(true, PlayTable[0]));
                        showWeltView(false);
                        if (!isCamSwShow) {
                            isCamSwShow = true;
                            Log.d(TAG, "av set_isCamSwShow_2 : " + isCamSwShow);
                            mImgBtnCamSw.setVisibility(View.VISIBLE);
                        }
                        if (!isLblHintShow) {
                            isLblHintShow = true;
                            mLblCamState.setVisibility(View.VISIBLE);
                        }
                        Log.d(TAG, "av setViewState_onStop_2: ");
                        mMyCameras.stopLiveStream();
                    }
                } else if (mMyCameras.getOnlineStatus() == 2) {
                    mMyCameras.resetCamera(mMyCameras.cameraUid);
                    mMyCameras.setCameraUid(mMyCameras.cameraUid);
                }
            }
            break;

            // Stops the embedded stream before launching the full-screen activity, and marks the
            // host fragment as not minimised.
            case FULLSCREEN_INDEX: { //全屏按钮
                Log.d(TAG, "av setViewState_onStop_3: ");
                mMyCameras.stopLiveStream();
                mJPLGlobal.avExtActivity.mCameraFragment.isMinScreen = false;

                Intent intent = new Intent();
                intent.setClass(mJPLGlobal.avExtActivity, FullScreenLiveActivity.class);
                mJPLGlobal.avExtActivity.startActivity(intent);
                Log.d(TAG, "av FullScreenLiveActivity _1");
            }
            break;

            case LISTEN_SPEAK_INDEX: { //监听/采集按钮
                // Ignored when no video is playing. If the permission for helper code 3 is
                // missing, a toast is shown and audio is left unchanged.
                if (!mMyCameras.isVideoOn2())
                    return;

                PermissionHelper localPermissionHelper = new PermissionHelper(mJPLGlobal.mainActivity);

                if(localPermissionHelper.needsPermission((byte)3, false)) {
                    mJPLGlobal = AppState.getInstance();
                    Toast.makeText(mJPLGlobal.avExtActivity, this.getResources().getString(R.string.audio_permissin_hint), Toast.LENGTH_SHORT).show();
                    break;
                }

                // Toggles audio through enableVoiceTalk. The talk button shows only while audio is
                // on, matching the check in showWeltView.
                if (mMyCameras.isAudioOn2()) {
                    Drawable lfdbstate0 = mThemeManager.getDrawable(false, "camera_speaker_off.png");
                    Drawable lfdbstate1 = mThemeManager.getDrawable(false, "camera_speaker_off_clicked.png");
                     mImgBtnListenSpeak.setBackground(ImageCache.createStateListDrawable(getContext(),
                            lfdbstate0, lfdbstate1, lfdbstate0, lfdbstate0));
                    mImgBtnSpeak.setVisibility(View.INVISIBLE);
                    mMyCameras.enableVoiceTalk(false);
                } else {
                     mImgBtnListenSpeak.setBackground(mThemeManager.getDrawable(false, "camera_speaker_on_enable.png"));
                    mImgBtnSpeak.setVisibility(View.VISIBLE);
                    mMyCameras.enableVoiceTalk(true);
                }

            }
            break;

            // Requires the permission for helper code 0. The capture is named by the current
            // date-time string, and a dialog reports success or failure.
            case BMPSAVE_INDEX: { //保存截屏按钮
                PermissionHelper localPermissionHelper = new PermissionHelper(mJPLGlobal.mainActivity);

                if(localPermissionHelper.needsPermission((byte)0, false)) {
                    mJPLGlobal = AppState.getInstance();
                    Toast.makeText(mJPLGlobal.avExtActivity, this.getResources().getString(R.string.storage_permissin_hint), Toast.LENGTH_SHORT).show();
                    break;
                }

                try {
                    Log.d(TAG, "av BMPSAVE _8");
                    String alert = getResources().getString(R.string.alert);
                    boolean result = mMyCameras.capturePicture(CommonUtils.getDateTimeString());
                    String capture_success = getResources().getString(R.string.capture_failed);
                    String ok_info = getResources().getString(R.string.ok);
                    if (result) {
                        capture_success = getResources().getString(R.string.capture_success);
                    }

                    DialogView dlg = DialogView.getDialogView();
                    dlg.setButton(ok_info, null, null, null);
                    dlg.showDialog(mJPLGlobal.avExtActivity, alert, capture_success);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
            break;

            default: {
            }
            break;
        }
    }

    /**
     * Turns a touch into a PTZ command or an overlay toggle on release, using the displacement
     * from the ACTION_DOWN point. It returns true only for a release it handled, and false for
     * ACTION_DOWN.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;
        byte mIndex = (byte) (v.getId() - 100);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mPreX = (int) event.getX();
                mPreY = (int) event.getY();
            }
            break;
            case MotionEvent.ACTION_UP: {
                int x = (int) (event.getX() - mPreX);
                int y = (int) (event.getY() - mPreY);

                int eventTime = (int)(event.getEventTime()-event.getDownTime());
				
                // A release on the scroll view, or a press of 500 ms or more, is not a gesture:
                // the stored point is cleared and nothing else happens.
                if((mIndex == CameraFrameView.SCROLLER_INDEX) || (eventTime >= CLICK_TIME)){
                    mPreY = 0;
                    mPreX = 0;
					break;
				}

                // Horizontal when |x| is more than twice |y|, vertical when |y| is more than twice
                // |x|. Example: x=-60, y=10 gives 60 > 20, a leftward swipe, so command 2 is sent.
                // x=10, y=80 gives 20 < 80, a downward swipe, so command 3 is sent.
                if (Math.abs(x) > Math.abs(y) * 2) {
                    if (x < 0){
                        Log.d(TAG, "av onTouch:SndPtz LeftRight");
                        mMyCameras.sendPtzCmd(2);
						mJPLGlobal.mainActivity.PlaySoundOnce("switch_2.wav");
					}
                    else {
                        Log.d(TAG, "av onTouch:SndPtz LeftRight");
                        mMyCameras.sendPtzCmd(1);
						mJPLGlobal.mainActivity.PlaySoundOnce("switch_2.wav");
					}
                    ret = true;
                } else if (Math.abs(x) * 2 < Math.abs(y)) {
                    if (y > 0){
                        Log.d(TAG, "av onTouch:SndPtz UpDown");
                        mMyCameras.sendPtzCmd(3);
						mJPLGlobal.mainActivity.PlaySoundOnce("switch_2.wav");
					}
                    else {
                        Log.d(TAG, "av onTouch:SndPtz UpDown");
                        mMyCameras.sendPtzCmd(4);
						mJPLGlobal.mainActivity.PlaySoundOnce("switch_2.wav");
					}
                    ret = true;
                } else if (Math.abs(x) < MIN_DISTANCE && Math.abs(y) < MIN_DISTANCE) {
                     Log.d(TAG, "av setViewState_onTouch_up: " + (isCtrlViewShow ? VIDEOVIEW_VIDEOON : VIDEOVIEW_VIDEOONWITHICON));
                    setViewState(!isCtrlViewShow ? VIDEOVIEW_VIDEOONWITHICON : VIDEOVIEW_VIDEOON);
                    ret = true;
                }
                mPreY = 0;
                mPreX = 0;
            }
            break;
        }
        return ret;
    }

}
