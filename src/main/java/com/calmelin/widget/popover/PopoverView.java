/*
 * Shows a speech-bubble popover inside a container view supplied by the caller. showAtView turns
 * an anchor view and a side into an anchor point, and can pick a side that has room. showAtPoint
 * then computes the popover's rect in the container, places the content view inside it, adds an
 * optional dim view and the popover to the container, and paints the bubble outline with its arrow
 * as a bitmap background. The field mAniState (0 idle, 1 showing, 2 dismissing) links the scale
 * animations started by showAtPoint and dismissView to onAnimationEnd, which finishes the removal
 * or reports didShow.
 */
package com.calmelin.widget.popover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import app.ui.ScreenUtils;
import app.ui.Size;

/**
 * 气泡浮动View，自动根据指定的位置生成气泡3角及边框，带有弹出动画效果
 */
public class PopoverView extends RelativeLayout implements View.OnTouchListener,Animation.AnimationListener {
	/**
	 * Callbacks: didShow fires after the grow animation ends, or right after layout when the
	 * animation is off; willDismiss fires at the start of every dismissView call; didDismiss fires
	 * once the popover has been removed from its container.
	 */
	public interface PopoverDelegate {
		public void willDismiss(PopoverView popover);
		public void didDismiss(PopoverView popover);
		public void didShow(PopoverView popover);
	}
	
	/* 气泡出现的位置：左、右、上、下 */
	/** 未知位置 **/
	public static final int PositionUndefine=0;
	/** 上 **/
	public static final int PositionUp=1;
	/** 下 **/
	public static final int PositionDown=2;
	/** 左 **/
	public static final int PositionLeft=3;
	/** 右 **/
	public static final int PositionRight=4;
	/** 气泡背景色 **/
	public int mBackgroundColor;
	/** 是否点击弹出层以处的区域，触发取消弹出层操作 **/
	public boolean mOutsideTouchCancel;
	/** 气泡距父容器边缘的保留距离 **/
	public int mSideEdge;
	/** 内容层拉伸弹出动画效果 **/
	public boolean mAnimationSpring;
	/** 内容层拉伸弹出动画持续时间 **/
	public int mAnimationTime;
	/** 内容层圆角半径 **/
	public int mCornerRadius;
	/** 气泡小三角大小 **/
	public Size mArrowSize;
	/** 弹出层拉伸动画 **/
	private ScaleAnimation mScaleAnimation;
	/** 依附点在弹出层坐标系中的位置，作为动画中心点 **/
	private Point mAtPoint;
	/** 弹出层动画状态 **/
	private byte mAniState;
	/** 是否显示背景(DimView)色块 **/
	public boolean isDim;
	/** 弹出层是否显示中 **/
	public boolean bShow;
	/** 是否为黑色半透明 **/
	public boolean mBlackOverlay;
	/** 回调接口 **/
	public PopoverDelegate delegate;
	/**
	 * Gates the verbose logging only; onTouch logs whether or not this is set.
	 */
	private boolean DEBUG=false;
	private String TAG = "PopoverView";
	/** 当前界面上下文 **/
	private Context mContext;
	/** PopoverView父控件，即容器 **/
	private ViewGroup mContainerView;
	/** DimView色块控件 **/
	private View mDimView;
	
	public PopoverView(Context context) {
		super(context);
		init(context);
	}
	
	public PopoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * 创建气泡边框及3角形状
	 */
	private Bitmap createArrowBitmap(Point atPoint,int popoverPosition, Rect rect) {
		// The bitmap is exactly the popover rect, and rectAtPoint maps atPoint into its
		// coordinates. For an unknown position the path stays empty and the bitmap is fully
		// transparent unless mBlackOverlay is set.
		Bitmap bitmap=Bitmap.createBitmap(rect.width(),rect.height(),Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bitmap);
		Paint paint=new Paint();
		paint.setAntiAlias(true);//消除锯齿
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mBackgroundColor);  
		// The tint fills the whole bitmap first, so the bubble painted afterwards covers it only
		// inside the outline.
		if (mBlackOverlay) canvas.drawColor(0x8c000000);
		
		Path path=new Path();
		RectF contentRect=new RectF();//圆角弧所在矩形
		// getPopoverRect puts the rect's arrow edge on the anchor, so the tip always lands on an
		// edge of the bitmap: (x, height) for Up, (x, 0) for Down, (0, y) for Right and (width, y)
		// for Left. Example: anchor (300, 500), rect left 180, top 400, PositionUp gives tip (120,
		// 100).
		Point rectAtPoint=new Point(atPoint.x-rect.left,atPoint.y-rect.top);
		Size bitmapSize=new Size(rect.width(),rect.height());
		// Each case traces the outline clockwise from the arrow tip: along one side of the arrow,
		// around the four rounded corners of the body, then back along the arrow's other side to
		// the tip. In the y-down canvas, arcTo angles start at 3 o'clock and sweep clockwise, so
		// 90..180 is the bottom-left corner, 180..270 top-left, 270..360 top-right and 0..90
		// bottom-right.
		switch (popoverPosition) {
		case PositionUp:
			//从箭头顶点开始绘制
			path.moveTo(rectAtPoint.x, rectAtPoint.y);
			// For Up the body spans y from 0 to height minus arrow height, and the arrow's base is
			// centered on the tip's x, with half the arrow width on each side.
			float interval=(float) (mArrowSize.width*0.5);
			path.lineTo(rectAtPoint.x-interval, rectAtPoint.y-mArrowSize.height);
			path.lineTo(mCornerRadius, rect.height()-mArrowSize.height);
			//圆角边框
			contentRect.set(0, bitmapSize.height-mArrowSize.height-mCornerRadius*2, mCornerRadius*2, bitmapSize.height-mArrowSize.height);
			path.arcTo(contentRect, 90, 90);
			path.lineTo(0, mCornerRadius);
			contentRect.set(0, 0, mCornerRadius*2, mCornerRadius*2);
			path.arcTo(contentRect, 180, 90);
			path.lineTo(bitmapSize.width-mCornerRadius,0);
			contentRect.set(bitmapSize.width-mCornerRadius*2, 0, bitmapSize.width, mCornerRadius*2);
			path.arcTo(contentRect, 270, 90);
			path.lineTo(bitmapSize.width, bitmapSize.height-mArrowSize.height-mCornerRadius);
			contentRect.set(bitmapSize.width-mCornerRadius*2, bitmapSize.height-mArrowSize.height-mCornerRadius*2, bitmapSize.width, bitmapSize.height-mArrowSize.height);
			path.arcTo(contentRect, 0, 90);
			//回到箭头顶点
			path.lineTo((float)(rectAtPoint.x+mArrowSize.width*0.5), bitmapSize.height-mArrowSize.height);
			path.lineTo(rectAtPoint.x, rectAtPoint.y);
			break;
		case PositionDown:
			//从箭头顶点开始绘制
			path.moveTo(rectAtPoint.x, rectAtPoint.y);
			// For Down the arrow base lies at y = arrow height, where the body begins;
			// getContentAbsolutePoint gives the content the same top offset.
			path.lineTo(rectAtPoint.x+(float)(mArrowSize.width*0.5), mArrowSize.height);
			path.lineTo(bitmapSize.width-mCornerRadius,mArrowSize.height);
			//圆角边框
			contentRect.set(bitmapSize.width-mCornerRadius*2, mArrowSize.height, bitmapSize.width, mArrowSize.height+mCornerRadius*2);
			path.arcTo(contentRect, 270, 90);
			path.lineTo(bitmapSize.width, bitmapSize.height-mCornerRadius);
			contentRect.set(bitmapSize.width-mCornerRadius*2, bitmapSize.height-mCornerRadius*2, bitmapSize.width, bitmapSize.height);
			path.arcTo(contentRect, 0, 90);
			path.lineTo(mCornerRadius,bitmapSize.height);
			contentRect.set(0, bitmapSize.height-mCornerRadius*2, mCornerRadius*2, bitmapSize.height);
			path.arcTo(contentRect, 90, 90);
			path.lineTo(0, mCornerRadius+mArrowSize.height);
			contentRect.set(0, mArrowSize.height, mCornerRadius*2, mCornerRadius*2+mArrowSize.height);
			path.arcTo(contentRect, 180, 90);
			//回到箭头顶点
			path.lineTo((float)(rectAtPoint.x-mArrowSize.width*0.5), mArrowSize.height);
			path.lineTo(rectAtPoint.x, rectAtPoint.y);
			break;
		case PositionRight:
			//从箭头顶点开始绘制
			path.moveTo(rectAtPoint.x, rectAtPoint.y);
			// For Right the arrow depth along x is mArrowSize.width and its base along y is
			// mArrowSize.height, so the body starts at x = arrow width, matching the content's
			// left margin.
			path.lineTo(mArrowSize.width, (float)(rectAtPoint.y-mArrowSize.height*0.5));
			path.lineTo(mArrowSize.width, mCornerRadius);
			//圆角边框
			contentRect.set(mArrowSize.width, 0, mArrowSize.width+mCornerRadius*2, mCornerRadius*2);
			path.arcTo(contentRect, 180, 90);
			path.lineTo(bitmapSize.width-mCornerRadius,0);
			contentRect.set(bitmapSize.width-mCornerRadius*2, 0, bitmapSize.width, mCornerRadius*2);
			path.arcTo(contentRect, 270, 90);
			path.lineTo(bitmapSize.width, bitmapSize.height-mCornerRadius);
			contentRect.set(bitmapSize.width-mCornerRadius*2, bitmapSize.height-mCornerRadius*2, bitmapSize.width, bitmapSize.height);
			path.arcTo(contentRect, 0, 90);
			path.lineTo(mArrowSize.width+mCornerRadius, bitmapSize.height);
			contentRect.set(mArrowSize.width, bitmapSize.height-mCornerRadius*2, mArrowSize.width+mCornerRadius*2, bitmapSize.height);
			path.arcTo(contentRect, 90, 90);
			//回到箭头顶点
			path.lineTo(mArrowSize.width, (float)(rectAtPoint.y+mArrowSize.height*0.5));
			path.lineTo(rectAtPoint.x, rectAtPoint.y);
			break;
		case PositionLeft:
			//从箭头顶点开始绘制
			path.moveTo(rectAtPoint.x, rectAtPoint.y);
			// The mirror of Right: the body ends at width minus arrow width, and the tip sits on
			// the right edge at x = width.
			path.lineTo(rectAtPoint.x-mArrowSize.width, rectAtPoint.y+(float)(mArrowSize.height*0.5));
			path.lineTo(bitmapSize.width-mArrowSize.width, bitmapSize.height-mCornerRadius);
			//圆角边框
			contentRect.set(bitmapSize.width-mArrowSize.width-mCornerRadius*2, 
					bitmapSize.height-mCornerRadius*2, 
					bitmapSize.width-mArrowSize.width, 
					bitmapSize.height);
			path.arcTo(contentRect, 0, 90);
			path.lineTo(mCornerRadius,bitmapSize.height);
			contentRect.set(0, bitmapSize.height-mCornerRadius*2, mCornerRadius*2, bitmapSize.height);
			path.arcTo(contentRect, 90, 90);
			path.lineTo(0,mCornerRadius);
			contentRect.set(0, 0, mCornerRadius*2, mCornerRadius*2);
			path.arcTo(contentRect, 180, 90);
			path.lineTo(bitmapSize.width-mArrowSize.width-mCornerRadius, 0);
			contentRect.set(bitmapSize.width-mArrowSize.width-mCornerRadius*2, 
					0, 
					bitmapSize.width-mArrowSize.width, 
					mCornerRadius*2);
			path.arcTo(contentRect, 270, 90);
			path.lineTo(bitmapSize.width-mArrowSize.width, rectAtPoint.y-(float)(mArrowSize.height*0.5));
			//回到箭头顶点
			path.lineTo(rectAtPoint.x, rectAtPoint.y);
			break;
		default:
			break;
		}
		
		// The FILL style fills the region the outline encloses.
		canvas.drawPath(path, paint);
		return bitmap;
	}
	
	/**
	 * 获取内容层在弹出坐标系中的点
	 * <p>
	 * 该点为内容层左上角点，箭头在上或在左时需移动箭头的尺寸
	 */
	private Point getContentAbsolutePoint(int popoverPosition){
		// Gives the content view's margins inside the popover so that it sits beside the arrow
		// strip: arrow height on top for Down, arrow width on the left for Right, zero otherwise.
		Point point=new Point();
		switch (popoverPosition) {
		case PositionUp:
			//箭头在下，内容层原点在0
			point.x=0;
			break;
		case PositionDown:
			//箭头在上，内容层原点在0
			point.x=0;
			// Returns early so that the shared y = 0 below does not overwrite this offset.
			point.y=mArrowSize.height;
			return point;
		case PositionRight:
			//箭头在左，内容层原点在x轴方向移动箭头大小
			point.x=mArrowSize.width;
			break;
		case PositionLeft:
			//箭头在右，内容层原点在0
			point.x=0;
			break;
		default:
			//未知位置，内容层原点在0
			point.x=0;
			break;
		}
		//y等于0，不改变
		point.y=0;
		return point;
	}
	
	/**
	 * 获取popover的绝对坐标Rect
	 * <p>
	 * PopoverView在父容器中的坐标位置
	 * <p>
	 * PopoverView在父容器中为绝对坐标系
	 * @param atPoint：槽点位置，可能为点击触发点，或控件中点
	 * @param contentSize：内容层大小
	 * @param containerSize：父容器View大小
	 * @param popoverPosition：弹出位置，上、下、左、右
	 * @return popover的绝对坐标Rect，即为PopoverView在父容器中的坐标位置
	 */
	private Rect getPopoverRect(Point atPoint,Size contentSize,Size containerSize, int popoverPosition){
		Rect rect=new Rect();
		switch (popoverPosition) {
		case PositionLeft:
		case PositionRight:
		default:
			//计算y方向起点和结束点
			rect.top=(int)(atPoint.y-contentSize.height*0.5);
			rect.bottom=rect.top+contentSize.height;
			//计算x方向起点和结束点
			if (popoverPosition==PositionLeft){
				rect.left=atPoint.x-mArrowSize.width-contentSize.width;
				rect.right=atPoint.x;
			}else {
				rect.left=atPoint.x;
				rect.right=atPoint.x+mArrowSize.width+contentSize.width;
			}
			//y方向超出上下边缘时修正位置
			int modSize=contentSize.height<containerSize.height?mSideEdge:0;
			// Only one edge is corrected, and the bottom is checked first. Content 900 high in an
			// 800 container at anchor y 400 starts at -50..850 and ends at -100..800, flush at the
			// bottom and overflowing at the top.
			if (rect.bottom-containerSize.height>0){
				//底部越界;则y方向向上移动 (超出大小+边缘值)
				rect.top-=(rect.bottom-containerSize.height+modSize);
			}else if(rect.top<0){
				//上部越界;则y方向向下移动 (超出大小+边缘值)
				rect.top+=(Math.abs(rect.top)+modSize);
			}
			//底部bottom不能做范围处理，
			rect.bottom=rect.top+contentSize.height;
			//x方向没有做范围处理
			break;
		case PositionUp:
		case PositionDown:
			//计算x方向起点和结束点
			rect.left=(int)(atPoint.x-contentSize.width*0.5);
			rect.right=rect.left+contentSize.width;
			//计算y方向起点和结束点
			if (popoverPosition==PositionUp){
				// Up ends the rect at the anchor and Down starts it there; either way the height
				// is content plus arrow height.
				rect.top=atPoint.y-contentSize.height-mArrowSize.height;
				rect.bottom=atPoint.y;
			}else {
				rect.top=atPoint.y;
				rect.bottom=atPoint.y+contentSize.height+mArrowSize.height;
			}
			//x方向超出左右边缘时修正位置
			modSize=contentSize.width<containerSize.width?mSideEdge:0;
			// The same one-sided correction as the vertical case, applied along x with the content
			// width.
			if (rect.right-containerSize.width>0){
				//右越界;则x方向向左移动 (超出大小+边缘值)
				rect.left-=(rect.right-containerSize.width+modSize);
			}else if(rect.left<0){
				//左越界;则x方向向右移动 (超出大小+边缘值)
				rect.left+=(Math.abs(rect.left)+modSize);
			}
			//右边right不能做范围处理，
			rect.right=rect.left+contentSize.width;
			//y方向没有做范围处理
			break;
		}
		return rect;
	}
	
	/**
	 * 构造方法初始化
	 * <p>
	 * 默认属性配置
	 * @param context：当前界面上下文
	 */
	private void init(Context context){
		// Kept for building the dim view and for the ScreenUtils rect lookups.
		mContext=context;
		/** 默认气泡3角 **/
		mArrowSize=new Size(ScreenUtils.dpToPx(11, getResources()), ScreenUtils.dpToPx(9, getResources()));
		/** 默认内容层圆角大小 **/
		mCornerRadius=ScreenUtils.dpToPx(7, getResources());
		/** 默认气泡拉伸弹出动画效果打开 **/
		mAnimationSpring=true;
		/** 默认气泡拉伸弹出动画持续时间200ms **/
		mAnimationTime=200;
		/** 气泡距离边缘保留距离大小10dp **/
		mSideEdge=ScreenUtils.dpToPx(10, getResources());
		/** 气泡点击POP之外层,自动取消POP层操作生效 **/
		mOutsideTouchCancel=true;
		/** 默认不使用黑色半透明背景 **/
		mBlackOverlay=false;
		/** 气泡默认为白色背景 **/
		mBackgroundColor=Color.WHITE;
		// Reused through set() on each animated show; it is the animation pivot in the popover's
		// own coordinates.
		mAtPoint=new Point();
		/** 默认背景显示DimView **/
		isDim=true;
		/** 弹出层未显示 **/
		bShow=false;
		mAniState=0;
	}
	
	/**
	 * 取消气泡弹出布局
	 */
	public void dismissView(){
		// Fires on every call, even when a dismiss animation is already running and nothing new
		// starts.
		if (delegate!=null){
			//即将消失回调
			delegate.willDismiss(this);
		}
		if (DEBUG) Log.d(TAG,"onClick Animation="+mAnimationSpring);
		// Cleared at once, before any dismiss animation has finished.
		bShow=false;
		if (!mAnimationSpring){
			//直接删除Popover布局
			removeAllViews();
			//如果DimView不为空，移除DimView色块背景
			if (mDimView!=null) mContainerView.removeView(mDimView);
			mContainerView.removeView(this);
			//已完成消失回调
			if (delegate!=null) delegate.didDismiss(this);
		}else if (mAniState!=2) {
			//Popover消失动画
			if (DEBUG) Log.d(TAG,"dismissView.Animation:"+mAtPoint.x+","+mAtPoint.y);
			// A call made while state is already 2 skips this block. clearAnimation stops an
			// unfinished grow animation before the shrink begins.
			clearAnimation();
			// Scales from full size to zero around the anchor, so the bubble collapses into its
			// arrow tip.
			mScaleAnimation=new ScaleAnimation(1f, 0f, 1f, 0f, mAtPoint.x, mAtPoint.y);
			mScaleAnimation.setDuration(mAnimationTime);
			mScaleAnimation.setAnimationListener(this);
			// Set before starting so that onAnimationEnd and onTouch's idle check see the
			// dismissing state.
			mAniState=2;
			startAnimation(mScaleAnimation);
		}
	}

	/** 消失动画完成后移除弹出层及DimView，显示动画完成后回调 **/
	@Override
	public void onAnimationEnd(Animation animation) {
		if (DEBUG) Log.d(TAG,"AnimationEnd:"+(mAniState==1?"AnimationOut":"AnimationIn"));
		// State 2 means the shrink finished, so the view leaves the container and didDismiss
		// fires. Any other state counts as a finished grow and only didShow fires.
		if (mAniState==2){
			removeAllViews();
			//如果DimView不为空，移除DimView色块背景
			if (mDimView!=null) mContainerView.removeView(mDimView);
			mContainerView.removeView(this);
			//已完成消失回调
			if (delegate!=null) delegate.didDismiss(this);
		}else {
			//动画显示完成后，触发回调事件
			if (delegate!=null) delegate.didShow(this);
		}
		//重置动画中状态
		mAniState=0;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (DEBUG) Log.d(TAG,"AnimationStart:"+(mAniState==1?"AnimationOut":"AnimationIn"));
	}

	/**
	 * Registered on this view and on the dim view only when mOutsideTouchCancel is set; it
	 * receives touches that no child handles.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only an idle popover dismisses, so taps during either animation are ignored. Returning
		// true consumes every touch anyway, so none passes through to views beneath.
		if (mAniState==0 && (v.equals(this) || v.equals(mDimView))) {
			//隐藏Popover
			Log.d(TAG, "onTouch.dissmiss:"+mAniState);
			dismissView();
		}
		return true;
	}
	
	/**
	 * 在某点显示Popover，并且内容层为contentLayout，内容层大小为contentSize
	 * @param atPoint：点击点或控件中心点
	 * @param popoverPosition：弹出位置，上、下、左、右
	 * @param contentSize：弹出内容层大小
	 * @param contentLayout：弹出内容层view
	 * @param containerView：Popover父容器View对象
	 */
	public void showAtPoint(Point atPoint,int popoverPosition,Size contentSize,View contentLayout,ViewGroup containerView) {
		// Kept so that dismissView can later remove this view and the dim view.
		mContainerView=containerView;
		Rect containerViewRect=ScreenUtils.getViewRect(mContext, containerView);
		if (DEBUG){
			Log.d(TAG, "showAtPoint.atPoint:"+atPoint.x+","+atPoint.y);
			Log.d(TAG, "showAtPoint.popoverPosition:"+popoverPosition);
			Log.d(TAG, "showAtPoint.contentSize:"+contentSize.width+","+contentSize.height);
			Log.d(TAG, "showAtPoint.containerViewRect:"+containerViewRect.left+","+containerViewRect.top+","+containerViewRect.right+","+containerViewRect.bottom);
		}
		// Non-positive sizes return before any view or state changes, and no callback fires.
		if (contentSize.width<=0 || contentSize.height<=0 || containerViewRect.width()<=0 || containerViewRect.height()<=0) return;
		/** 指定父容器点击事件 **/
		if (mOutsideTouchCancel) this.setOnTouchListener(this);
		/** 如果是黑色半透明背景，则设置控件背景 **/
		if (mBlackOverlay) this.setBackgroundColor(0x8c000000);
		/** 计算当前Popover在父控件中的绝对坐标位置 **/
		Rect rect=getPopoverRect(atPoint,contentSize,new Size(containerViewRect.width(),containerViewRect.height()),popoverPosition);
		//1、内容层布局，在Popover子控件中的位置
		RelativeLayout.LayoutParams contentLayoutParams=new RelativeLayout.LayoutParams(contentSize.width, contentSize.height);
		// The margins keep the content clear of the arrow strip. rect is in the container's
		// coordinates and becomes this view's margins below.
		Point contentAbsPoint=getContentAbsolutePoint(popoverPosition);
		contentLayoutParams.leftMargin=contentAbsPoint.x;
		contentLayoutParams.topMargin=contentAbsPoint.y;
		// A content view without a parent is added. One that already has a parent only gets the
		// new params, which suits a repeated show with the same content.
		if (contentLayout.getParent()==null){
			/** 设置Popover中的内容体控件 **/
			this.addView(contentLayout,contentLayoutParams);
		}else {
			/** 内容体控件可以被刷新，布局重新设置生效 **/
			contentLayout.setLayoutParams(contentLayoutParams);
		}
		//2、设置Popover在父控件中的绝对坐标和大小
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(rect.width(),rect.height());
		// rect.left or rect.top can be negative along the axis that getPopoverRect does not
		// correct.
		params.leftMargin=rect.left;
		params.topMargin=rect.top;
		if (DEBUG){
			Log.d(TAG,"showAtPoint.popoverRect("+rect.left+","+rect.top+","+rect.right+","+rect.bottom+"),size("+rect.width()+","+rect.height()+")");
			Log.d(TAG,"showAtPoint.popover:("+this.getLeft()+","+this.getTop()+","+this.getRight()+","+this.getBottom()+"),"+this.getWidth()+","+this.getHeight());
		}
		//3、显示Popover
		if (this.getParent()==null){
			/** 如果DIM开关为TRUE，则添加DimView色块背景 **/
			if (isDim){
				// The dim view is created once and reused by later shows. It is added before the
				// popover, so it lies beneath it and fills the container.
				if (mDimView==null){
					mDimView=new View(mContext);
					mDimView.setBackgroundColor(0x1f000000);
				}
				// Set to null when outside touches should not cancel, so a reused dim view drops
				// an earlier listener.
				mDimView.setOnTouchListener(mOutsideTouchCancel?this:null);
				mContainerView.addView(mDimView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			}
			// Added only on first show; an attached popover is just moved and resized below, and
			// the dim view is not added again.
			mContainerView.addView(this,params);
		}else {
			this.setLayoutParams(params);
		}
		bShow=true;
		//4、绘制Popover气泡边框及3角
		Bitmap bitmap=createArrowBitmap(atPoint, popoverPosition, rect);
		this.setBackgroundDrawable(new BitmapDrawable(bitmap));
		
		/** 未开启拉伸动画时直接回调显示完成 **/
		if (!mAnimationSpring){
			//已完成显示回调
			if (delegate!=null) delegate.didShow(this);
		}else {
			//如果拉伸弹出动画效果打开，则直接执行动画，动画完成后为完整身展示
			/** 获取依附位置点在Popover中的绝对坐标 **/
			mAtPoint.set(atPoint.x-rect.left, atPoint.y-rect.top);
			/** 判断当前 是否已经有显示动画正在进行中 **/
			if (mAniState!=1){
				//指定当前popover绘制完成后的动画效果为拉伸效果
				if (DEBUG) Log.d(TAG,"showAtPoint.Animation:"+mAtPoint.x+","+mAtPoint.y);
				// Detaching the old listener before clearing keeps a stopped dismiss animation
				// from reaching onAnimationEnd and removing the popover that is being shown again.
				if (mScaleAnimation!=null) mScaleAnimation.setAnimationListener(null);
				clearAnimation();
				// Grows from zero to full size around the anchor, so the bubble appears to unfold
				// from its arrow tip.
				mScaleAnimation=new ScaleAnimation(0f, 1f, 0f, 1f, mAtPoint.x, mAtPoint.y);
				mScaleAnimation.setDuration(mAnimationTime);
				mScaleAnimation.setAnimationListener(this);
				mAniState=1;
				startAnimation(mScaleAnimation);
			}
		}
	}

	/**
	 * Builds the anchor point in the container's coordinates by subtracting the container rect's
	 * origin from the anchor view's rect; ScreenUtils.getViewRect measures both rects.
	 */
	public void showAtView(View atView, int popoverPosition, Size contentSize, View contentLayout,ViewGroup containerView) {
		Rect atViewRect=ScreenUtils.getViewRect(mContext,atView);
		Rect containerViewRect=ScreenUtils.getViewRect(mContext, containerView);
		if (DEBUG){
			Log.d(TAG, "showAtView.atViewRect:"+atViewRect.left+","+atViewRect.top+","+atViewRect.right+","+atViewRect.bottom);
			Log.d(TAG, "showAtView.popoverPosition:"+popoverPosition);
			Log.d(TAG, "showAtView.contentSize:"+contentSize.width+","+contentSize.height);
			Log.d(TAG, "showAtView.containerViewRect:"+containerViewRect.left+","+containerViewRect.top+","+containerViewRect.right+","+containerViewRect.bottom);
		}
		// The same size guard as showAtPoint, checked here before any side selection.
		if (contentSize.width<=0 || contentSize.height<=0 || containerViewRect.width()<=0 || containerViewRect.height()<=0) return;
		/**
		 * 智能计算borderLayout的位置
		 * 优先级按上、下、左、右排序，按此顺序优先显示在某边，如果该边不够空间，则按顺序往下找空间，
		 * 如果都没有空间，则不显示
		 */
		if (popoverPosition==PositionUndefine) {
			// Each flag tests whether the content plus arrow fits in the container beside the
			// anchor. Example: container top 100, height 800, anchor bottom 500, arrow height 27,
			// content 300: below has 800 - 400 - 27 = 373 >= 300, so beBelow is true.
			boolean beAbove=atViewRect.top-containerViewRect.top>=contentSize.height+mArrowSize.height;
			boolean beBelow=containerViewRect.height()-(atViewRect.bottom-containerViewRect.top)-mArrowSize.height>=contentSize.height;
			boolean beLeft=atViewRect.left-containerViewRect.left>=contentSize.width+mArrowSize.width;
			boolean beRight=containerViewRect.width()-(atViewRect.right-containerViewRect.left)-mArrowSize.width>=contentSize.width;;
			// Sides are tried in the order up, down, left, right. If none fits, the position stays
			// PositionUndefine and the switch below returns.
			if (beAbove) {
				popoverPosition=PositionUp;
			}else if (beBelow) {
				popoverPosition=PositionDown;
			}else if (beLeft) {
				popoverPosition=PositionLeft;
			}else if (beRight) {
				popoverPosition=PositionRight;
			}
		}
		Point atPoint=new Point();
		switch (popoverPosition) {
		case PositionUp:
			atPoint.x=atViewRect.centerX()-containerViewRect.left;
			atPoint.y=atViewRect.top-containerViewRect.top;
			break;
		case PositionDown:
			atPoint.x=atViewRect.centerX()-containerViewRect.left;
			atPoint.y=atViewRect.bottom-containerViewRect.top;
			break;
		case PositionLeft:
		case PositionRight:
			// The tip sits on the anchor's facing vertical edge, centered vertically on the
			// anchor.
			atPoint.x=(popoverPosition==PositionLeft?atViewRect.left:atViewRect.right)-containerViewRect.left;
			atPoint.y=atViewRect.centerY()-containerViewRect.top;
			break;
		default:
			// Reached when no side had room, or for an unknown position value; nothing is shown
			// and no callback fires.
			return;
		}
		/** 请求完成位置后，则调用showAtPoint */
		showAtPoint(atPoint, popoverPosition, contentSize, contentLayout, containerView);
	}
	
	/**
	 * Always uses automatic side selection.
	 */
	public void showAtView(View atView, Size contentSize, View contentLayout,ViewGroup containerView) {
		showAtView(atView, PositionUndefine, contentSize, contentLayout, containerView);
	}
}
